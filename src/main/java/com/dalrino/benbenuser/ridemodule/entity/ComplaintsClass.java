/*
 * Holds one complaint reason's text and whether it is the chosen one; ComplaintsAdapter reads both
 * to fill and check its row.
 */
package com.dalrino.benbenuser.ridemodule.entity;

/**
 * 投诉原因
 */
public class ComplaintsClass {

    private String content;
    private boolean isSelect;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
