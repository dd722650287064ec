/*
 * Shows either the user's withdrawal records or their recharge records, switched by two tab
 * TextViews. Withdrawals load first, from init, and are parsed by Gson into WithdrawalRecord beans
 * for WithdrawlAdapter. Recharges are mapped by hand into time, amount and status strings for a
 * SimpleAdapter over item_withdrawal. Each tap starts a new request, and every answer sets a fresh
 * adapter on the single ListView. Whichever answer arrives last therefore decides what the list
 * shows.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.adapter.WithdrawlAdapter;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.bean.WithdrawalRecord;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.StringUtils;
import com.dalrino.benbenuser.util.TimeUtils;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值提现记录: the withdrawals (first) or, on the second tab, the recharges, in the same row layout.
 */
public class RechargeOrWithdrawalRecordActivity extends BaseActivity {

    @ViewID(id = R.id.tv_withdrawal)
    private TextView tv_withdrawal;
    @ViewID(id = R.id.tv_recharge)
    private TextView tv_recharge;
    @ViewID(id = R.id.listview)
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_or_withdrawal_record);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("充值提现记录", R.mipmap.back_btn, null);
        // The withdrawal tab is the one shown first.
        getWithdRecord();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_withdrawal.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_withdrawal:
                // Each tap fetches again; nothing is cached between the tabs.
                getWithdRecord();
                break;
            case R.id.tv_recharge:
                getRechargeRecord();
                break;
        }
    }

    private void getWithdRecord() {
        RequestManager.getWithdRecord(Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                List<WithdrawalRecord> records = new Gson().fromJson(resultData.getJsonArray().toString(),
                        new TypeToken<List<WithdrawalRecord>>() {
                        }.getType());
                // A new adapter for each answer replaces whatever the other tab had shown.
                listview.setAdapter(new WithdrawlAdapter(mApplication, mContext, records));
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    /**
     * A recharge row: time, "+ ￥" amount, and 已到账 once paid, else 待支付.
     */
    private void getRechargeRecord() {
        RequestManager.getRechargeRecord(Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONArray jsonArray = resultData.getJsonArray();
                List<Map<String, String>> rows = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject recharge = jsonArray.optJSONObject(i);
                    Map<String, String> row = new HashMap<>();
                    // addTime is read as milliseconds; a missing value reads as 0.
                    row.put("time", TimeUtils.getCurrentTimeMillisecond(recharge.optLong("addTime")));
                    // Recharges get the same plus sign and two-digit length as income rows.
                    row.put("amount", "+ ￥" + StringUtils.getValueWithLengthSuffix(recharge.optDouble("money"), 2));
                    // Only state 1 counts as arrived; any other value, or a missing state read as
                    // 0, shows 待支付.
                    row.put("statu", recharge.optInt("state") == 1 ? "已到账" : "待支付");
                    rows.add(row);
                }
                // statu is bound to tv_statu here, so this row fills the status view that the
                // income screen leaves untouched.
                listview.setAdapter(new SimpleAdapter(mContext, rows, R.layout.item_withdrawal,
                        new String[]{"time", "amount", "statu"}, new int[]{R.id.tv_time, R.id.tv_amount, R.id.tv_statu}));
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }
}
