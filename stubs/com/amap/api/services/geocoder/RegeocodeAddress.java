// Stand-in for the AMap search SDK: the address found for a point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Only these five parts are kept, while the real RegeocodeAddress also gives the province, city,
 * district, roads and more, which this stub lacks.
 */
public class RegeocodeAddress {

    private final String formatAddress;
    private final String adCode;
    private final List<PoiItem> pois;
    private final List<AoiItem> aois;
    private final StreetNumber streetNumber;

    RegeocodeAddress(String formatAddress, String adCode, List<PoiItem> pois, List<AoiItem> aois,
                     StreetNumber streetNumber) {
        this.formatAddress = formatAddress;
        this.adCode = adCode;
        this.pois = pois;
        this.aois = aois;
        this.streetNumber = streetNumber;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getAdCode() {
        return adCode;
    }

    public List<PoiItem> getPois() {
        return pois;
    }

    public List<AoiItem> getAois() {
        return aois;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
