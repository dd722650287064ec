/*
 * Read-only order list entry. addTime is a long, orderId and priId are ints, the addresses are
 * strings, and there is an int state code. orderType is a String here, while OrderDetail holds an
 * int of that name. The class interprets none of these values.
 */
package com.dalrino.benbenuser.bean;

/**
 * 订单列表项
 */
public class Order {

    private long addTime;
    private int orderId;
    private int priId;
    private String startAdd;
    private String endAdd;
    private int state;
    private String orderType;

    public long getAddTime() {
        return addTime;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getPriId() {
        return priId;
    }

    public String getStartAdd() {
        return startAdd;
    }

    public String getEndAdd() {
        return endAdd;
    }

    public int getState() {
        return state;
    }

    public String getOrderType() {
        return orderType;
    }
}
