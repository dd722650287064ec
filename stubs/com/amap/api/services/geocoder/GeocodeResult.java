// Stand-in for the AMap search SDK: a forward-geocode result. The app asks for none, so the
// stand-in never makes one; the type is in the listener's signature.
package com.amap.api.services.geocoder;

/**
 * Empty in this stub, while the real GeocodeResult gives the found addresses through
 * getGeocodeAddressList.
 */
public class GeocodeResult {
}
