/*
 * Lets the user top up their platform balance. init shows the current balance, loads the preset
 * amounts into the list and registers on the EventBus. The user either picks a preset or types an
 * amount, and changing one choice clears the other. Tapping a payment row checks the amount and
 * the payment app, then runs a chain of calls: rechargeHandle creates an order, getAliPayData or
 * getWeChatPayData fetches the payment data, and TPayUtil starts the payment. Alipay results
 * return through mHandler to handleMessage, which posts PaySuccess on success; paySuccess then
 * reloads the balance.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.adapter.RechargeAcountAdapter;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.base.BaseRecyclerAdapter;
import com.dalrino.benbenuser.bean.RechargeAcount;
import com.dalrino.benbenuser.eventbus.PaySuccess;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;
import com.dalrino.benbenuser.util.pay.PayResult;
import com.dalrino.benbenuser.util.pay.TPayUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that mHandler, created in init on the main thread, delivers
 * Alipay results to handleMessage on that thread.
 */
public class RechargeActivity extends BaseActivity implements Handler.Callback {

    @ViewID(id = R.id.tv_current_balance)
    private TextView tv_current_balance;    // 当前余额
    @ViewID(id = R.id.rv_recharge)
    private RecyclerView rv_recharge;
    /**
     * Its selectPos field holds the selected preset row, with -1 meaning none; onClick reads it to
     * choose between the preset and the typed amount.
     */
    private RechargeAcountAdapter adapter;
    /**
     * Filled once by getRecharge and indexed by adapter.selectPos in onClick.
     */
    private List<RechargeAcount> acounts = new ArrayList<RechargeAcount>();
    @ViewID(id = R.id.et_input)
    private EditText et_input;

    @ViewID(id = R.id.rl_alipay)
    private RelativeLayout rl_alipay;
    @ViewID(id = R.id.rl_weixin)
    private RelativeLayout rl_weixin;

    private Handler mHandler;

    /**
     * Set from the first preset when the list loads, then recomputed in onClick from the selection
     * or the typed text before each payment.
     */
    private int amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();

        // 设置标题
        setDefaultTitle("平台充值", R.mipmap.back_btn, null);

        // Opens the progress dialog; both this call's and getRecharge's onResult close it,
        // whichever answers first.
        getUserIncome();

        // Created before any payment starts, because getAliPayData passes it to TPayUtil.aliPay to
        // carry the result back.
        mHandler = new Handler(this);

        // Paired with the unregister in onDestroy, and needed for the paySuccess subscriber to
        // receive events.
        EventBus.getDefault().register(this);

        HorizontalDividerItemDecoration defaultItemDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.color_line_default)
                .marginResId(R.dimen.activity_horizontal_margin, R.dimen.activity_horizontal_margin)
                .size(1)
                .build();

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_recharge.setLayoutManager(manager);
        rv_recharge.addItemDecoration(defaultItemDecoration);
        // The list's size does not depend on its content, which lets RecyclerView skip some layout
        // passes.
        rv_recharge.setHasFixedSize(true);
        adapter = new RechargeAcountAdapter(acounts);
        rv_recharge.setAdapter(adapter);

        // 获取充值数据
        getRecharge();
    }


    /**
     * 获取充值数据
     */
    private void getRecharge() {

        RequestManager.getRecharge(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONArray jsonArray = resultData.getJsonArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A null or non-object entry becomes an empty object, so Gson still builds a
                    // RechargeAcount with default fields and no row is dropped.
                    JSONObject jsonObject = (jsonArray.optJSONObject(i) == null) ? new JSONObject() : jsonArray.optJSONObject(i);
                    RechargeAcount acount = new Gson().fromJson(jsonObject.toString(), new TypeToken<RechargeAcount>() {
                    }.getType());
                    acounts.add(acount);
                }
                // Called after the loop, so the list redraws once instead of once per item.
                adapter.notifyDataSetChanged();
                // 如果有充值数据设置第一条为默认充值金额
                if (acounts.size() > 0) {
                    String rulename = acounts.get(0).getRulename();
                    // rulename must be an integer string: "50" gives 50 and an empty one gives 0,
                    // while a value such as "50.5" makes Integer.parseInt throw.
                    amount = TextUtils.isEmpty(rulename) ? 0 : Integer.parseInt(acounts.get(0).getRulename());
                }
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }

            @Override
            public void onResult() {
                super.onResult();
                // Closes the dialog opened by getUserIncome, since this request does not open one
                // of its own.
                stopProgressDialog();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Without this the EventBus would keep a reference to the destroyed activity and keep
        // delivering PaySuccess to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears the preset selection. The length check matters because the
                // setText("") in the item click fires this callback with empty text, and that must
                // not undo the row just picked.
                if (s.toString().length() > 0) {
                    adapter.selectPos = -1;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                adapter.selectPos = position;
                adapter.notifyDataSetChanged();
                // Picking a preset empties the typed amount, so only one of the two sources is
                // active when a payment row is tapped.
                et_input.setText("");
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.rl_alipay:

                // A selected preset takes priority, and its rulename is parsed the same way as in
                // getRecharge.
                if (adapter.selectPos != -1) {
                    String rulename = acounts.get(adapter.selectPos).getRulename();
                    amount = TextUtils.isEmpty(rulename) ? 0 : Integer.parseInt(rulename);
                } else {
                    if (TextUtils.isEmpty(et_input.getText().toString())) {
                        Utils.showToast(mContext, "请选择充值金额");
                        return;
                    }

                    // Typed amounts below 10 are refused; for example, 5 shows the minimum-amount
                    // toast, while 10 goes on to payment.
                    if (Utils.toInt(et_input.getText().toString()) < 10) {
                        Utils.showToast(mContext, "最低充值10元");
                        return;
                    }
                    amount = Utils.toInt(et_input.getText().toString());
                }

                if (TPayUtil.checkAliPayState(RechargeActivity.this)) {
                    // The third argument is the role and the fourth the payment type, with "0"
                    // choosing the Alipay branch in rechargeHandle.
                    rechargeHandle(Utils.toInt(GlobalData.getInstance().getUserId()), amount, "0", "0");
                } else {
                    Utils.showToast(mContext, "请先安装支付宝！或选择其他支付方式！");
                }

                break;
            case R.id.rl_weixin:

                // Same amount selection and checks as the Alipay branch above.
                if (adapter.selectPos != -1) {
                    String rulename = acounts.get(adapter.selectPos).getRulename();
                    amount = TextUtils.isEmpty(rulename) ? 0 : Integer.parseInt(rulename);
                } else {
                    if (TextUtils.isEmpty(et_input.getText().toString())) {
                        Utils.showToast(mContext, "请选择充值金额");
                        return;
                    }
                    if (Utils.toInt(et_input.getText().toString()) < 10) {
                        Utils.showToast(mContext, "最低充值10元");
                        return;
                    }
                    amount = Utils.toInt(et_input.getText().toString());
                }

                // Registered before the support check, so checkSupportWeChat runs against an
                // initialised WeChat setup.
                TPayUtil.initWeChatPay(RechargeActivity.this, "YOUR_WECHAT_APP_ID");
                if (TPayUtil.checkSupportWeChat(RechargeActivity.this)) {
                    // 获取微信支付数据
                    rechargeHandle(Utils.toInt(GlobalData.getInstance().getUserId()), amount, "0", "1");
                } else {
                    Utils.showToast(mContext, "请先安装微信！或选择其他支付方式！");
                }
                break;
        }

    }

    /**
     * 获取支付宝支付数据
     *
     * @param orderNum
     * @param subject
     * @param totalFee
     */
    private void getAliPayData(String orderNum, String subject, double totalFee) {
        startProgressDialog("加载中...");
        // Type "0" selects Alipay data, and the order subject is sent as both the subject and the
        // body.
        RequestManager.getPayInfo("0", orderNum, subject, subject, totalFee, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // An absent "orderInfo" becomes an empty string passed to the payment call, not a
                // thrown exception.
                JSONObject json = resultData.getJsonObject();
                // 支付
                TPayUtil.aliPay(mContext, json.optString("orderInfo",""), mHandler);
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

    /**
     * 获取微信支付数据
     *
     * @param orderNum
     * @param subject
     * @param totalFee
     */
    private void getWeChatPayData(String orderNum, String subject, double totalFee) {
        startProgressDialog("加载中...");
        RequestManager.getPayInfo("1", orderNum, subject, subject, totalFee, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // The whole response object is handed to TPayUtil.weChatPay; no result comes back
                // through mHandler on this path.
                JSONObject json = resultData.getJsonObject();
                // 支付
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

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1 is handled. true is returned for every message, so none of them falls
        // through to other handling.
        switch (msg.what) {
            case 1:
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.showToast(mContext,"支付成功");
                    // Picked up by paySuccess in this activity, which reloads the balance.
                    EventBus.getDefault().post(new PaySuccess());

                } else {
                    if(TextUtils.equals(resultStatus, "8000")){
                        Utils.showToast(mContext,"支付结果确认中");
                    }else{
                        Utils.showToast(mContext,"支付失败");
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 当前充值余额
     */
    private void getUserIncome() {
        startProgressDialog("加载中...");
        RequestManager.getUserIncome(Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject jsonObject = resultData.getJsonObject();
                // A missing "recharge" key gives NaN, which the format below prints as "￥NaN". A
                // value of 12.5 prints as "￥12.50".
                double recharge = jsonObject.optDouble("recharge");
                // 设置当前余额
                tv_current_balance.setText(String.format(Locale.CHINA, "￥%.2f", recharge));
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

    /**
     * @param userId
     * @param money  充值金额
     * @param role   车主0：用户 1:司机
     * @param type   类型0-支付宝，1-微信
     */
    private void rechargeHandle(int userId, double money, String role, final String type) {
        startProgressDialog("加载中...");

        // amount is an int and widens to the double money parameter; for example, 50 is sent as
        // 50.0.
        RequestManager.rechargeHandle(userId, money, role, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject jsonObject = resultData.getJsonObject();
                // A missing "totalFee" becomes 0. It is then passed on as a double to the pay-data
                // request.
                int totalFee = jsonObject.optInt("totalFee");
                String subject = jsonObject.optString("subject");
                String outTradeNo = jsonObject.optString("outTradeNo");

                // type is final so this callback can read it, and it picks which pay-data request
                // follows; any other value stops the chain here.
                if ("0".equals(type)) {
                    // 获取支付宝支付数据
                    getAliPayData(outTradeNo, subject, totalFee);
                } else if ("1".equals(type)) {
                    getWeChatPayData(outTradeNo, subject, totalFee);
                }

            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext,e);
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }
        });
    }

    /**
     * 支付成功
     *
     * @param paySuccess
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess) {
        Log.e("paySuccess", "paySuccess");
        // Reloads the balance after a payment posts PaySuccess, and opens the progress dialog
        // again while it loads.
        getUserIncome();
    }
}
