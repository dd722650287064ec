/*
 * Runs one order from the map screen to payment, leaving the order type and the four server
 * requests to subclasses. The pickup comes from the location fix, then from reverse geocoding the
 * map centre after each camera move. The destination comes back from a search screen, and once
 * adCode, a pickup and a destination are set, the price is asked and the call button shows. A call
 * starts a one-second tick, and EventBus pushes then carry the screen through driver found, driver
 * position, billing and pay. reductionUI returns everything to the start.
 */
package com.dalrino.benbenuser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.cpiz.android.bubbleview.BubbleLinearLayout;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.activity.DriverHomeActivity;
import com.dalrino.benbenuser.activity.LoginActivity;
import com.dalrino.benbenuser.activity.OrderDetailActivity;
import com.dalrino.benbenuser.activity.OrderDetailExceptionActivity;
import com.dalrino.benbenuser.activity.SearchActivity;
import com.dalrino.benbenuser.base.BaseFragment;
import com.dalrino.benbenuser.custom.DriverHeadInfo;
import com.dalrino.benbenuser.dialog.MessageDialog;
import com.dalrino.benbenuser.eventbus.CancelOrderEvent;
import com.dalrino.benbenuser.eventbus.GoBackEvent;
import com.dalrino.benbenuser.eventbus.HiddenOrShowTabEvent;
import com.dalrino.benbenuser.netty.nettybean.DismissCancelDialog;
import com.dalrino.benbenuser.netty.nettybean.DriverCancelOrder;
import com.dalrino.benbenuser.netty.nettybean.DriverGrabLocation;
import com.dalrino.benbenuser.netty.nettybean.DriverLocation;
import com.dalrino.benbenuser.netty.nettybean.NoticeUserToPay;
import com.dalrino.benbenuser.netty.nettybean.RobOrderSuccessRsp;
import com.dalrino.benbenuser.netty.nettybean.StartBillingRsp;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GaodeLocationUtil;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.StringUtils;
import com.dalrino.benbenuser.util.TimeUtils;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The order screen of the 快车, 代驾 and 洗车 tabs: the pickup from the location and the map's
 * centre, the destination, a price, the call, the wait with its cancel in the title bar, and the
 * order's pushes up to the pay screen. The subclasses give the order type and the endpoints.
 */
public abstract class OrderTabFragment extends BaseFragment implements GeocodeSearch.OnGeocodeSearchListener,
        LocationSource, AMap.OnCameraChangeListener {

    @ViewID(id = R.id.map)
    MapView mMapView;
    @ViewID(id = R.id.ll_msg)
    BubbleLinearLayout ll_msg;
    @ViewID(id = R.id.ll_location)
    LinearLayout ll_location;
    @ViewID(id = R.id.ib_location)
    ImageButton ib_location;
    @ViewID(id = R.id.tv_start_location)
    TextView tv_start_location;
    @ViewID(id = R.id.tv_end_location)
    TextView tv_end_location;
    @ViewID(id = R.id.btn_call)
    Button btn_call;
    @ViewID(id = R.id.tv_msg_1)
    TextView tv_msg_1;
    @ViewID(id = R.id.tv_msg_2)
    TextView tv_msg_2;
    @ViewID(id = R.id.driverHeadInfo)
    DriverHeadInfo driverHeadInfo;

    /** 0 快车, 3 代驾, 4 洗车, as OrderAdpter and the order detail screens read it. */
    private final int orderType;
    /**
     * callText labels the call button; endText is the destination placeholder, put back whenever
     * the destination is cleared.
     */
    private final String callText, endText;
    /**
     * Kept across view creations, so the map and its state survive a tab switch.
     */
    private View rootView = null;
    private AMap map;
    private GeocodeSearch geocoderSearch;
    /**
     * Handed over by the map in activate; each fix is passed on so the map draws the user's
     * position.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * isFirstLocation holds off camera geocoding until a fix has come. isStartSelectAddress lets
     * one geocode answer pass without replacing a pickup chosen in search.
     */
    private boolean isFirstLocation = true, isStartSelectAddress = false;
    protected LatLonPoint startLatLng, endLatLng;
    /** The destination's name; for 洗车, the wash chosen. Set means the price can be asked. */
    protected String startLocation, endLocation;
    /**
     * adCode is the district code from the latest fix or geocode and is required for a price;
     * orderNum is set by a call and cleared by reductionUI.
     */
    protected String adCode, orderNum;
    /**
     * waitTime is in milliseconds and count is the seconds waited so far; driverId comes with the
     * driver-found push.
     */
    private long waitTime;
    private int count, driverId;
    /**
     * Kept from the billing push so the pay push can choose the detail screen; null until then and
     * after a reset.
     */
    private StartBillingRsp startBillingRsp;
    /**
     * tick is posted on this handler and removed from it on reset, on driver found and on destroy.
     */
    private final Handler handler = new Handler();

    protected OrderTabFragment(int orderType, String callText, String endText) {
        this.orderType = orderType;
        this.callText = callText;
        this.endText = endText;
    }

    /** Answers orderMoney. */
    protected abstract void calcPrice(HttpUtils.ResultCallback<ResultData> callback);

    /** Answers ordernum and waitTime (ms). */
    protected abstract void callOrder(HttpUtils.ResultCallback<ResultData> callback);

    /**
     * Asks the server to keep looking for a driver for orderNum.
     */
    protected abstract void repeatCall(HttpUtils.ResultCallback<ResultData> callback);

    /**
     * Cancels orderNum; only a successful answer resets the screen.
     */
    protected abstract void cancelOrder(HttpUtils.ResultCallback<ResultData> callback);

    /** Opens the destination search; 洗车 chooses its wash instead. */
    protected void chooseEnd() {
        startActivityForResult(new Intent(getActivity(), SearchActivity.class), 101);
        startSlideRightInAnim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; a tab switch back reuses the view, which must leave its old parent first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_taxi, container, false);
            initViews(rootView);
            // The MapView gets onCreate only once, together with the view that holds it.
            mMapView.onCreate(savedInstanceState);
            initEvents(rootView);
            init(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initEvents(View view) {
        super.initEvents(view);
        ib_location.setOnClickListener(this);
        tv_start_location.setOnClickListener(this);
        tv_end_location.setOnClickListener(this);
        btn_call.setOnClickListener(this);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        btn_call.setText(callText);
        tv_end_location.setText(endText);
        map = mMapView.getMap();
        // Same zoom level that animateMap uses.
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        // The map asks activate for fixes once its location source is enabled.
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so pushes that arrive while the fragment is
        // stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tick so it no longer reposts itself after the fragment is gone.
        handler.removeCallbacks(tick);
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.headportrait:
                // The driver page's role as the order detail screens map it: 快车 1, 代驾 2, others 3.
                startActivity(new Intent(getActivity(), DriverHomeActivity.class).putExtra("driverId", driverId)
                        .putExtra("role", orderType == 0 ? 1 : orderType == 3 ? 2 : 3));
                startSlideRightInAnim();
                break;
            case R.id.tv_start_location:
                // Request codes: 100 is the pickup, 101 the destination in chooseEnd, 103 login
                // and 999 the order detail screen; onActivityResult tells them apart.
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 100);
                startSlideRightInAnim();
                break;
            case R.id.tv_end_location:
                chooseEnd();
                break;
            case R.id.ib_location:
                startLocation();
                break;
            case R.id.btn_call:
                // Null and empty ids both count as logged out. After login the call is not made by
                // itself; the user presses the button again.
                if (GlobalData.getInstance().getUserId() == null || "".equals(GlobalData.getInstance().getUserId())) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 103);
                    startSlideRightInAnim();
                } else {
                    call();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the order detail screen: whatever it answers, the screen starts anew.
        if (requestCode == 999) {
            reductionUI();
        }
        // 102 is the search screens' answer carrying a point, and missing coordinates read as 0.
        // Example: a destination picked in search sets endLatLng and endLocation, and calcPrice
        // then runs if adCode and a pickup are known.
        if (resultCode == 102 && data != null) {
            LatLonPoint point = new LatLonPoint(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
            if (requestCode == 100) {
                startLatLng = point;
                startLocation = data.getStringExtra("location");
                // The camera move below geocodes the point; the flag keeps the searched name once.
                isStartSelectAddress = true;
                animateMap(point.getLatitude(), point.getLongitude());
            } else if (requestCode == 101) {
                endLatLng = point;
                endLocation = data.getStringExtra("location");
                tv_end_location.setText(endLocation);
            }
            calcPrice();
        } else if (resultCode == 104) {
            calcPrice();
        }
    }

    private void startLocation() {
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation aMapLocation) {
                animateMap(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The fix's adCode lets a price be asked before any geocode has returned.
                adCode = aMapLocation.getAdCode();
                mListener.onLocationChanged(aMapLocation);
                // Map moves geocode the pickup only from the first fix on.
                if (isFirstLocation) {
                    map.setOnCameraChangeListener(OrderTabFragment.this);
                    isFirstLocation = false;
                }
                // The fix's POI name shows at once; a geocode after the camera stops may replace
                // it.
                tv_start_location.setText(aMapLocation.getPoiName());
            }

            @Override
            public void locationError() {
                // A failed fix asks again at once, with no delay and no count.
                startLocation();
            }
        });
    }

    private void animateMap(double latitude, double longitude) {
        // Zoom 15 with no tilt and no bearing.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 15, 0, 0)));
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        startLocation();
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The bubble is hidden while the map moves and shown again when it stops.
        ll_msg.setVisibility(View.GONE);
    }

    /** The pin stays at the centre; the place there becomes the pickup. */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        ll_msg.setVisibility(View.VISIBLE);
        LatLng target = cameraPosition.target;
        // Searches within 100 m of the centre, in AMAP coordinates; the answer arrives in
        // onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(target.latitude, target.longitude),
                100f, GeocodeSearch.AMAP));
        // This text stays if the search fails, because a failed answer changes nothing.
        tv_start_location.setText("正在获取地址...");
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

    /** The pickup snaps to the nearest place found, else stays at the centre with the address. */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            return;
        }
        RegeocodeAddress r = regeocodeResult.getRegeocodeAddress();
        // adCode is updated on every successful answer, even when the pickup is kept.
        adCode = r.getAdCode();
        // The flag is cleared here, so only the answer after the search-driven move keeps the
        // searched pickup; later moves geocode as usual.
        if (isStartSelectAddress) {
            isStartSelectAddress = false;
        } else if (r.getPois().size() > 0) {
            startLocation = r.getPois().get(0).getTitle();
            startLatLng = r.getPois().get(0).getLatLonPoint();
        } else {
            startLocation = r.getFormatAddress();
            startLatLng = r.getStreetNumber().getLatLonPoint();
        }
        // Asks the price again with the new pickup; calcPrice returns at once while no destination
        // is set.
        tv_start_location.setText(startLocation);
        calcPrice();
    }

    /** With a pickup and a destination, the price: the call button and the title bar's × appear. */
    protected void calcPrice() {
        // endLatLng is not checked, so a subclass that sets only endLocation can still get a
        // price.
        if (adCode == null || startLatLng == null || endLocation == null) {
            return;
        }
        startProgressDialog("加载中...");
        calcPrice(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // Posted on every price answer, so the title bar is set again after each change of
                // pickup or destination.
                EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "确认呼叫", true, false));
                // A missing orderMoney reads as NaN.
                double price = resultData.getJsonObject().optDouble("orderMoney");
                tv_msg_2.setText(Html.fromHtml("预估费用<font color='#EE4444'>"
                        + StringUtils.getStringValueWithLengthSuffix(price, 2) + "</font>元"));
                tv_msg_2.setVisibility(View.VISIBLE);
                btn_call.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    private void call() {
        startProgressDialog("呼叫中...");
        callOrder(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject jsonObject = resultData.getJsonObject();
                // Missing keys read as an empty string and as 0.
                orderNum = jsonObject.optString("ordernum");
                waitTime = jsonObject.optLong("waitTime");
                // The pickup no longer follows the map while the order waits.
                map.setOnCameraChangeListener(null);
                // The start and end markers get no title, so driverMarker leaves them in place.
                addMarkOnMap(startLatLng.getLatitude(), startLatLng.getLongitude(), R.mipmap.location_start, null);
                // A tab that sets no destination point gets only the start marker.
                if (endLatLng != null) {
                    addMarkOnMap(endLatLng.getLatitude(), endLatLng.getLongitude(), R.mipmap.location_end, null);
                }
                ll_location.setVisibility(View.GONE);
                btn_call.setVisibility(View.GONE);
                tv_msg_2.setVisibility(View.GONE);
                // count restarts before the first tick, which runs at once and shows one second.
                count = 0;
                handler.post(tick);
                // Title 等待应答, with only the right title button shown.
                EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待应答", false, true));
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    /** Counts the wait each second; at the order's wait time it asks whether to go on waiting. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            count++;
            // The equality fires once: waitTime 60000 prompts at the 60th second, and never again
            // as count keeps rising. A waitTime under 1000 ms gives 0, which count, starting at 1,
            // never equals.
            if (count == waitTime / 1000) {
                noDriverReply();
            }
            tv_msg_1.setText(Html.fromHtml("正为您寻找司机,等待 <font color='#EE4444'>" + TimeUtils.secToTime(count) + "</font>"));
            // Reposts itself every second until reductionUI, robOrderSuccess or onDestroy removes
            // it.
            handler.postDelayed(this, 1000);
        }
    };

    /** Yes calls again while the wait goes on counting; no cancels the order. */
    private void noDriverReply() {
        // mustConfirm is false, so back or an outside touch closes the dialog with neither choice
        // made and the wait goes on.
        final MessageDialog messageDialog = new MessageDialog("提示", "当前无空闲司机，是否继续等待？", null, "是", "否", false);
        messageDialog.show(getChildFragmentManager(), "MessageDialog");
        messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override
            public void confirmOnClick() {
                repeatCall(new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                    }

                    @Override
                    public void onError(Call call, String e) {
                        super.onError(call, e);
                        Utils.showToast(mContext, e);
                    }
                });
                messageDialog.dismiss();
            }

            @Override
            public void cancelOnClick() {
                // Passes null, which the handler never reads.
                cancleOrderEvent(null);
                messageDialog.dismiss();
            }
        });
    }

    /** The title bar's ×: back to choosing the destination. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goBackEvent(GoBackEvent goBackEvent) {
        // Clears only the destination and the price; the pickup, the map and any order stay as
        // they are.
        btn_call.setVisibility(View.GONE);
        tv_msg_2.setVisibility(View.GONE);
        endLatLng = null;
        endLocation = null;
        tv_end_location.setText(endText);
    }

    /** The title bar's cancel, confirmed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancleOrderEvent(CancelOrderEvent cancelOrderEvent) {
        startProgressDialog("取消中...");
        // Works on whatever orderNum holds; the screen resets only on a successful answer.
        cancelOrder(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                Utils.showToast(mContext, resultData.getMessage());
                reductionUI();
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void robOrderSuccess(RobOrderSuccessRsp robOrderSuccessRsp) {
        EventBus.getDefault().post(new DismissCancelDialog());
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "等待司机到达", false, false));
        // The found driver ends the wait: the tick stops and the count text gives way to the
        // driver's distance.
        handler.removeCallbacks(tick);
        // Kept for the driver page and as the title of the driver's marker.
        driverId = robOrderSuccessRsp.getCon().getDriverId();
        driverHeadInfo.setVisibility(View.VISIBLE);
        driverHeadInfo.changeNotice("司机正在赶往预约地点");
        driverHeadInfo.robOrderSuccessChangeUI(robOrderSuccessRsp);
        tv_msg_1.setText(Html.fromHtml("距离您<font color='#EE4444'>" + robOrderSuccessRsp.getCon().getDistance() + "</font> 公里"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverGrabLocation(DriverGrabLocation driverGrabLocation) {
        driverMarker(driverGrabLocation.getLat(), driverGrabLocation.getLon());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverLocation(DriverLocation driverLocation) {
        // These coordinates arrive as strings and are parsed here.
        driverMarker(Double.parseDouble(driverLocation.getDlat()), Double.parseDouble(driverLocation.getDlon()));
    }

    /** The one driver marker, titled with the driver's id, moves to the reported point. */
    private void driverMarker(double lat, double lon) {
        // getMapScreenMarkers lists the markers on screen, and the titled ones among them are the
        // driver marker.
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getTitle() != null) {
                marker.remove();
            }
        }
        addMarkOnMap(lat, lon, R.mipmap.taxi, driverId + "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startBilling(StartBillingRsp startBillingRsp) {
        // Saved for noticeUserToPay, which passes it on and picks the screen by whether it is set.
        this.startBillingRsp = startBillingRsp;
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "正在为您服务", false, false));
        driverHeadInfo.setVisibility(View.VISIBLE);
        driverHeadInfo.changeNotice("服务进行中");
        driverHeadInfo.startBillingChangeUI(startBillingRsp);
        tv_msg_1.setText("服务进行中");
    }

    /** The pay screen; without the billing push (missed), the screen for an order known only by its fees. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeUserToPay(NoticeUserToPay noticeUserToPay) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("noticeUserToPay", noticeUserToPay);
        bundle.putSerializable("startBillingRsp", startBillingRsp);
        // Request code 999: any answer from the detail screen resets this one in onActivityResult.
        startActivityForResult(new Intent(mContext, startBillingRsp != null ? OrderDetailActivity.class
                : OrderDetailExceptionActivity.class).putExtras(bundle), 999);
        startSlideRightInAnim();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverCancelOrder(DriverCancelOrder driverCancelOrder) {
        // With no cancel text only 确定 shows; mustConfirm is false, so closing the dialog by back
        // skips the reset.
        final MessageDialog message = new MessageDialog("提示", "司机已取消订单", null, "确定", null, false);
        message.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override
            public void confirmOnClick() {
                reductionUI();
                message.dismiss();
            }

            @Override
            public void cancelOnClick() {
                message.dismiss();
            }
        });
        message.show(getChildFragmentManager(), "MessageDialog");
    }

    /** Back to the start: tabs shown, no order, the pickup located anew. */
    private void reductionUI() {
        // Shows the title and the tabs again, with no title text.
        EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));
        handler.removeCallbacks(tick);
        // Removes every marker: start, end and driver alike.
        map.clear();
        orderNum = null;
        startBillingRsp = null;
        endLatLng = null;
        endLocation = null;
        tv_end_location.setText(endText);
        tv_msg_1.setText("从这里上车");
        tv_msg_2.setVisibility(View.GONE);
        driverHeadInfo.setVisibility(View.GONE);
        ll_location.setVisibility(View.VISIBLE);
        btn_call.setVisibility(View.GONE);
        // The pickup follows the map again. startLocation moves the camera to a fresh fix, and the
        // geocode at the end of that move sets the pickup.
        map.setOnCameraChangeListener(this);
        startLocation();
    }

    /** A title marks a driver's marker; start and end markers have none. */
    private void addMarkOnMap(double lat, double lon, int imageId, String title) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(lat, lon));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(imageId));
        if (title != null) {
            markerOptions.title(title);
        }
        map.addMarker(markerOptions);
    }
}
