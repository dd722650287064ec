// Stand-in for the AMap search SDK: keyword search over the stand-in's place list. It finds the
// places whose name contains the keyword, in list order, and delivers them on the main looper
// with AMapException.CODE_AMAP_SUCCESS.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    /**
     * The real listener also declares onPoiItemSearched, which this stub leaves out.
     */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    public static class Query {
        private final String queryString;

        /**
         * All the stand-in's places are in one city and have no category, so ctgr and city narrow
         * nothing.
         */
        public Query(String query, String ctgr, String city) {
            this.queryString = query;
        }

        public String getQueryString() {
            return queryString;
        }
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Every match comes back in one result, while the real search returns one page at a time, set
     * by the query's page number and size.
     */
    public void searchPOIAsyn() {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        for (PoiItem place : StandInPlaces.all()) {
            if (place.getTitle().contains(query.getQueryString())) {
                found.add(place);
            }
        }
        final PoiResult result = new PoiResult(found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
