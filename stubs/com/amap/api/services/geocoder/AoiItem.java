// Stand-in for the AMap search SDK: an area of interest of a reverse-geocode address. The
// stand-in's places are points, so its answers carry no areas.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * The real AoiItem also gives getAoiId, getAdCode and getAoiArea, which this stub lacks.
 */
public class AoiItem {

    private final String aoiName;
    private final LatLonPoint aoiCenterPoint;

    AoiItem(String aoiName, LatLonPoint aoiCenterPoint) {
        this.aoiName = aoiName;
        this.aoiCenterPoint = aoiCenterPoint;
    }

    public String getAoiName() {
        return aoiName;
    }

    public LatLonPoint getAoiCenterPoint() {
        return aoiCenterPoint;
    }
}
