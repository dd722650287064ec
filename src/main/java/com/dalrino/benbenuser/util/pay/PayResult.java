/*
 * Copies three keys from the map that the Alipay pay call returns, at construction. A missing key
 * stays null, and only the status can be read back.
 */
package com.dalrino.benbenuser.util.pay;

import java.util.Map;

/**
 * 支付宝的支付结果: resultStatus 9000 paid, 8000 waiting for confirmation, anything else failed.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
