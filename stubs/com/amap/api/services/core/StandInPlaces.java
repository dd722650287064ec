// Stand-in helper for the AMap search and location SDKs (no such class in the real SDK): the
// place list they work over, class-path resource /amap-places.tsv (UTF-8, a comment line naming
// the columns, then name, address, district, adcode, lat, lon separated by tabs).
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StandInPlaces {

    private static List<PoiItem> places;

    public static synchronized List<PoiItem> all() {
        if (places == null) {
            places = load();
        }
        return places;
    }

    private static List<PoiItem> load() {
        List<PoiItem> list = new ArrayList<PoiItem>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StandInPlaces.class.getResourceAsStream("/amap-places.tsv"), StandardCharsets.UTF_8))) {
            // The first line is the comment naming the columns.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                list.add(new PoiItem(f[0], f[1], f[2], f[3],
                        new LatLonPoint(Double.parseDouble(f[4]), Double.parseDouble(f[5]))));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return list;
    }

    /** The place closest to the point (flat-earth distance, fine at city scale). */
    public static PoiItem nearest(LatLonPoint point) {
        PoiItem best = null;
        double bestDistance = Double.MAX_VALUE;
        double cosLat = Math.cos(Math.toRadians(point.getLatitude()));
        for (PoiItem place : all()) {
            double dLat = place.getLatLonPoint().getLatitude() - point.getLatitude();
            double dLon = (place.getLatLonPoint().getLongitude() - point.getLongitude()) * cosLat;
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }
}
