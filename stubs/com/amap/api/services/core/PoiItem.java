// Stand-in for the AMap search SDK: one place (POI) of a search or reverse-geocode result.
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final String snippet;
    private final String adName;
    private final String adCode;
    private final LatLonPoint latLonPoint;

    public PoiItem(String title, String snippet, String adName, String adCode, LatLonPoint latLonPoint) {
        this.title = title;
        this.snippet = snippet;
        this.adName = adName;
        this.adCode = adCode;
        this.latLonPoint = latLonPoint;
    }

    /** The place's name. */
    public String getTitle() {
        return title;
    }

    /** The place's address. */
    public String getSnippet() {
        return snippet;
    }

    /** The name of the district the place lies in. */
    public String getAdName() {
        return adName;
    }

    public String getAdCode() {
        return adCode;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    @Override
    public String toString() {
        return title;
    }
}
