/*
 * Shows a share panel stretched to the screen width, with share fields read from the "share"
 * preferences in onStart and each button tap routed to a target in onClick. The two WeChat buttons
 * start a BitmapTask thread that downloads and shrinks the share image into the static bitmap. It
 * then posts bitmapDownload to handler, whose Integer payload lets wechatShare choose the chat or
 * timeline scene. QQ, QZone and SinaWeibo shares are filled by showShare and sent through
 * ShareSDK; their callbacks pass a message through UIHandler to handleMessage, which shows a toast
 * chosen by arg1. Copying the link, opening MorePicActivity, refreshing and cancelling are handled
 * directly in onClick.
 */
package com.seltato.main;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.seltato.shengshengba.R;
import com.mob.tools.utils.UIHandler;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class SelectPicPopupWindow extends Activity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
    private static final int MMAlertSelect1 = 0;
    private RelativeLayout weixin;
    private RelativeLayout wxfriends;
    private RelativeLayout qq;
    private RelativeLayout kongjian;
    private RelativeLayout weibo;
    private RelativeLayout share;
    private RelativeLayout link;
    private RelativeLayout refresh;
    /**
     * Written by the worker thread in BitmapTask and read by wechatShare. Being static, it is
     * shared by all instances; each download clears it first. While it is null, the launcher icon
     * is used instead.
     */
    private static Bitmap bitmap;
    /**
     * saveBitmap writes the launcher icon to FILEURL plus picName, so the file is replaced on
     * every onCreate.
     */
    private String picName = "admin.jpg";
    private final String FILEURL = "/mnt/sdcard/";

    /**
     * Points at the most recently created instance, assigned in onCreate.
     */
    public static SelectPicPopupWindow popupWindow;
    private CheckBox isTimelineCb;

    // IWXAPI 是第三方app和微信通信的openapi接口
    public static IWXAPI api;

    private Bundle bundle;
    public static boolean isWXshare = false;
    Handler handler;

    /**
     * The what value BitmapTask puts on its message and handler matches on.
     */
    static final int bitmapDownload = 101;

    /**
     * Filled in onStart from the "share" preferences; a missing key yields an empty string.
     */
    private String sharetitle, sharelink, shareimages, sharedesc,shareimgsrc,sharename,shareprice;
    private Context mContext = this;

    private final String mPageName = "AnalyticsHome";

    /**
     * The activity is constructed on the main thread, so this handler runs there and wechatShare
     * is called on the UI thread. msg.obj is the boxed int type that BitmapTask put on the
     * message.
     */
    public SelectPicPopupWindow() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case bitmapDownload:
                        // 用来区别分享到朋友圈还是发送给朋友
                        int flag = (Integer) msg.obj;
                        // A type of 0 shares to a chat; any other value shares to the timeline
                        // (see wechatShare).
                        wechatShare(flag);
                        break;
                    default:
                        break;

                }
            }

        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the ShareSDK.getPlatform calls in onClick.
        ShareSDK.initSDK(this);
        setContentView(R.layout.alert_dialog);

        popupWindow = this;

        // api is created and registered here, before any wechatShare call can reach api.sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 获取发送过来的消息
        bundle = getIntent().getExtras();
        // Only the width is changed, so the panel fills the screen horizontally while its height
        // stays as the layout sets it.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为手机的屏幕的宽度
        getWindow().setAttributes(p); // 设置生效
        weixin = (RelativeLayout) findViewById(R.id.more_weixin);
        wxfriends = (RelativeLayout) findViewById(R.id.more_wxfriends);
        qq = (RelativeLayout) findViewById(R.id.more_QQ);
        kongjian = (RelativeLayout) findViewById(R.id.more_kongjian);
        weibo = (RelativeLayout) findViewById(R.id.more_weibo);
        share = (RelativeLayout) findViewById(R.id.more_share);
        link = (RelativeLayout) findViewById(R.id.more_link);
        refresh = (RelativeLayout) findViewById(R.id.more_refresh);
        findViewById(R.id.more_cancel).setOnClickListener(this);

        // A view with a click listener consumes its touches, so taps on the panel body only show a
        // hint and never reach onTouchEvent, which would close the activity.
        findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
                        Toast.LENGTH_SHORT).show();
            }
        });

        weixin.setOnClickListener(this);
        wxfriends.setOnClickListener(this);
        qq.setOnClickListener(this);
        kongjian.setOnClickListener(this);
        weibo.setOnClickListener(this);
        share.setOnClickListener(this);
        link.setOnClickListener(this);
        refresh.setOnClickListener(this);
        saveBitmap();

    }

    @Override
    protected void onStart() {
        // Read in onStart rather than onCreate, so each time the panel becomes visible it picks up
        // the latest values before any click is handled.
        SharedPreferences sp = getSharedPreferences("share",
                Context.MODE_PRIVATE);
        sharetitle = sp.getString("sharetitle", "");
        sharelink = sp.getString("sharelink", "");
        shareimages = sp.getString("shareimages", "");
        sharedesc = sp.getString("sharedesc", "");
        shareimgsrc=sp.getString("shareimgsrc", "");
        sharename=sp.getString("sharename", "");
        shareprice=sp.getString("shareprice", "");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(mContext);

    }

    /**
     * Decodes the launcher icon and writes it as a PNG, deleting any existing file first. The
     * quality argument is ignored for PNG because it is lossless. IO failures are only printed.
     */
    public void saveBitmap() {
        Bitmap mBit = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_launcher);
        File file = new File(FILEURL, picName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            mBit.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 点击屏幕退出分享
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity and is not consumed by a view closes the panel.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_link) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Puts the share link on the clipboard as plain text.
            cmb.setText(sharelink);
            Toast.makeText(this, getString(R.string.im_copy_success),
                    Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.more_share) {
            // An empty shareimgsrc is treated as being outside a product detail page, so only a
            // hint is shown.
            if(shareimgsrc.equals("")){
                Toast.makeText(this, "请在商品详情页使用", Toast.LENGTH_LONG).show();
            }else{
                SharedPreferences sps = getSharedPreferences("pic",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit=sps.edit();
                edit.putString("sharetitle", sharetitle);
                edit.putString("sharelink", sharelink);
                edit.putString("shareimgsrc", shareimgsrc);
                edit.putString("sharename", sharename);
                edit.putString("shareprice", shareprice);
                // commit writes synchronously, so MorePicActivity can already read these values
                // from the "pic" preferences when it starts.
                edit.commit();
                Intent morePic=new Intent(SelectPicPopupWindow.this,MorePicActivity.class);
                startActivity(morePic);
            }
        } else if (v.getId() == R.id.more_refresh) {
            // Reloads the page through the static ContentFragment.conFragment reference, then
            // closes the panel.
            ContentFragment.conFragment.reloadPage();
            finish();
        } else if (v.getId() == R.id.more_cancel) {
            finish();
        } else if (v.getId() == R.id.more_weixin) {
            Toast.makeText(this, "正在启动微信", Toast.LENGTH_SHORT).show();
            // The image is downloaded off the UI thread, and type 0 later selects the chat scene
            // in wechatShare.
            Thread downloadBitmap = new Thread(new BitmapTask(shareimages,
                    handler, 0));
            downloadBitmap.start();

        } else if (v.getId() == R.id.more_wxfriends) {
            Toast.makeText(this, "正在启动朋友圈", Toast.LENGTH_SHORT).show();
            // Type 1 makes wechatShare use the timeline scene once the download thread posts back.
            Thread downloadBitmap = new Thread(new BitmapTask(shareimages,
                    handler, 1));
            downloadBitmap.start();
        } else if (v.getId() == R.id.more_QQ) {
            Toast.makeText(this, "正在启动QQ", Toast.LENGTH_SHORT).show();
            Platform.ShareParams sp = new QQ.ShareParams();
            // All flags false select the default branch of showShare: title, title link, text and
            // image URL.
            showShare(sp, false, false, false);
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.setPlatformActionListener(this); // 设置分享事件回调
            qq.share(sp); // 执行图文分享
        } else if (v.getId() == R.id.more_kongjian) {
            Toast.makeText(this, "正在启动QQ空间", Toast.LENGTH_SHORT).show();
            Platform.ShareParams sp = new QZone.ShareParams();
            showShare(sp, false, false, false);
            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            qzone.setPlatformActionListener(this); // 设置分享事件回调
            qzone.share(sp); // 执行图文分享
        } else if (v.getId() == R.id.more_weibo) {
            Toast.makeText(this, "正在启动微博", Toast.LENGTH_SHORT).show();
            Platform.ShareParams sp = new SinaWeibo.ShareParams();
            // Only isSinaWeibo is true, so the text is built as description or title plus the
            // link.
            showShare(sp, false, true, false);
            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            // A valid stored account is removed before the share.
            if (weibo.isValid()) {
                weibo.removeAccount();
            }
            weibo.SSOSetting(false);
            weibo.setPlatformActionListener(this); // 设置分享事件回调
            weibo.share(sp); // 执行图文分享


        }
    }

    /**
     * Builds a webpage message from sharelink, sharetitle and sharedesc. It uses the downloaded
     * bitmap as the thumbnail, or the launcher icon when the download left it null, and sends it
     * through api.
     */
    private void wechatShare(int flag) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = sharelink;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = sharetitle;
        msg.description = sharedesc;
        /*采用网络图片作为缩略图*/
        if (bitmap != null) {
            msg.setThumbImage(bitmap);
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_launcher);
            msg.setThumbImage(thumb);
        }
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request id.
        req.transaction = String.valueOf(System.currentTimeMillis()); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // flag 0 gives WXSceneSession, and every other value gives WXSceneTimeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        api.sendReq(req);

    }

    /**
     * Rebuilds a GetMessageFromWX.Req from the intent extras captured in onCreate and returns its
     * transaction.
     */
    private String getTransaction() {
        final GetMessageFromWX.Req getMessage = new GetMessageFromWX.Req(bundle);
        return getMessage.transaction;
    }

    /**
     * The flags are checked in the order isWechat, isWechatMoments, isSinaWeibo, and the first
     * true one wins; with all false the default branch runs. For the Weibo branch with an empty
     * sharedesc, title "Tea" and link "L", the text is "Tea L".
     */
    public void showShare(Platform.ShareParams sp, boolean isWechat,
                          boolean isSinaWeibo, boolean isWechatMoments) {
        if (isWechat) {
            sp.setText(sharedesc);
            sp.setTitle(sharetitle);
            sp.setUrl(sharelink);
            sp.setTitleUrl(sharelink);
            sp.setImageUrl(shareimages);
        } else if (isWechatMoments) {
            sp.setText(sharedesc);
            sp.setTitle(sharetitle);
            sp.setUrl(sharelink);
            sp.setTitleUrl(sharelink);
            sp.setImageUrl(shareimages);
        } else if (isSinaWeibo) {
            if (sharedesc.equals("")) {
                sp.setText(sharetitle + " " + sharelink);
                sp.setImageUrl(shareimages);
            } else {
                sp.setText(sharedesc + " " + sharelink);
                sp.setImageUrl(shareimages);
            }
        } else {
            sp.setTitle(sharetitle); // 分享标题
            sp.setTitleUrl(sharelink); // 标题的超链接
            sp.setText(sharedesc); // 分享文本
            sp.setImageUrl(shareimages);

        }

    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // arg1 1 marks success, and arg2 carries the action; UIHandler hands the message to this
        // class's handleMessage.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();

        Message msg = new Message();
        // arg1 2 marks failure, and obj holds the Throwable so handleMessage can inspect its class
        // name.
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        Log.e("", "1111111" + t.getMessage());
        UIHandler.sendMessage(msg, this);
        ShareSDK.logDemoEvent(4, platform);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        // arg1 3 marks a cancelled share.
        msg.arg1 = 3;

        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
        ShareSDK.logDemoEvent(5, platform);
    }

    /**
     * Looks up resOrName as a string resource name; a positive id shows that resource, otherwise
     * the text itself is shown.
     */
    private void toast(final String resOrName) {
        UIHandler.sendEmptyMessage(0, new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                int resId = com.mob.tools.utils.R.getStringRes(
                        SelectPicPopupWindow.this, resOrName);
                if (resId > 0) {
                    Toast.makeText(SelectPicPopupWindow.this, resId,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SelectPicPopupWindow.this, resOrName,
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }

        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 values other than 1, 2 or 3 show nothing, and the method always returns false.
        switch (msg.arg1) {
            case 1: { // 成功
                Toast.makeText(SelectPicPopupWindow.this, "分享成功",
                        Toast.LENGTH_SHORT).show();
            }
            break;
            case 2: { // 失败
                // Exceptions are matched by simple class name, so none of these classes need to be
                // on this file's imports.
                String expName = msg.obj.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(expName)
                        || "WechatTimelineNotSupportedException".equals(expName)
                        || "WechatFavoriteNotSupportedException".equals(expName)) {
                    Toast.makeText(SelectPicPopupWindow.this, "未安装微信",
                            Toast.LENGTH_SHORT).show();
                } else if ("QQClientNotExistException".equals(expName)) {
                    Toast.makeText(SelectPicPopupWindow.this, "未安装QQ",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SelectPicPopupWindow.this, "分享失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 3: { // 取消
                Toast.makeText(SelectPicPopupWindow.this, "取消分享",
                        Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return false;
    }

    /**
     * Downloads the share image off the UI thread, shrinks it into the static bitmap and posts
     * bitmapDownload with the type back to mainHandler. It is static, so it holds no reference to
     * the activity. If the URL is malformed (an empty string included), the read fails or the data
     * is no image, the exception is only printed and the share starts with the launcher icon.
     */
    static class BitmapTask implements Runnable {
        String shareimages;
        Handler mainHandler;

        int type;

        public BitmapTask(String shareimages, Handler mainHandler, int type) {
            this.shareimages = shareimages;
            this.mainHandler = mainHandler;
            this.type = type;
        }

        @Override
        public void run() {
            // Clearing first means a failed download leaves null, and wechatShare then falls back
            // to the launcher icon.
            bitmap = null;
            try {
                URL picurl = new URL(shareimages);
                // 获得连接
                InputStream is = picurl.openStream();
                Bitmap mBitmap = BitmapFactory.decodeStream(is);
                is.close();
                // decodeStream returns null for data it cannot decode, and throwing here sends
                // that case through the same catch path.
                if (mBitmap == null) {
                    throw new IOException("not an image: " + shareimages);
                }

                /** * 处理缩小图片 */
                int width = mBitmap.getWidth();
                int height = mBitmap.getHeight();
                Matrix matrix = new Matrix();

                // 计算缩放率，新尺寸除原始尺寸
                float scaleWidth = 100f / width;
                float scaleHeight = 100f / height;

                // 缩放图片动作
                matrix.postScale(scaleWidth, scaleHeight);
                bitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height,
                        matrix, true);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Posted whether or not the download succeeded, so the share always proceeds once the
            // thread ends.
            Message msg = Message.obtain();
            msg.what = bitmapDownload;
            msg.obj = type;
            this.mainHandler.sendMessage(msg);


        }

    }

}
