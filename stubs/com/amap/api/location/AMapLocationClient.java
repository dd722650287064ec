// Stand-in for the AMap location SDK's client: there is no device, so startLocation reports one fix
// taken from system property benben.location = "lat,lon,poiName,adCode" (default: the first place
// of the search stand-in's place list), on the main looper, with error code 0.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Delivers a single fix; the real client keeps locating at its interval until stopLocation
     * unless set to locate once.
     */
    public void startLocation() {
        final AMapLocation location = new AMapLocation("lbs");
        String setting = System.getProperty("benben.location");
        if (setting != null) {
            String[] f = setting.split(",");
            location.setLatitude(Double.parseDouble(f[0]));
            location.setLongitude(Double.parseDouble(f[1]));
            location.setPoiName(f[2]);
            location.setAdCode(f[3]);
        } else {
            PoiItem place = StandInPlaces.all().get(0);
            location.setLatitude(place.getLatLonPoint().getLatitude());
            location.setLongitude(place.getLatLonPoint().getLongitude());
            location.setPoiName(place.getTitle());
            location.setAdCode(place.getAdCode());
        }
        location.setTime(System.currentTimeMillis());
        // A device takes a moment to get its fix.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(location);
            }
        }, 500);
    }

    /** A fix not yet delivered is dropped. */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
    }
}
