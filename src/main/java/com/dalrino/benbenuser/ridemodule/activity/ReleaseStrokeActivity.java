/*
 * Lets the signed-in account publish a trip: a passenger posts a ride order with a server-quoted
 * fare, a driver posts a route with seats offered, chosen by a boolean extra. The start defaults
 * to the device location; start and end can be picked through SearchActivity or swapped, and each
 * pick or swap asks the server for a fresh fare quote in calcPrice. The quote is kept in three
 * money fields that sendOrder needs before it will post. Confirming checks time, count and both
 * places, then posts and opens the matching trip screen with the id the server returns.
 */
package com.dalrino.benbenuser.ridemodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.activity.SearchActivity;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.dialog.SelectDateDlalog;
import com.dalrino.benbenuser.dialog.SelectNumberDialog;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.AtyContainer;
import com.dalrino.benbenuser.util.GaodeLocationUtil;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.StringUtils;
import com.dalrino.benbenuser.util.TimeUtils;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 发布行程
 */
public class ReleaseStrokeActivity extends BaseActivity {

    @ViewID(id = R.id.select_clock)
    private TextView select_clock;//选择时钟
    @ViewID(id = R.id.select_personnel)
    private TextView select_personnel;//选择人员
    @ViewID(id = R.id.confirm_release)
    private TextView confirm_release;//确认发布
    @ViewID(id = R.id.from_place)
    private TextView from_place;//起点
    @ViewID(id = R.id.end_place)
    private TextView end_place;//终点
    @ViewID(id = R.id.tv_price)
    private TextView tv_price;//行程车费
    @ViewID(id = R.id.tv_vouchers)
    private TextView tv_vouchers;//券已抵扣
    @ViewID(id = R.id.reversion)
    private ImageView reversion;//反转

    /**
     * Departure time in milliseconds; 0 means none picked yet and blocks confirm.
     */
    private long time = 0;
    /**
     * Passengers or seats chosen in the number dialog; 0 blocks confirm.
     */
    private int peopCount = 0, userId;
    private boolean isIdentity;//true-司机 false-用户
    /**
     * -1.0 marks a missing fare quote; calcPrice fills all three and its error path sets them
     * back, and sendOrder posts only when none is -1.0.
     */
    private double deducMoney = -1.0, payMoney = -1.0, orderMoney = -1.0;
    /**
     * Null until set by the location fix or a search result, and once set never null again;
     * calcPrice skips while either is null.
     */
    private LatLonPoint startLatLng, endLatLng;
    /**
     * Each area code comes with its chosen point and swaps along with it; calcPrice and sendOrder
     * return without a request when startAdCode is empty. timeStr is the label from the date
     * dialog, passed on only by the driver path.
     */
    private String startAdCode, endAdCode, timeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_stroke);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("发布行程", R.mipmap.back_btn, null);
        userId = Utils.toInt(GlobalData.getInstance().getUserId());
        isIdentity = getIntent().getBooleanExtra("isIdentity", false);

        if (isIdentity) {
            // For a driver the count means seats offered, not riders.
            select_personnel.setHint("可提供座位数？");
        }

        AtyContainer.getInstance().addActivity(this);
        startLocation();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        select_clock.setOnClickListener(this);
        select_personnel.setOnClickListener(this);
        confirm_release.setOnClickListener(this);
        from_place.setOnClickListener(this);
        end_place.setOnClickListener(this);
        reversion.setOnClickListener(this);
    }

    //获取当前位置
    private void startLocation() {
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation aMapLocation) {
                // No fare is requested here. calcPrice runs only after a search result or a swap.
                // A start already picked or swapped in is kept.
                if (startLatLng != null) {
                    return;
                }
                // The area code from the fix is what lets calcPrice and sendOrder go ahead later.
                startAdCode = aMapLocation.getAdCode();
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                startLatLng = new LatLonPoint(latitude, longitude);
                from_place.setText(aMapLocation.getPoiName());
            }

            @Override
            public void locationError() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.select_clock://选择时钟
                SelectDateDlalog selectDateDlalog = new SelectDateDlalog();
                selectDateDlalog.show(getSupportFragmentManager(), "SelectDateDlalog");
                // The listener is set right after show; dateStr becomes the millisecond time sent
                // to the server, and msg is the shown label, kept as timeStr.
                selectDateDlalog.setOnDateSelectedListener(new SelectDateDlalog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(String dateStr, String msg) {
                        select_clock.setText(msg);
                        timeStr = msg;
                        time = TimeUtils.parseTimeMillisecond(dateStr);
                    }
                });
                break;
            case R.id.select_personnel://选择人员
                SelectNumberDialog selectNumberDialog = new SelectNumberDialog();
                selectNumberDialog.show(getSupportFragmentManager(), "SelectNumberDialog");
                selectNumberDialog.setOnNunberSelectedListener(new SelectNumberDialog.OnNunberSelectedListener() {
                    @Override
                    public void onNunberSelected(int value) {
                        // Shows the number with the 人 suffix, so 3 gives 3人.
                        select_personnel.setText(String.format(Locale.CHINA, "%d人", value));
                        peopCount = value;
                    }
                });
                break;
            case R.id.from_place://起点地址
                // Request code 100 marks the start; the pick comes back in onActivityResult.
                startActivityForResult(new Intent(this, SearchActivity.class), 100);
                break;
            case R.id.end_place://终点地址
                // Request code 101 marks the end.
                startActivityForResult(new Intent(this, SearchActivity.class), 101);
                break;
            case R.id.reversion://反转
                String fromPlace = from_place.getText().toString();
                String endPlace = end_place.getText().toString();
                // The swap guard checks the shown labels, not the coordinates.
                if (TextUtils.isEmpty(fromPlace)) {
                    Utils.showToast(mContext, "请选择起点");
                    return;
                }

                if (TextUtils.isEmpty(endPlace)) {
                    Utils.showToast(mContext, "请选择终点");
                    return;
                }
                // Points, area codes and labels are swapped together so each label keeps its own
                // coordinates and code, then the fare is quoted again for the reversed direction.
                LatLonPoint latLonPoint = startLatLng;
                String addCode = startAdCode;

                startLatLng = endLatLng;
                endLatLng = latLonPoint;

                startAdCode = endAdCode;
                endAdCode = addCode;

                from_place.setText(endPlace);
                end_place.setText(fromPlace);

                calcPrice();
                break;
            case R.id.confirm_release://确认发布
                // Checks run in this order, and the first one that fails shows its toast and
                // stops; both places are checked by label only.
                if (time == 0) {
                    Utils.showToast(mContext, "请选择出发时间");
                    return;
                }

                if (peopCount == 0) {
                    Utils.showToast(mContext, "请选择人数");
                    return;
                }

                if (TextUtils.isEmpty(from_place.getText().toString())) {
                    Utils.showToast(mContext, "请选择起点");
                    return;
                }

                if (TextUtils.isEmpty(end_place.getText().toString())) {
                    Utils.showToast(mContext, "请选择终点");
                    return;
                }

                // The driver route needs no fare; the passenger order goes through sendOrder,
                // which also needs a quote.
                if (isIdentity) {
                    saveProvidePath();
                } else {
                    sendOrder();
                }
                break;
        }
    }

    /**
     * 计算订单价格
     */
    private void calcPrice() {
        // Drivers get no quote, so their money fields stay at -1.0.
        if (isIdentity)
            return;
        if (startLatLng == null || endLatLng == null)
            return;
        // Points are sent longitude first, so latitude 30.5 and longitude 114.3 give 114.3,30.5.
        String startLocation = startLatLng.getLongitude() + "," + startLatLng.getLatitude();
        String endLocation = endLatLng.getLongitude() + "," + endLatLng.getLatitude();

        if (TextUtils.isEmpty(startAdCode))
            return;
        startProgressDialog("加载中...");
        RequestManager.countMoneyFreeRide(userId, startLocation, endLocation, startAdCode, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData object) {
                // payMoney is shown as the fare and deducMoney as the voucher deduction, both to
                // two decimals; orderMoney is only stored for sendOrder.
                JSONObject jsonObject = object.getJsonObject();
                deducMoney = jsonObject.optDouble("deducMoney");
                payMoney = jsonObject.optDouble("payMoney");
                orderMoney = jsonObject.optDouble("orderMoney");
                String price = String.format(Locale.CHINA, "行程车费：%.2f元", payMoney);
                String deduc = String.format(Locale.CHINA, "券已抵扣：%.2f元", deducMoney);
                // Indices 5 and length minus 1 fall just after the five-character label and just
                // before the trailing 元, so for payMoney 12.5 the text 行程车费：12.50元 has 11
                // characters and 5 to 10 covers 12.50.
                tv_price.setText(StringUtils.getSpannableString(mContext, price, 5, price.length() - 1, R.color.color_txt_e4));
                tv_vouchers.setText(deduc);
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                // Clearing the quote makes sendOrder refuse to post until a later quote succeeds.
                deducMoney = -1.0;
                payMoney = -1.0;
                orderMoney = -1.0;
                tv_price.setText("");
                tv_vouchers.setText("");
                Utils.showToast(mContext, e);
            }
        });
    }

    /**
     * 发布行程
     */
    private void sendOrder() {
        // Without a quote or a start area code this returns with no toast and no request.
        if (deducMoney == -1.0 || payMoney == -1.0 || orderMoney == -1.0)
            return;
        if (TextUtils.isEmpty(startAdCode))
            return;
        startProgressDialog("加载中...");
        // Same longitude-first format as calcPrice; both points are set whenever a quote exists,
        // since calcPrice needs both before it asks.
        String startLocation = startLatLng.getLongitude() + "," + startLatLng.getLatitude();
        String endLocation = endLatLng.getLongitude() + "," + endLatLng.getLatitude();
        String startAddress = from_place.getText().toString();
        String endAddress = end_place.getText().toString();
        // The quoted total, deduction and amount to pay are posted as they stand, along with time,
        // count and the start area code.
        RequestManager.saveRideOrder(userId, time, startLocation, endLocation, startAddress, endAddress, orderMoney, deducMoney, payMoney, peopCount, startAdCode, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData object) {
                // The new order's id opens TravelRouteActivity with type 0, the same screen and
                // type the pending list uses for a passenger order in state 0.
                int id = object.getJsonObject().optInt("id");
                startActivity(new Intent(mContext, TravelRouteActivity.class)
                        .putExtra("id", id).putExtra("type", 0));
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
     * 保存司机提供的行程
     */
    private void saveProvidePath() {
        // Unlike sendOrder, no fare or area code is needed here, and the points are read as they
        // stand.
        startProgressDialog("加载中...");
        String startLocation = startLatLng.getLongitude() + "," + startLatLng.getLatitude();
        String endLocation = endLatLng.getLongitude() + "," + endLatLng.getLatitude();
        String startAddress = from_place.getText().toString();
        String endAddress = end_place.getText().toString();
        RequestManager.saveProvidePath(userId, time, startLocation, endLocation, startAddress, endAddress, peopCount, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData object) {
                // The returned priId and the time label open OnTheWayActivity with the same extras
                // the pending list passes for a driver order in state 0.
                int priId = object.getJsonObject().optInt("priId");

                // Labels are read again when the reply arrives, not when the request was sent.
                String startAd = from_place.getText().toString();
                String endAd = end_place.getText().toString();

                startActivity(new Intent(mContext, OnTheWayActivity.class)
                        .putExtra("priId", priId).putExtra("timeStr", timeStr)
                        .putExtra("startAdd", startAd).putExtra("endAdd", endAd));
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results returned with code 102 are used; a missing latitude or longitude defaults
        // to 0.
        if (resultCode == 102) {
            if (data == null)
                return;
            double latitude = data.getDoubleExtra("latitude", 0);
            double longitude = data.getDoubleExtra("longitude", 0);
            if (requestCode == 100) {
                startLatLng = new LatLonPoint(latitude, longitude);
                // An empty location name keeps the old label, but the point and area code are
                // still replaced.
                if (!TextUtils.isEmpty(data.getStringExtra("location"))) {
                    from_place.setText(data.getStringExtra("location"));
                }
                startAdCode = data.getStringExtra("adCode");
            } else if (requestCode == 101) {
                endLatLng = new LatLonPoint(latitude, longitude);
                if (!TextUtils.isEmpty(data.getStringExtra("location"))) {
                    end_place.setText(data.getStringExtra("location"));
                }
                endAdCode = data.getStringExtra("adCode");
            }
            // Runs after either pick, so the quote follows the latest points; it returns early
            // while the other point or the start area code is missing.
            calcPrice();
        }
    }

}
