package com.dalrino.benbenuser.util.pay;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

// Filled by a later issue.
public class TPayUtil {

    public static boolean checkAliPayState(Context context) {
        return false;
    }

    public static void initWeChatPay(Context context, String appId) {
    }

    public static boolean checkSupportWeChat(Context context) {
        return false;
    }

    public static void weChatPay(Context context, JSONObject payData) {
    }

    public static void aliPay(Context context, String orderInfo, Handler handler) {
    }
}
