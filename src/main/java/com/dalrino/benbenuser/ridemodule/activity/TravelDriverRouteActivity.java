/*
 * Loads one taken order and its passenger by the id in the Intent, then fills the screen from the
 * returned JSON object. The order's state decides whether the cancel and arrive buttons are
 * visible. Both buttons share one callback in onClick. An arrive flag, captured before the
 * request, decides whether success also opens HitchDriverOrderInfoActivity with the order id and
 * type 1. Either way a successful request closes this screen, while an error only shows a toast.
 */
package com.dalrino.benbenuser.ridemodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 行程详情 (car owner): a taken order with its passenger. 到达终点 ends it and shows the income;
 * 取消订单 gives it back to the passengers' open orders while the trip has not started.
 */
public class TravelDriverRouteActivity extends BaseActivity {

    /**
     * Labels indexed by states 0 to 3, with index 0 empty. State 8 and states of 4 or more are
     * mapped separately in onResponse.
     */
    private static final String[] STATES = {"", "待出行", "出行中", "已到达"};

    @ViewID(id = R.id.tv_state)
    private TextView tv_state;
    @ViewID(id = R.id.tv_time)
    private TextView tv_time;
    @ViewID(id = R.id.tv_start_location)
    private TextView tv_start_location;
    @ViewID(id = R.id.tv_end_location)
    private TextView tv_end_location;
    @ViewID(id = R.id.tv_money)
    private TextView tv_money;
    @ViewID(id = R.id.tv_person)
    private TextView tv_person;//乘客
    @ViewID(id = R.id.tv_arrive)
    private TextView tv_arrive;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;//取消订单

    /**
     * Order id from the Intent, or 0 when missing; both requests use it.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_route);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("行程详情", R.mipmap.back_btn, "取消订单");
        id = getIntent().getIntExtra("id", 0);
        RequestManager.getUserAndOrder(id, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData object) {
                JSONObject order = object.getJsonObject();
                int state = order.optInt("state");
                // For example, state 2 gives 出行中, 8 gives 已取消 and 5 gives 已完成.
                tv_state.setText(state == 8 ? "已取消" : state < STATES.length ? STATES[state] : "已完成");
                tv_time.setText(order.optString("traveltime"));
                tv_start_location.setText(order.optString("startaddress"));
                tv_end_location.setText(order.optString("endaddress"));
                // Locale.CHINA fixes the decimal point. For example, 35.5 shows as 车费：35.50元.
                tv_money.setText(String.format(Locale.CHINA, "车费：%.2f元", order.optDouble("orderMoney")));
                tv_person.setText(String.format(Locale.CHINA, "乘客：%s  %s  %d人", order.optString("nickname"),
                        order.optString("phone"), order.optInt("peopCount")));
                // Cancel shows only in state 1 (待出行), and arrive in states 1 or 2. From 已到达 on,
                // both are hidden.
                right_btn.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
                tv_arrive.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // Sends the arrive view's clicks to this activity's onClick, which tells them apart by
        // view id.
        tv_arrive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Computed before the callback is built so the anonymous class can read it; it must be
        // final to be captured.
        final boolean arrive = v.getId() == R.id.tv_arrive;
        HttpUtils.ResultCallback<ResultData> callback = new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData object) {
                Utils.showToast(mContext, object.getMessage());
                if (arrive) {
                    // Opens the order info screen with this order's id and type 1 before this
                    // screen closes.
                    startActivity(new Intent(mContext, HitchDriverOrderInfoActivity.class)
                            .putExtra("orderId", id).putExtra("type", 1));
                }
                // Runs for both actions. When arriving, it runs after the info screen has been
                // started.
                finishWithAnim();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        };
        // For clicks on any other view, the callback is built but no request is sent.
        if (arrive) {
            RequestManager.arrive(id, callback);
        } else if (v.getId() == R.id.right_btn) {
            RequestManager.driverCancelOrder(id, callback);
        }
    }
}
