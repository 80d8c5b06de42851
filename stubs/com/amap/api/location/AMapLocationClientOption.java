// Stand-in for the AMap location SDK, which can't be had here: the options the app sets; only
// once-location and the interval change what the stand-in client does.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	boolean onceLocation = false;
	long interval = 2000;

	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setNeedAddress(boolean needAddress) {
	}

	public void setOnceLocation(boolean once) {
		onceLocation = once;
	}

	public void setWifiActiveScan(boolean scan) {
	}

	public void setMockEnable(boolean mock) {
	}

	public void setInterval(long _interval) {
		interval = _interval;
	}
}
