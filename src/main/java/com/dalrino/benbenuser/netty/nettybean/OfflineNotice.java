/*
 * Carries a single message string, readable only; nothing here sets it.
 */
package com.dalrino.benbenuser.netty.nettybean;

/**
 * 下线通知
 */
public class OfflineNotice {

    private String message;

    public String getMessage() {
        return message;
    }
}
