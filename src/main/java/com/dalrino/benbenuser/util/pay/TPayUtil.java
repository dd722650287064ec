/*
 * Puts static calls in front of the two payment SDKs. WeChat needs initWeChatPay once, to create
 * and register the shared API object, before checkSupportWeChat or weChatPay use it. Alipay needs
 * no setup: one call checks whether its app is installed, and another starts a pay task that
 * reports back asynchronously through a Handler. The WeChat path builds a request from
 * server-issued fields and hands it to the WeChat app.
 */
package com.dalrino.benbenuser.util.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.Map;

/**
 * 支付宝、微信支付
 */
public class TPayUtil {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * Shared by all WeChat calls and null until initWeChatPay runs; a later init replaces it.
     */
    private static IWXAPI wxApi;

    /**
     * 是否安装了支付宝
     */
    public static boolean checkAliPayState(Context context) {
        try {
            // Flags 0 asks for no extra detail; an absent package throws NameNotFoundException,
            // which is read as not installed.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void initWeChatPay(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context, appId);
        wxApi.registerApp(appId);
    }

    /**
     * Needs initWeChatPay first.
     */
    public static boolean checkSupportWeChat(Context context) {
        return wxApi.isWXAppInstalled();
    }

    /**
     * payData holds the server's appid, partnerid, prepayid, noncestr, timestamp, package and sign.
     */
    public static void weChatPay(Context context, JSONObject payData) {
        PayReq req = new PayReq();
        // optString returns an empty string for a missing key, so a short payload still sends a
        // request, with blank fields.
        req.appId = payData.optString("appid");
        req.partnerId = payData.optString("partnerid");
        req.prepayId = payData.optString("prepayid");
        req.nonceStr = payData.optString("noncestr");
        req.timeStamp = payData.optString("timestamp");
        req.packageValue = payData.optString("package");
        req.sign = payData.optString("sign");
        wxApi.sendReq(req);
    }

    /**
     * The pay call blocks, so it runs off the main thread; its result map reaches the handler as
     * what 1.
     */
    public static void aliPay(final Context context, final String orderInfo, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The context is cast to Activity, so only an Activity may be passed. payV2 blocks
                // this worker thread until the Alipay flow ends and then returns its status map.
                Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
                // obtainMessage puts the map in obj with what 1; the message is handled on the
                // handler's own thread, where the map can be wrapped in a PayResult.
                Message msg = handler.obtainMessage(1, result);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
