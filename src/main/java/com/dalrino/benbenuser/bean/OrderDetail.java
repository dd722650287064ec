/*
 * Read-only detail of one order, filled reflectively because there are no setters. The driver side
 * includes driverId, dphone, dname, headUrl, carnum, cartypename and the float score and escore.
 * The money fields are doubles, next to the start mileage and mileage and the order's ids, number,
 * remark and content. The class does no arithmetic: how the amounts add up, and what orderType,
 * otype and orderState mean, is left to the code that reads them.
 */
package com.dalrino.benbenuser.bean;

/**
 * 订单详情
 */
public class OrderDetail {

    private int driverId;
    private String dphone;
    private double totalFee;
    private double startmoney;
    private double waitmoney;
    private double mileagemoney;
    private String remark;
    private double ordermoney;
    private double startmileage;
    private double mileage;
    private String ordernum;
    /**
     * orderType and otype are separate int codes; neither one is interpreted here.
     */
    private int orderType;
    private int orderId;
    private String headUrl;
    private String dname;
    private String mername;
    private String companyName;
    private float score;
    private int gordernum;
    private int orderState;
    private String carnum;
    private String cartypename;
    private float escore;
    private String content;
    private int otype;
    private double deducmoney;

    public int getDriverId() {
        return driverId;
    }

    public String getDphone() {
        return dphone;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public double getStartmoney() {
        return startmoney;
    }

    public double getWaitmoney() {
        return waitmoney;
    }

    public double getMileagemoney() {
        return mileagemoney;
    }

    public String getRemark() {
        return remark;
    }

    public double getOrdermoney() {
        return ordermoney;
    }

    public double getStartmileage() {
        return startmileage;
    }

    public double getMileage() {
        return mileage;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getDname() {
        return dname;
    }

    public String getMername() {
        return mername;
    }

    public String getCompanyName() {
        return companyName;
    }

    public float getScore() {
        return score;
    }

    public int getGordernum() {
        return gordernum;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getCarnum() {
        return carnum;
    }

    public String getCartypename() {
        return cartypename;
    }

    public float getEscore() {
        return escore;
    }

    public String getContent() {
        return content;
    }

    public int getOtype() {
        return otype;
    }

    public double getDeducmoney() {
        return deducmoney;
    }
}
