// Stand-in for the Alipay SDK's PayTask (billing): no Alipay app or server is here, so a pay call answers
// unpaid, resultStatus 6001 (cancelled by the user), unless a test's own call sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * Ignores orderInfo and returns at once; the real payV2 blocks while paying.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "6001".equals(resultStatus) ? "用户中途取消" : "");
        return result;
    }
}
