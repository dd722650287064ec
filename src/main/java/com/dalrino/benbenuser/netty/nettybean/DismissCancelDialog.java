package com.dalrino.benbenuser.netty.nettybean;

/**
 * 用于关闭dialog
 */

public class DismissCancelDialog {
}
