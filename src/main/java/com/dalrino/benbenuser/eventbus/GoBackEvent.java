package com.dalrino.benbenuser.eventbus;

/**
 * 返回首页
 */
public class GoBackEvent {
}
