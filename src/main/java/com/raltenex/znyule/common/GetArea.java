/*
 * Requests a location fix from the AMap SDK and hands the outcome to an OnGetArea callback. The
 * constructor configures the client and starts it at once. The first result the listener receives
 * stops and destroys the client, then reports either the location (error code 0) or the error
 * code.
 */
package com.raltenex.znyule.common;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class GetArea {
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    private OnGetArea ongetarea = null;
    private Context content;

    public GetArea(Context _content) {
        content = _content;

        mLocationClient = new AMapLocationClient(content);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Stopping and destroying on the first result means only one callback ever
                // arrives, despite the repeating mode and the 2000ms interval set below.
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
                // ongetarea must be set before the first result arrives, since it is called
                // without a null check. A null location is reported as error -1.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        // 定位成功回调信息，设置相关消息
                        ongetarea.oncomple(amapLocation);
                    } else {
                        ongetarea.onerror(amapLocation.getErrorCode());
                    }
                } else {
                    ongetarea.onerror(-1);
                }
            }
        });
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    public interface OnGetArea {
        public void oncomple(AMapLocation amapLocation);

        public void onerror(int errorcode);
    }

    public void setOnGetArea(OnGetArea _ongetarea) {
        ongetarea = _ongetarea;
    }

}
