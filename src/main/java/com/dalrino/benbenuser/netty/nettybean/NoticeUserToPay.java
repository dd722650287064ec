/*
 * Holds one notice as a single ConBean of numbers and strings. Both classes implement
 * Serializable, so the whole object serializes together. Most ConBean values are read-only here;
 * paymoney, the other money and mileage fields and remark also have setters, so code can change
 * them after the object is filled.
 */
package com.dalrino.benbenuser.netty.nettybean;

import java.io.Serializable;

/**
 * 通知乘客付款
 */
public class NoticeUserToPay implements Serializable {

    /**
     * Must refer to a Serializable object, or be null, for serialization of the outer object to
     * succeed; ConBean qualifies.
     */
    private ConBean con;

    public ConBean getCon() {
        return con;
    }

    public void setCon(ConBean con) {
        this.con = con;
    }

    /**
     * Neither this class nor the outer one declares a serialVersionUID, so adding, removing or
     * retyping a field changes the computed one, and copies serialized earlier then fail to
     * deserialize.
     */
    public static class ConBean implements Serializable {
        private int orderType;
        private int orderId;
        private String ordernum;
        private double paymoney;
        private int state;
        private int otype;
        private double deducmoney;
        private String headUrl;
        /**
         * score is a float here, while RobOrderSuccessRsp and StartBillingRsp hold their score as
         * a double.
         */
        private float score;
        private int orderCount;
        private String dphone;
        private String carnum;
        private String cartypename;
        private String companyName;
        private String dname;
        private String mername;
        private int driverId;
        private double startmoney;
        private double waitmoney;
        private double mileagemoney;
        private String remark;
        private double ordermoney;
        private double startmileage;
        private double mileage;

        /**
         * The only constructor leaves every number at zero and every string null until setters or
         * other field writes fill them.
         */
        public ConBean() {
        }

        public int getOrderType() {
            return orderType;
        }

        public int getOrderId() {
            return orderId;
        }

        public String getOrdernum() {
            return ordernum;
        }

        /**
         * The money fields are binary doubles, so a value such as 0.1 is not held exactly; format
         * it, for example to two decimals, before showing it.
         */
        public double getPaymoney() {
            return paymoney;
        }

        /**
         * Together with the setters for startmoney, waitmoney, mileagemoney, remark, ordermoney,
         * startmileage and mileage, these are the only values code can change through this class.
         */
        public void setPaymoney(double paymoney) {
            this.paymoney = paymoney;
        }

        public int getState() {
            return state;
        }

        public int getOtype() {
            return otype;
        }

        public double getDeducmoney() {
            return deducmoney;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public float getScore() {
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

        public String getCompanyName() {
            return companyName;
        }

        public String getDname() {
            return dname;
        }

        public String getMername() {
            return mername;
        }

        public int getDriverId() {
            return driverId;
        }

        public double getStartmoney() {
            return startmoney;
        }

        public void setStartmoney(double startmoney) {
            this.startmoney = startmoney;
        }

        public double getWaitmoney() {
            return waitmoney;
        }

        public void setWaitmoney(double waitmoney) {
            this.waitmoney = waitmoney;
        }

        public double getMileagemoney() {
            return mileagemoney;
        }

        public void setMileagemoney(double mileagemoney) {
            this.mileagemoney = mileagemoney;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public double getOrdermoney() {
            return ordermoney;
        }

        public void setOrdermoney(double ordermoney) {
            this.ordermoney = ordermoney;
        }

        public double getStartmileage() {
            return startmileage;
        }

        public void setStartmileage(double startmileage) {
            this.startmileage = startmileage;
        }

        public double getMileage() {
            return mileage;
        }

        public void setMileage(double mileage) {
            this.mileage = mileage;
        }
    }
}
