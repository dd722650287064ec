package com.dalrino.benbenuser.eventbus;

/**
 * 支付成功
 */
public class PaySuccess {
}
