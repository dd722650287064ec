/*
 * Wraps one message string that can be both set and read.
 */
package com.dalrino.benbenuser.netty.nettybean;

/**
 * 要发送到长连接的消息
 */
public class MessageEvent {

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
