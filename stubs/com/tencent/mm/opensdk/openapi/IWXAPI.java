// Stand-in for the WeChat open SDK's IWXAPI (billing SDK), which answers unpaid: see WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Takes only a PayReq here, while the real sendReq takes any BaseReq.
     */
    boolean sendReq(PayReq req);
}
