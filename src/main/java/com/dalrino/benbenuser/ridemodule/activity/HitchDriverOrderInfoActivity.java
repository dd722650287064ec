/*
 * Shows one order's details by downloading the full ride income list for the user id held in
 * GlobalData. It copies the entry whose orderId equals the intent's orderId into five TextViews.
 * The request is asynchronous, so the views are filled later, on the main thread. Until then, or
 * if no entry matches, they keep the layout's text.
 */
package com.dalrino.benbenuser.ridemodule.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.TimeUtils;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情 (car owner): a finished order's income, from the owner's ride income entries.
 */
public class HitchDriverOrderInfoActivity extends BaseActivity {

    @ViewID(id = R.id.tv_state)
    private TextView tv_state;
    @ViewID(id = R.id.tv_time)
    private TextView tv_time;//到达时间
    @ViewID(id = R.id.tv_start_location)
    private TextView tv_start_location;
    @ViewID(id = R.id.tv_end_location)
    private TextView tv_end_location;
    @ViewID(id = R.id.tv_money)
    private TextView tv_money;//本单收入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_route);
        initViews();
        init();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("订单详情", R.mipmap.back_btn, null);
        // A missing extra gives 0, so only an income entry whose orderId is 0 or absent would
        // match.
        final int orderId = getIntent().getIntExtra("orderId", 0);
        RequestManager.getRideIncome(Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData object) {
                JSONArray incomes = object.getJsonArray();
                for (int i = 0; i < incomes.length(); i++) {
                    JSONObject income = incomes.optJSONObject(i);
                    // The loop does not stop at a match, so if several entries share the orderId,
                    // the last one's values stay on screen.
                    if (income.optInt("orderId") == orderId) {
                        // The state text is fixed; it is not read from the entry.
                        tv_state.setText("已到达");
                        tv_time.setText(TimeUtils.getCurrentTimeMillisecond(income.optLong("addTime")));
                        tv_start_location.setText(income.optString("startaddress"));
                        tv_end_location.setText(income.optString("endaddress"));
                        // Two decimals with the CHINA locale: money 12.5 shows as 本单收入：12.50元, and
                        // a missing money becomes NaN.
                        tv_money.setText(String.format(Locale.CHINA, "本单收入：%.2f元", income.optDouble("money")));
                    }
                }
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                // e is either the server's message or one of HttpUtils' fixed texts, shown as is.
                Utils.showToast(mContext, e);
            }
        });
    }
}
