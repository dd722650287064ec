// Stand-in for the AMap 3D map SDK: a marker on the map, kept in its map's marker list.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> mapMarkers;
    private final MarkerOptions options;

    /**
     * Made by AMap.addMarker; mapMarkers is that map's list, which remove() takes this marker out of.
     */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        mapMarkers.remove(this);
    }

    /**
     * Frees the icon in the real map; here remove() already did all there is.
     */
    public void destroy() {
        remove();
    }
}
