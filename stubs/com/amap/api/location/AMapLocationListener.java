// Stand-in for the AMap location SDK, which can't be had here: the listener told of each fix.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
