/*
 * Bean for a driver's position during a trip. It carries integer distance and duration alongside
 * coordinates kept as strings.
 */
package com.dalrino.benbenuser.netty.nettybean;

/**
 * 行程中司机的位置
 */
public class DriverLocation {

    private int distance;
    private int duration;
    private String dlat;
    private String dlon;

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public String getDlat() {
        return dlat;
    }

    public String getDlon() {
        return dlon;
    }
}
