/*
 * Holds the details of one order awaiting a reply: start and end addresses with their coordinates,
 * the order number and times, a state, a wait time and two separate type codes. It is a plain
 * mutable bean whose private fields have matching getters and setters. These store and return
 * values unchanged, with no validation or derived values. Unset numeric fields read as 0 and unset
 * strings as null.
 */
package com.dalrino.benbenuser.netty.nettybean;

public class WaitForTheReply {

    /**
     * currentTime and ordertime are long while waitTime is an int, and no conversion between them
     * happens here.
     */
    private long currentTime;
    private String endAdd;
    /**
     * Latitudes and longitudes are kept as strings, so callers must parse them before doing any
     * arithmetic.
     */
    private String endlat;
    private String endlon;
    private int orderType;
    private String ordernum;
    private long ordertime;
    private String startAdd;
    private String startlat;
    private String startlon;
    private int state;
    private int waitTime;
    /**
     * otype is stored independently of orderType; setting one never changes the other.
     */
    private int otype;

    public int getOtype() {
        return otype;
    }

    public void setOtype(int otype) {
        this.otype = otype;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public String getEndlat() {
        return endlat;
    }

    public void setEndlat(String endlat) {
        this.endlat = endlat;
    }

    public String getStartAdd() {
        return startAdd;
    }

    public void setStartAdd(String startAdd) {
        this.startAdd = startAdd;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getEndAdd() {
        return endAdd;
    }

    public void setEndAdd(String endAdd) {
        this.endAdd = endAdd;
    }

    public String getStartlon() {
        return startlon;
    }

    public void setStartlon(String startlon) {
        this.startlon = startlon;
    }

    public long getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(long ordertime) {
        this.ordertime = ordertime;
    }

    public String getEndlon() {
        return endlon;
    }

    public void setEndlon(String endlon) {
        this.endlon = endlon;
    }

    public String getStartlat() {
        return startlat;
    }

    public void setStartlat(String startlat) {
        this.startlat = startlat;
    }
}
