/*
 * Acts as the launch screen: it configures and starts the location client held by the Location
 * application, then opens a next screen after two seconds and closes itself. The "fristload" flag
 * in the "check" preferences decides the target, HelloActivity on the first launch and
 * MainActivity afterwards. Both paths set the flag to false. The location client is stopped in
 * onDestroy.
 */
package com.seltato.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.seltato.cation.Location;
import com.seltato.setting.HelloActivity;
import com.seltato.shengshengba.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class WddActivity extends Activity {
	public LocationClient mLocClient;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private Context mContext = this;
	private final String mPageName = "AnalyticsHome";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdd);
		//友盟统计
		MobclickAgent.setDebugMode(true);
		// The cast requires the application class to be Location.
		mLocClient = ((Location) getApplication()).mLocationClient;
		sharedPreferences = getSharedPreferences("check",
				Context.MODE_PRIVATE);
		 	  editor = sharedPreferences.edit();
		//定位
		 //设置定位参数
		  setLocationOption();
		 //开始定位
		mLocClient.start();
		mLocClient.requestLocation();
		
			Intent it = new Intent(WddActivity.this,
					HelloActivity.class);
			Intent ittomain = new Intent(WddActivity.this, MainActivity.class);
			Timer timer = new Timer();
			//首次加载欢迎界面
			firstloadjudge(timer, it, ittomain);

		   
	}
	/**
	 * 设置定位参数
	 */
	private void setLocationOption(){
		// Options must be set before mLocClient.start in onCreate: bd09ll coordinates, full
		// address, a 3000 ms request interval and no cache.
		LocationClientOption option = new LocationClientOption();
	    option.setCoorType("bd09ll");
	    //设置定位服务的包名
		option.setServiceName("com.baidu.location.service_v2.9");
		//设置地址信息
		option.setAddrType("all");
		//设置发起请求的间隔时间,单位ms
		option.setScanSpan(3000);
		//设置返回结果的优先级
		option.setPriority(2);
		//设置不使用缓存
		option.disableCache(true);
		mLocClient.setLocOption(option);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is stopped only here, which follows the finish called from the timer task.
		mLocClient.stop();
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
	 * 判断是否为首次加载欢迎界面
	 */
	public void firstloadjudge(Timer timer, Intent it, Intent ittomain) {
		// The default true means a missing key counts as the first launch; both branches store
		// false.
		boolean fristload = sharedPreferences.getBoolean("fristload", true);
		if (fristload) {
			editor.putBoolean("fristload", false);
			delaytowel(timer, it);
			editor.commit(); 
		} else {
			editor.putBoolean("fristload", false);
			delaytomain(timer, ittomain);
			editor.commit();
		}
	}

	/**
	 * 指定欢迎界面时长并跳转
	 */
	public void delaytowel(final Timer timer, final Intent it) {
		// The task runs on the Timer's own thread after 2000 ms, starts HelloActivity, finishes
		// this screen and cancels the timer so it runs only once.
		try {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					startActivity(it);
					finish();
					timer.cancel();
				}
			};
			timer.schedule(task, 2000);
		} catch (Exception e) {

		}
	}

	/**
	 * 跳转主界面
	 */
	public void delaytomain(final Timer timer, final Intent ittomain) {
		// Same as delaytowel, but it opens MainActivity after 2000 ms.
		try {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {							
					startActivity(ittomain);
					finish();
					timer.cancel();
				}
			};
			timer.schedule(task, 2000);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wdd, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
