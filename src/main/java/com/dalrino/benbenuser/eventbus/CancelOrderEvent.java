package com.dalrino.benbenuser.eventbus;

/**
 * 取消订单
 */
public class CancelOrderEvent {
}
