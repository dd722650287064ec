package com.dalrino.benbenuser.netty.nettybean;

/**
 * 车主取消订单
 */
public class DriverCancelOrder {
}
