// Stand-in for the AMap 3D map SDK: a marker or location icon, kept as its resource id.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
