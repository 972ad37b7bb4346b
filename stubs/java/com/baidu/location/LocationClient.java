// Stand-in for Baidu's location client: no location device here. It keeps the options and the
// started state and logs start, request and stop.
package com.baidu.location;

import android.content.Context;
import android.util.Log;

public class LocationClient {
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		Log.i("LocationClient", "start " + option);
	}

	public void requestLocation() {
		Log.i("LocationClient", "request, started=" + started);
	}

	public void stop() {
		started = false;
		Log.i("LocationClient", "stop");
	}
}
