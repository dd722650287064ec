/*
 * Wraps a parsed server reply and reads its fields with the opt methods, so a missing key never
 * throws.
 */
package com.dalrino.benbenuser.request.result;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A server answer: {"result_code":"0"|"1","message":"...","data":{...}|[...]|null}.
 */
public class ResultData {

    private JSONObject json;

    public ResultData(JSONObject json) {
        this.json = json;
    }

    /**
     * Returns an empty string when result_code is absent, which HttpUtils treats as a failure.
     */
    public String getResult_code() {
        return json.optString("result_code");
    }

    public String getMessage() {
        return json.optString("message");
    }

    /**
     * data as an object; an empty object when data is not one.
     */
    public JSONObject getJsonObject() {
        JSONObject data = json.optJSONObject("data");
        // The fallback is a new object on each call, so changes made to it are not kept.
        return data == null ? new JSONObject() : data;
    }

    /**
     * data as an array; an empty array when data is not one.
     */
    public JSONArray getJsonArray() {
        JSONArray data = json.optJSONArray("data");
        return data == null ? new JSONArray() : data;
    }
}
