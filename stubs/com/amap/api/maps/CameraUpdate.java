// Stand-in for the AMap 3D map SDK: a camera change, either a whole new position or a new zoom.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {

    private final CameraPosition position;
    private final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
    }
}
