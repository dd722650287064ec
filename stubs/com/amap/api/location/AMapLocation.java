// Stand-in for the AMap location SDK: a fix, with its error code and the place it is at.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /**
     * Never set, so always 0; the real client reports failures with nonzero codes.
     */
    private int errorCode;
    private String errorInfo = "success";
    private String poiName;
    private String adCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    /** 0 when the fix is good. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The name of the place the fix is at. */
    public String getPoiName() {
        return poiName;
    }

    public String getAdCode() {
        return adCode;
    }

    void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    void setAdCode(String adCode) {
        this.adCode = adCode;
    }
}
