// Stand-in for the AMap 3D map SDK: makes icons for markers and the location dot.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    /**
     * Keeps only the id; the real factory decodes the bitmap.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
