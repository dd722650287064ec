/*
 * Shows the signed-in account's pending ride orders, either as the driver or as the passenger
 * depending on the boolean extra read in init, which picks both the row adapter and the request
 * used. Orders arrive ten per page into one list that the adapter also holds, so each reply edits
 * that list in place and then notifies the adapter. Pull to refresh, onResume and load more all go
 * through getData, with the page number shared in currentPage, and a reply is applied only if that
 * number has not moved since its request. Tapping a row opens a follow-up screen chosen by role
 * and the order's state.
 */
package com.dalrino.benbenuser.ridemodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.activity.OrderDetail2Activity;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.base.BaseObjectAdapter;
import com.dalrino.benbenuser.bean.HitchPendingOrder;
import com.dalrino.benbenuser.custom.XListView;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.ridemodule.adapter.HitchDriverPendingOrderAdapter;
import com.dalrino.benbenuser.ridemodule.adapter.HitchPendingOrderAdapter;
import com.dalrino.benbenuser.util.AtyContainer;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待处理订单
 */
public class PendingOrderActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private boolean isIdentity;//true-司机 false-用户
    /**
     * Parsed once in init from the globally stored user id and sent with every list request.
     */
    private int userId;
    /**
     * The same list instance is handed to whichever adapter init creates, so it must be changed in
     * place (clear and add) rather than replaced, or the adapter would keep showing the old rows.
     */
    private List<HitchPendingOrder> orders = new ArrayList<>();
    private BaseObjectAdapter adapter;
    @ViewID(id = R.id.listview)
    private XListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_order);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("待处理订单", R.mipmap.back_btn, null);
        // A missing extra falls back to false, the passenger view.
        isIdentity = getIntent().getBooleanExtra("isIdentity", false);
        userId = Utils.toInt(GlobalData.getInstance().getUserId());

        // The role picks the row adapter; both adapters are backed by orders.
        if (isIdentity) {
            adapter = new HitchDriverPendingOrderAdapter(mApplication, mContext, orders);
            listview.setAdapter(adapter);
        } else {
            adapter = new HitchPendingOrderAdapter(mApplication, mContext, orders);
            listview.setAdapter(adapter);
        }

        // Turns on loading more at the list end; with this activity as listener, pulling down
        // calls onRefresh and reaching the end calls onLoadMore.
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
        AtyContainer.getInstance().addActivity(this);
        // Fetches the current page. onResume runs right after onCreate as well and fetches again
        // from page 1, and only that reply is kept.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentPage = 1;
        getData();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions run one ahead of orders indexes, so position 1 maps to the first
                // order.
                HitchPendingOrder order = orders.get(position - 1);
                int state = order.getState();
                // Driver rows: state 0 opens OnTheWayActivity with the same extras
                // ReleaseStrokeActivity passes after saving a route, states 1 and 2 open the
                // driver route screen with the state as type, state 3 opens the driver order info;
                // any other state does nothing.
                if (isIdentity) {
                    if (state == 0) {
                        startActivity(new Intent(mContext, OnTheWayActivity.class)
                                .putExtra("priId", order.getId()).putExtra("timeStr", order.getTraveltime())
                                .putExtra("startAdd", order.getStartaddress()).putExtra("endAdd", order.getEndaddress()));
                    } else if (state == 1 || state == 2) {
                        startActivity(new Intent(mContext, TravelDriverRouteActivity.class)
                                .putExtra("id", order.getId()).putExtra("type", state)
                                .putExtra("priId", order.getId()));
                    } else if (state == 3) {
                        startActivity(new Intent(mContext, HitchDriverOrderInfoActivity.class)
                                .putExtra("orderId", order.getId()).putExtra("type", 1));
                    }
                } else {
                    // Passenger rows: states 0 to 2 open TravelRouteActivity with the state as
                    // type, as ReleaseStrokeActivity does with type 0 for a new order; state 3
                    // opens the order detail; any other state does nothing.
                    if (state == 0 || state == 1 || state == 2) {
                        startActivity(new Intent(mContext, TravelRouteActivity.class)
                                .putExtra("id", order.getId()).putExtra("type", state));
                    } else if (state == 3) {
                        startActivity(new Intent(mContext, OrderDetail2Activity.class)
                                .putExtra("orderId", order.getId()).putExtra("orderType", "1"));
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes the next reply clear the list, and any reply still pending
        // for a later page is then dropped by the page check.
        currentPage = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page number goes up before the request. A failed page rolls it back in onError; an
        // empty one does not.
        currentPage++;
        getData();
    }

    //获取数据
    private void getData() {
        // Both branches handle replies the same way; only the request differs.
        if (isIdentity) {
            rideOrderListForDriver();
        } else {
            rideOrderListForUser();
        }
    }

    //司机待处理的行程订单
    private void rideOrderListForDriver() {
        // Captured so the reply can be matched against currentPage when it arrives; the page size
        // is fixed at 10.
        final int page = currentPage;
        RequestManager.rideOrderListForDriver(userId, currentPage, 10, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData object) {
                // The reply to a page asked for before the current one (init's page 0, or a page
                // before a refresh) is left out, so that it cannot empty or add to the list.
                if (page != currentPage) {
                    return;
                }
                JSONArray jsonArray = object.getJsonArray();
                JSONObject jsonObject;
                // Page 1 replaces the list, also when it brings no rows.
                if (currentPage == 1) {
                    orders.clear();
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // A null entry becomes an empty object, so Gson still yields an order with
                        // default fields and the row count matches the reply.
                        jsonObject = jsonArray.optJSONObject(j) == null ? new JSONObject() : jsonArray.optJSONObject(j);
                        HitchPendingOrder item = new Gson().fromJson(jsonObject.toString(), new TypeToken<HitchPendingOrder>() {
                        }.getType());
                        orders.add(item);
                    }
                } else if (currentPage != 1) {
                    listview.stopLoadMore();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResult() {
                super.onResult();
                listview.LoadComplete();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
                // Page 1 is never rolled back, so a failed refresh stays on page 1; a failed load
                // of page 3 returns currentPage to 2.
                if (currentPage > 1) {
                    currentPage--;
                }
            }
        });
    }

    //用户待处理的行程订单
    private void rideOrderListForUser() {
        // Mirrors the driver request with the passenger endpoint; the page check, page-1 clear,
        // empty-page and rollback rules are the same.
        final int page = currentPage;
        RequestManager.rideOrderListForUser(userId, currentPage, 10, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData object) {
                if (page != currentPage) {
                    return;
                }
                JSONArray jsonArray = object.getJsonArray();
                JSONObject jsonObject;
                if (currentPage == 1) {
                    orders.clear();
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        jsonObject = jsonArray.optJSONObject(j) == null ? new JSONObject() : jsonArray.optJSONObject(j);
                        HitchPendingOrder item = new Gson().fromJson(jsonObject.toString(), new TypeToken<HitchPendingOrder>() {
                        }.getType());
                        orders.add(item);
                    }
                } else if (currentPage != 1) {
                    listview.stopLoadMore();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResult() {
                super.onResult();
                listview.LoadComplete();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
                if (currentPage > 1) {
                    currentPage--;
                }
            }
        });
    }

}
