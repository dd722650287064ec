/*
 * Read-only voucher entry that Gson builds in VouchersActivity. The amount is kept as a string and
 * expireTime as a long, with int type and state codes this class leaves uninterpreted.
 */
package com.dalrino.benbenuser.bean;

/**
 * 优惠券
 */
public class Voucher {

    private String money;
    private long expireTime;
    private int vouchertype;
    private int state;

    public String getMoney() {
        return money;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getVouchertype() {
        return vouchertype;
    }

    public int getState() {
        return state;
    }
}
