/*
 * Application object that creates one LocationClient on the application context when the process
 * starts and keeps it in a public field.
 */
package com.seltato.cation;

import android.app.Application;

import com.baidu.location.LocationClient;

/**
 * 应用对象，持有百度定位客户端
 */
public class Location extends Application {
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
	}
}
