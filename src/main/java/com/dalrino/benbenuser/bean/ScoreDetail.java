/*
 * Read-only entry: the reason text, an int score and addTime as a long, none of them interpreted
 * here.
 */
package com.dalrino.benbenuser.bean;

/**
 * 积分明细
 */
public class ScoreDetail {

    private String reason;
    private int score;
    private long addTime;

    public String getReason() {
        return reason;
    }

    public int getScore() {
        return score;
    }

    public long getAddTime() {
        return addTime;
    }
}
