/*
 * Shows a passenger's hitch order. getDriverAndOrder fetches it by the Intent's id and fills in
 * the state, time, route, people count with fare and coupon deduction, and the car owner's details
 * once they are present. The title bar's right button cancels the order. On success it reloads the
 * same data rather than closing, so the screen then shows the new state and hides the button.
 * onCreate calls initViews and init but not initEvents.
 */
package com.dalrino.benbenuser.ridemodule.activity;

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
 * 行程详情 (passenger): the order's state, time, route and fare, the car owner once one took it, and
 * 取消行程 while the trip has not started.
 */
public class TravelRouteActivity extends BaseActivity {

    /**
     * Indexed by order states 0 to 3. State 8 and anything above 3 are mapped in onResponse.
     */
    private static final String[] STATES = {"等待车主接单", "车主已接单，待出行", "出行中", "已到达，待支付"};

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
    private TextView tv_person;//车主
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;//取消行程

    /**
     * Order id from the Intent, or 0 when missing; both the load and the cancel send it.
     */
    private int id;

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
        setDefaultTitleTxt("行程详情", R.mipmap.back_btn, "取消行程");
        id = getIntent().getIntExtra("id", 0);
        getDriverAndOrder();
    }

    /**
     * Called when the screen opens and again after a cancel, so the view follows the server after
     * each change.
     */
    private void getDriverAndOrder() {
        RequestManager.getDriverAndOrder(id, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData object) {
                JSONObject order = object.getJsonObject();
                int state = order.optInt("state");
                // For example, state 0 gives 等待车主接单, 8 gives 已取消 and 4 gives 已完成.
                tv_state.setText(state == 8 ? "已取消" : state < STATES.length ? STATES[state] : "已完成");
                tv_time.setText(order.optString("traveltime"));
                tv_start_location.setText(order.optString("startaddress"));
                tv_end_location.setText(order.optString("endaddress"));
                // For example, 2 people with payMoney 30 and deducMoney 5 show as 2人
                // 车费：30.00元（券已抵扣5.00元）.
                tv_money.setText(String.format(Locale.CHINA, "%d人  车费：%.2f元（券已抵扣%.2f元）",
                        order.optInt("peopCount"), order.optDouble("payMoney"), order.optDouble("deducMoney")));
                // The car owner line is filled only when the response has a driverName key;
                // otherwise it is set blank.
                tv_person.setText(order.has("driverName") ? "车主：" + order.optString("driverName") + "  "
                        + order.optString("driverPhone") + "  " + order.optString("carNumber") : "");
                // Cancel is offered while waiting (0) or taken but not started (1). State 8 or
                // anything from 2 up hides it.
                right_btn.setVisibility(state <= 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.right_btn) {
            RequestManager.hitchCancelOrder(id, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData object) {
                    Utils.showToast(mContext, object.getMessage());
                    // Reloads rather than closing, so the new state appears and the button hides
                    // according to it.
                    getDriverAndOrder();
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }
            });
        }
    }
}
