/*
 * Carries one ConBean holding a driverId, a distance, start and end coordinates, the strings
 * headUrl, dname, carnum and cartypename, and a score, all read-only through getters.
 */
package com.dalrino.benbenuser.netty.nettybean;

/**
 * 司机抢单成功
 */
public class RobOrderSuccessRsp {

    private ConBean con;

    public ConBean getCon() {
        return con;
    }

    /**
     * Only the outer class has a setter, so code can replace the whole ConBean but cannot change
     * any value inside it.
     */
    public void setCon(ConBean con) {
        this.con = con;
    }

    /**
     * Unlike the ConBean in StartBillingRsp, this one is not Serializable.
     */
    public static class ConBean {
        private int driverId;
        private double distance;
        private double startlat;
        private double startlon;
        private double endlat;
        private double endlon;
        private String headUrl;
        private String dname;
        private String carnum;
        private String cartypename;
        /**
         * score is a double here, unlike the float score in NoticeUserToPay.
         */
        private double score;

        public int getDriverId() {
            return driverId;
        }

        public double getDistance() {
            return distance;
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

        public String getDname() {
            return dname;
        }

        public String getCarnum() {
            return carnum;
        }

        public String getCartypename() {
            return cartypename;
        }

        public double getScore() {
            return score;
        }
    }
}
