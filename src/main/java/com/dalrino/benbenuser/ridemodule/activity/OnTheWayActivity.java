/*
 * Shows one of the car owner's published routes and lists the passengers' open orders along it.
 * The route's details come from the Intent extras, and the orders are fetched from the server by
 * the route's priId. onCreate runs initViews, init and initEvents in that order, so the @ViewID
 * fields are bound before init writes to them and attaches the list. Tapping an order sends
 * takeInOrder for this route and that order, then reloads the list. The title bar's right button
 * withdraws the route and closes the screen on success. The orders list is shared by the adapter
 * and both callbacks, and it is refilled in place.
 */
package com.dalrino.benbenuser.ridemodule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.base.BaseObjectAdapter;
import com.dalrino.benbenuser.bean.HitchPendingOrder;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.ridemodule.adapter.HitchPendingOrderAdapter;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的行程 (car owner): a published route and the passengers' open orders along it; clicking one
 * takes it. 撤销行程 withdraws the route.
 */
public class OnTheWayActivity extends BaseActivity {

    @ViewID(id = R.id.tv_time)
    private TextView tv_time;
    @ViewID(id = R.id.tv_start_location)
    private TextView tv_start_location;
    @ViewID(id = R.id.tv_end_location)
    private TextView tv_end_location;
    @ViewID(id = R.id.lv_order)
    private ListView lv_order;

    /**
     * Route id from the Intent, or 0 when the extra is missing. It is sent with every request this
     * screen makes.
     */
    private int priId;
    /**
     * Handed to the adapter once and never reassigned. The callbacks clear and refill this same
     * list, so the adapter's reference stays valid.
     */
    private List<HitchPendingOrder> orders = new ArrayList<>();
    private BaseObjectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_the_way);
        // Must run before init, because init writes to the bound TextViews and the ListView.
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("我的行程", R.mipmap.back_btn, "撤销行程");
        priId = getIntent().getIntExtra("priId", 0);
        tv_time.setText(getIntent().getStringExtra("timeStr"));
        tv_start_location.setText(getIntent().getStringExtra("startAdd"));
        tv_end_location.setText(getIntent().getStringExtra("endAdd"));
        // The short constructor gives the passenger-facing state labels.
        adapter = new HitchPendingOrderAdapter(mApplication, mContext, orders);
        lv_order.setAdapter(adapter);
        // First load of the orders; the list stays empty until the response arrives.
        driverOrderList();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position can index orders directly because the adapter is backed by this same
                // list.
                RequestManager.takeInOrder(priId, orders.get(position).getId(), new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData object) {
                        Utils.showToast(mContext, object.getMessage());
                        // Reloads so the list shows what the server now reports after the order
                        // was taken.
                        driverOrderList();
                    }

                    @Override
                    public void onError(Call call, String e) {
                        super.onError(call, e);
                        Utils.showToast(mContext, e);
                    }
                });
            }
        });
    }

    //沿途乘客的待接订单
    private void driverOrderList() {
        RequestManager.driverOrderList(priId, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData object) {
                // Gson parses the response's JSON array into beans. The TypeToken keeps the
                // element type, which a plain List.class would lose.
                List<HitchPendingOrder> list = new Gson().fromJson(object.getJsonArray().toString(),
                        new TypeToken<List<HitchPendingOrder>>() {
                        }.getType());
                // Clearing and then adding, rather than assigning a new list, is what lets the
                // adapter bound in init see the new rows.
                orders.clear();
                orders.addAll(list);
                adapter.notifyDataSetChanged();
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
        // Only the title bar's right button (撤销行程) acts here; other clicks stop at BaseActivity's
        // handling.
        if (v.getId() == R.id.right_btn) {
            RequestManager.updateProvidePathState(priId, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData object) {
                    Utils.showToast(mContext, object.getMessage());
                    // Closes only on success; on error the screen stays open and a toast is shown.
                    finishWithAnim();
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
