/*
 * Request bean for nearby idle drivers, with the envelope fields method, code and msg plus a
 * ConBean payload holding an optional id and a position. It is only written through setters and
 * has no getters, so it is meant to be serialised rather than read back.
 */
package com.dalrino.benbenuser.netty.nettybean;

/**
 * 获取附近空闲司机的请求
 */
public class DriverPositionListReq {

    private String method;
    private int code;
    private String msg;
    private ConBean con;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCon(ConBean con) {
        this.con = con;
    }

    public static class ConBean {
        /**
         * The id is boxed, so it can be left null. Gson omits null fields by default, whereas lat
         * and lon are always sent, as 0.0 if unset.
         */
        private Integer id;
        private double lat;
        private double lon;

        public void setId(Integer id) {
            this.id = id;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }
    }
}
