/*
 * Pays a ride order through Alipay or WeChat, using an amount and order number passed in by the
 * launching intent. init reads those extras, shows the amount, registers with EventBus and creates
 * a Handler with this activity as its callback. A row click checks that the chosen app is
 * available, asks the server for payment data with a channel code, then hands that data to
 * TPayUtil. Alipay outcomes come back to handleMessage, which posts a PaySuccess event on success.
 * The paySuccess subscriber closes the screen on any such event, whoever posted it.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.eventbus.PaySuccess;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;
import com.dalrino.benbenuser.util.pay.PayResult;
import com.dalrino.benbenuser.util.pay.TPayUtil;

import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

//		在线支付
public class OnlinePayActivity extends BaseActivity implements Handler.Callback {

    @ViewID(id = R.id.tv_balance)
    private TextView tv_balance;
    @ViewID(id = R.id.rl_alipay)
    private RelativeLayout rl_alipay;
    @ViewID(id = R.id.rl_weixin)
    private RelativeLayout rl_weixin;

    /**
     * Amount to charge; -1 means the "paymoney" extra was missing, and both request methods skip
     * the call in that case.
     */
    private double paymoney;
    private int driverType;
    private String orderNum;
    /**
     * Built with this activity as its callback, so the messages it receives are processed by
     * handleMessage.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_pay);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("在线支付", R.mipmap.back_btn, null);
        // Registration happens once here and is undone in onDestroy; EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);
        // Handler(Callback) attaches to the current thread's Looper, which is the main thread
        // here, so handleMessage can show toasts directly.
        mHandler = new Handler(this);

        paymoney = getIntent().getDoubleExtra("paymoney", -1);
        driverType = getIntent().getIntExtra("driverType", -1);
        orderNum = getIntent().getStringExtra("orderNum");
        // Plain string concatenation rather than formatting: 25.5 shows as "￥25.5" and 30 as
        // "￥30.0".
        tv_balance.setText("￥" + paymoney);
    }


    @Override
    protected void initEvents() {
        super.initEvents();
        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_alipay://支付宝支付
                if (TPayUtil.checkAliPayState(OnlinePayActivity.this)) {
                    getAliPayData();
                } else {
                    Utils.showToast(mContext, "请先安装支付宝！或选择其他支付方式！");
                }
                break;
            case R.id.rl_weixin://微信支付
                // Initialisation runs on every WeChat click, before the support check that decides
                // whether payment data is requested.
                TPayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID");//初始化微信
                if (TPayUtil.checkSupportWeChat(this)) {
                    getWeChatPayData();
                } else {
                    Utils.showToast(mContext, "请先安装微信！或选择其他支付方式！");
                }
                break;
        }
    }

    //微信支付请求
    private void getWeChatPayData() {
        if (paymoney != -1) {
            startProgressDialog("加载中...");
            // The first argument "1" selects the WeChat channel on this path; the Alipay path
            // sends "0" with the same other arguments.
            RequestManager.getPayInfo("1", orderNum, "订单支付", "打车订单支付", paymoney, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    JSONObject json = resultData.getJsonObject();
                    // No handler is passed here, unlike the Alipay path, so handleMessage plays no
                    // part in the WeChat result.
                    TPayUtil.weChatPay(mContext, json);
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }
            });

        }
    }

    //支付宝 支付请求
    private void getAliPayData() {
        if (paymoney != -1) {
            startProgressDialog("加载中...");
            RequestManager.getPayInfo("0", orderNum, "订单支付", "打车订单支付", paymoney, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    JSONObject json = resultData.getJsonObject();
                    // A missing "orderInfo" key becomes an empty string, and mHandler is passed so
                    // the Alipay result can come back as a message to handleMessage.
                    TPayUtil.aliPay(mContext, json.optString("orderInfo", ""), mHandler);
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }
            });

        }
    }

    /**
     * Only what == 1 is treated as an Alipay result, with msg.obj cast to a Map of result fields;
     * returning true marks every message as handled, so the Handler does nothing more with it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.showToast(mContext, "支付成功");
                    // This event also reaches this activity's own paySuccess subscriber, which
                    // finishes the screen.
                    EventBus.getDefault().post(new PaySuccess());
                } else {
                    // "8000" gets its own pending-confirmation toast and no event, and every other
                    // status is reported as a failure.
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Utils.showToast(mContext, "支付结果确认中");
                    } else {
                        Utils.showToast(mContext, "支付失败");
                    }
                }
            }
            break;
        }
        return true;
    }

    /**
     * MAIN thread mode runs finishWithAnim on the UI thread even when the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess) {
        finishWithAnim();
    }


}
