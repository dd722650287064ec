/*
 * Read-only pair of strings, a rule name and its explanation text, with no setters.
 */
package com.dalrino.benbenuser.bean;

/**
 * 充值规则
 */
public class RechargeAcount {

    private String rulename;
    private String explains;

    public String getRulename() {
        return rulename;
    }

    public String getExplains() {
        return explains;
    }
}
