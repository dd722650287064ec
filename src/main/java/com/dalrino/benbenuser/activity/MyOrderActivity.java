/*
 * Lists all of the user's orders through OrderAdpter. The adapter is built once in init over the
 * orders field. onResume refills that same list from getUserOrder and notifies the adapter, so the
 * ListView keeps one adapter across every reload.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.adapter.OrderAdpter;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.bean.Order;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的订单: the user's orders of every kind; each row's buttons act through OrderAdpter.
 */
public class MyOrderActivity extends BaseActivity {

    @ViewID(id = R.id.listview)
    private ListView listview;
    // The adapter holds this same list.
    private List<Order> orders = new ArrayList<>();
    private OrderAdpter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initViews();
        init();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("我的订单", R.mipmap.back_btn, null);
        // Built once; later loads change the list in place instead of making a new adapter, so
        // orders must stay this one instance.
        adapter = new OrderAdpter(mApplication, mContext, orders);
        listview.setAdapter(adapter);
    }

    /**
     * Reloaded on every resume, so states changed on the detail screens show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RequestManager.getUserOrder(Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // The JSON array is turned into text and parsed by Gson into Order beans; the
                // TypeToken subclass carries the generic element type.
                List<Order> list = new Gson().fromJson(resultData.getJsonArray().toString(), new TypeToken<List<Order>>() {
                }.getType());
                // Clearing and then adding keeps the instance the adapter holds; an empty answer
                // empties the screen.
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
}
