// Stand-in for the AMap 3D map SDK: the look of the location dot. The stand-in draws no dot, so
// the setters only answer the builder.
package com.amap.api.maps.model;

public class MyLocationStyle {

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }
}
