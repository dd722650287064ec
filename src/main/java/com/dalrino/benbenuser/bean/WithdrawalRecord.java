/*
 * Read-only entry holding applyTime as a long, the amount as a double, and an int state code not
 * interpreted here.
 */
package com.dalrino.benbenuser.bean;

/**
 * 提现记录
 */
public class WithdrawalRecord {

    private long applyTime;
    private double money;
    private int state;

    public long getApplyTime() {
        return applyTime;
    }

    public double getMoney() {
        return money;
    }

    public int getState() {
        return state;
    }
}
