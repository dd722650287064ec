package com.dalrino.benbenuser.eventbus;

/**
 * 重连长连接
 */
public class ReConnectNetty {
}
