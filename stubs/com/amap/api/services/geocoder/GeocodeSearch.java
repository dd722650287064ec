// Stand-in for the AMap search SDK: reverse geocoding over the stand-in's place list. A point's
// address is the nearest place (its name as the one POI, its district and address as the format
// address, its adcode), delivered on the main looper with AMapException.CODE_AMAP_SUCCESS.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /**
     * The context is ignored, as no request leaves the device, while the real GeocodeSearch asks
     * the AMap web service.
     */
    public GeocodeSearch(Context context) {
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The answer is built at once on the caller's thread and only its delivery is posted, unlike
     * the real search, which does the lookup over the network before calling back.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiItem place = StandInPlaces.nearest(query.getPoint());
        List<PoiItem> pois = new ArrayList<PoiItem>();
        pois.add(place);
        RegeocodeAddress address = new RegeocodeAddress(place.getAdName() + place.getSnippet(),
                place.getAdCode(), pois, Collections.<AoiItem>emptyList(), new StreetNumber(query.getPoint()));
        final RegeocodeResult result = new RegeocodeResult(address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
