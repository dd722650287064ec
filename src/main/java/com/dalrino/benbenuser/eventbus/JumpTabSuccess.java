package com.dalrino.benbenuser.eventbus;

/**
 * 切换tab完成
 */
public class JumpTabSuccess {
}
