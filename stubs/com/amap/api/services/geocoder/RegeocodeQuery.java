// Stand-in for the AMap search SDK: a reverse-geocode request for a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    /**
     * The stand-in always answers with the nearest place of its list and has one coordinate
     * system, so radius and latLonType change nothing.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
