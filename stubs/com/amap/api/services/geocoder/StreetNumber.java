// Stand-in for the AMap search SDK: the street-number part of a reverse-geocode address.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Holds only a point, the queried one, while the real StreetNumber also gives the street, number,
 * direction and distance.
 */
public class StreetNumber {

    private final LatLonPoint latLonPoint;

    StreetNumber(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
