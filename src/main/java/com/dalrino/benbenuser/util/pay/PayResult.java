package com.dalrino.benbenuser.util.pay;

import java.util.Map;

// Filled by a later issue.
public class PayResult {

    public PayResult(Map<String, String> rawResult) {
    }

    public String getResultStatus() {
        return null;
    }
}
