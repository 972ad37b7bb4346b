/*
 * Shares all pictures of a product at once. onCreate reads the title, link, image list, name and
 * price from the "pic" preferences and shows the name and price. It then starts a background
 * thread that downloads the comma-separated image URLs one by one into the external cache
 * directory. After each successful download, the UI thread adds an ImageView and the file's Uri to
 * pics. The share button therefore sends only pictures that have finished, in download order,
 * together with a text of title, name, price and link.
 */
package com.seltato.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltato.shengshengba.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * 多图分享界面：下载商品的所有图片，连同标题、名称、价格和链接一起分享
 */
public class MorePicActivity extends Activity implements View.OnClickListener {
	private LinearLayout images;
	private String sharetitle, sharelink, shareimgsrc, sharename, shareprice;
	// 已下载的图片，只在UI线程读写
	private final ArrayList<Uri> pics = new ArrayList<Uri>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_pic);
		SharedPreferences sp = getSharedPreferences("pic", Context.MODE_PRIVATE);
		sharetitle = sp.getString("sharetitle", "");
		sharelink = sp.getString("sharelink", "");
		shareimgsrc = sp.getString("shareimgsrc", "");
		sharename = sp.getString("sharename", "");
		shareprice = sp.getString("shareprice", "");
		initView();
		initEvent();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty shareimgsrc splits into one empty string; new URL("") then throws, and
				// that entry is skipped like any failed download.
				download(shareimgsrc.split(","));
			}
		}).start();
	}

	private void initView() {
		images = (LinearLayout) findViewById(R.id.morepic_images);
		((TextView) findViewById(R.id.morepic_name)).setText(sharename);
		((TextView) findViewById(R.id.morepic_price)).setText(shareprice);
	}

	private void initEvent() {
		findViewById(R.id.morepic_share).setOnClickListener(this);
	}

	// 在子线程里把图片逐张下载到文件，下载好一张就在UI线程显示
	private void download(String[] urls) {
		for (int i = 0; i < urls.length; i++) {
			// Files are named by position, e.g. share0.jpg and share1.jpg for two URLs, so a later
			// run overwrites earlier copies.
			final File file = new File(getExternalCacheDir(), "share" + i + ".jpg");
			try {
				InputStream is = new URL(urls[i].trim()).openStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				for (int n; (n = is.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed picture gets no view and no Uri, while the remaining URLs are still
				// tried with their own indexes.
				continue;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImageView image = new ImageView(MorePicActivity.this);
					image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
					images.addView(image);
					pics.add(Uri.fromFile(file));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.morepic_share:
			// Until the first download finishes, pics is empty and the button only shows the
			// loading toast.
			if (pics.isEmpty()) {
				Toast.makeText(this, "图片正在加载，请稍候", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("image/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pics);
			intent.putExtra(Intent.EXTRA_TEXT, sharetitle + "\n" + sharename + " ￥"
					+ shareprice + "\n" + sharelink);
			startActivity(Intent.createChooser(intent, "分享到"));
			break;

		default:
			break;
		}
	}
}
