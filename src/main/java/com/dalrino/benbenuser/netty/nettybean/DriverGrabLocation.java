/*
 * Bean for a driver's latitude and longitude sent while heading to the pickup.
 */
package com.dalrino.benbenuser.netty.nettybean;

/**
 * 司机接单后赶往上车点途中的位置
 */
public class DriverGrabLocation {

    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
