// Stand-in for the WeChat open SDK's WXAPIFactory (billing): no WeChat app is here, so the API reports it
// not installed unless a test's own call sets it, and a pay request is handed over but never paid (unpaid).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    private static boolean installed;

    /** For tests only. */
    public static void setWXAppInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /**
     * The context and appId are ignored, so every API answers from the one static flag.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return installed;
            }
        };
    }
}
