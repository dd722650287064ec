/*
 * Provides a single lazily created helper that asks the AMap location SDK for one fix. Each call
 * builds its own client on the application context. The client is stopped and destroyed on its
 * first callback, and then the caller's listener receives either the location or an error.
 */
package com.dalrino.benbenuser.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.dalrino.benbenuser.base.BaseApplication;

public class GaodeLocationUtil {

    private static GaodeLocationUtil instance;

    private GaodeLocationUtil() {
    }

    public static synchronized GaodeLocationUtil getInstance() {
        if (instance == null) {
            instance = new GaodeLocationUtil();
        }
        return instance;
    }

    /**
     * Asks for one fix; the client is stopped once it arrives.
     */
    public void startLocation(final AMapLocationSuccessListener listener) {
        // A new client per call, so overlapping calls never share a client or a listener.
        final AMapLocationClient client = new AMapLocationClient(BaseApplication.getInstance());
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Stopped and destroyed before reporting, so each call reports one result through
                // its listener.
                client.stopLocation();
                client.onDestroy();
                // An error code of 0 counts as success. Any other code goes to locationError,
                // which receives no details.
                if (aMapLocation.getErrorCode() == 0) {
                    listener.locationResult(aMapLocation);
                } else {
                    listener.locationError();
                }
            }
        });
        client.startLocation();
    }

    public interface AMapLocationSuccessListener {
        void locationResult(AMapLocation aMapLocation);

        void locationError();
    }
}
