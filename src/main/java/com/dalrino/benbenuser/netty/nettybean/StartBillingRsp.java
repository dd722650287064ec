/*
 * Carries one ConBean of driver, route and order fields, all read-only through getters. Both
 * classes implement Serializable, so the notice can be written with Java serialization. Only con
 * itself can be replaced, through setCon.
 */
package com.dalrino.benbenuser.netty.nettybean;

import java.io.Serializable;

/**
 * 开始计费
 */
public class StartBillingRsp implements Serializable {

    private ConBean con;

    public ConBean getCon() {
        return con;
    }

    public void setCon(ConBean con) {
        this.con = con;
    }

    /**
     * No serialVersionUID is declared here or on the outer class, so changing the field list
     * alters the computed one and breaks reading copies serialized earlier.
     */
    public static class ConBean implements Serializable {
        private int driverId;
        /**
         * dur and time are plain ints kept as received; nothing here converts them or checks their
         * range.
         */
        private int dur;
        private int time;
        /**
         * The coordinates are doubles kept as received, in the same start and end shape as
         * RobOrderSuccessRsp.
         */
        private double startlat;
        private double startlon;
        private double endlat;
        private double endlon;
        private String headUrl;
        private double score;
        private int orderCount;
        private String dphone;
        private String carnum;
        private String cartypename;
        /**
         * orderType is an int here, as in NoticeUserToPay.
         */
        private int orderType;
        private String companyName;
        private String dname;
        private String mername;

        public int getDriverId() {
            return driverId;
        }

        public int getDur() {
            return dur;
        }

        public int getTime() {
            return time;
        }

        public double getStartlat() {
            return startlat;
        }

        public double getStartlon() {
            return startlon;
        }

        public double getEndlat() {
            return endlat;
        }

        public double getEndlon() {
            return endlon;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public double getScore() {
            return score;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public String getDphone() {
            return dphone;
        }

        public String getCarnum() {
            return carnum;
        }

        public String getCartypename() {
            return cartypename;
        }

        public int getOrderType() {
            return orderType;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getDname() {
            return dname;
        }

        public String getMername() {
            return mername;
        }
    }
}
