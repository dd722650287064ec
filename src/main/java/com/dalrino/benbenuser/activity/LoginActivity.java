/*
 * Signs the user in with a phone number and an SMS code. sendCodeSms asks the server to send a
 * code, and login sends the phone and the code. On success, login copies every key of the answer
 * into the cached login map and also stores the user id and phone separately. It then asks the
 * push connection to reconnect through EventBus and finishes with result code 104. A progress
 * dialog covers the login request until onResult.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.eventbus.ReConnectNetty;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Login by phone and SMS code. After a login it finishes with resultCode 104, which the map
 * fragments wait for.
 */
public class LoginActivity extends BaseActivity {

    @ViewID(id = R.id.et_phone)
    private EditText et_phone;
    @ViewID(id = R.id.et_code)
    private EditText et_code;
    @ViewID(id = R.id.btn_code)
    private Button btn_code;
    @ViewID(id = R.id.btn_login)
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("登录", R.mipmap.back_btn, null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        btn_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_code:
                sendCodeSms();
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void sendCodeSms() {
        // Only emptiness is checked, and the text is not trimmed, so it is sent as typed.
        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(mContext, "请输入手机号");
            return;
        }
        RequestManager.sendCodeSms(phone, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                Utils.showToast(mContext, resultData.getMessage());
            }

            @Override
            public void onError(Call call, String errorMsg) {
                super.onError(call, errorMsg);
                Utils.showToast(mContext, errorMsg);
            }
        });
    }

    /**
     * 登录
     */
    private void login() {
        String phone = et_phone.getText().toString();
        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(mContext, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Utils.showToast(mContext, "请输入验证码");
            return;
        }
        // Started before the request; onResult closes it.
        startProgressDialog("登录中...");
        RequestManager.login(phone, code, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // The answer is the login map that getUserInfo also answers; it is stored as it
                // comes, under its own keys.
                JSONObject jsonObject = resultData.getJsonObject();
                Map<String, Object> map = new HashMap<String, Object>();
                Iterator<String> keys = jsonObject.keys();
                // opt returns each value as parsed, so numbers, strings and nested objects keep
                // their JSON types in the map. The certification screen later puts "role" into
                // this same stored map.
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonObject.opt(key));
                }
                GlobalData.getInstance().saveLoginMessage(map);
                // The id and phone are also saved on their own; other screens read the id with
                // getUserId and convert it with Utils.toInt.
                GlobalData.getInstance().saveUserId(jsonObject.optString("userId"));
                GlobalData.getInstance().savePhone(jsonObject.optString("phone"));
                // TaxiFragment and SpecialCarFragment go on with their call after 104.
                // The push channel logs in again under this user.
                EventBus.getDefault().post(new ReConnectNetty());
                // Set before finishing so the caller receives 104; leaving by the back button
                // gives the caller RESULT_CANCELED instead.
                setResult(104);
                finishWithAnim();
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String errorMsg) {
                super.onError(call, errorMsg);
                Utils.showToast(mContext, errorMsg);
            }
        });
    }
}
