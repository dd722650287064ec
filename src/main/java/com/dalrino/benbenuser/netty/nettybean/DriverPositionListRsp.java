/*
 * Carries a list of entries, each with lat, lon and driverId, read through getters only; nothing
 * shown here writes con, so getCon returns null until it is filled.
 */
package com.dalrino.benbenuser.netty.nettybean;

import java.util.List;

/**
 * 附近空闲司机
 */
public class DriverPositionListRsp {

    private List<ConBean> con;

    public List<ConBean> getCon() {
        return con;
    }

    public static class ConBean {
        private double lat;
        private double lon;
        private int driverId;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public int getDriverId() {
            return driverId;
        }
    }
}
