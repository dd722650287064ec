/*
 * Read-only pending-order record: an int id and state code, with the travel time and the start and
 * end addresses kept as the strings received. Nothing here interprets the state or parses the
 * time.
 */
package com.dalrino.benbenuser.bean;

/**
 * 顺风车待处理订单
 */
public class HitchPendingOrder {

    private int id;
    private int state;
    private String traveltime;
    private String startaddress;
    private String endaddress;

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public String getTraveltime() {
        return traveltime;
    }

    public String getStartaddress() {
        return startaddress;
    }

    public String getEndaddress() {
        return endaddress;
    }
}
