// Stand-in for the AMap location SDK, which can't be had here. After startLocation it reports on
// the main thread, every interval until stopped, the device's last known fix from
// LocationManager, or error code 12 when the device has none.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private Context context;
	private AMapLocationListener listener = null;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable report = new Runnable() {
		public void run() {
			if (!option.onceLocation) {
				handler.postDelayed(this, option.interval);
			}
			if (listener != null) {
				listener.onLocationChanged(lastfix());
			}
		}
	};

	public AMapLocationClient(Context _context) {
		context = _context;
	}

	private AMapLocation lastfix() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders()) {
			Location loc = lm.getLastKnownLocation(provider);
			if (loc != null) {
				return new AMapLocation(0, loc.getLatitude(), loc.getLongitude());
			}
		}
		return new AMapLocation(12, 0, 0);
	}

	public void setLocationListener(AMapLocationListener _listener) {
		listener = _listener;
	}

	public void setLocationOption(AMapLocationClientOption _option) {
		option = _option;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
