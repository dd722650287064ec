/*
 * Runs the taxi-calling map screen. The map's resting centre is reverse-geocoded into a pickup
 * point, a destination comes back from a search screen, and once both are set the call button
 * places an order over HTTP. While an order is open, EventBus events each redraw markers, labels
 * and the tab bar: waiting, accepted, driver positions, billing, payment and cancellation. A
 * server poll feeds the same handlers on resume and every 90 seconds, so the screen can be rebuilt
 * from server state after it was stopped. Shared state lives in fields: the pickup and destination
 * points, the order number, a seconds counter driven by a one-second Timer, and flags that gate
 * driver queries and the camera listener. Driver markers carry the driver id as their title while
 * start and end markers have none, and reductionUI returns everything to the idle state after an
 * order ends or is cancelled.
 */
package com.dalrino.benbenuser.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.cpiz.android.bubbleview.BubbleLinearLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.dalrino.benbenuser.eventbus.JumpTabSuccess;
import com.dalrino.benbenuser.netty.nettybean.ConnectSuccessful;
import com.dalrino.benbenuser.netty.nettybean.DismissCancelDialog;
import com.dalrino.benbenuser.netty.nettybean.DriverCancelOrder;
import com.dalrino.benbenuser.netty.nettybean.DriverGrabLocation;
import com.dalrino.benbenuser.netty.nettybean.DriverLocation;
import com.dalrino.benbenuser.netty.nettybean.DriverPositionListReq;
import com.dalrino.benbenuser.netty.nettybean.DriverPositionListRsp;
import com.dalrino.benbenuser.netty.nettybean.MessageEvent;
import com.dalrino.benbenuser.netty.nettybean.NoticeUserToPay;
import com.dalrino.benbenuser.netty.nettybean.RobOrderSuccessRsp;
import com.dalrino.benbenuser.netty.nettybean.StartBillingRsp;
import com.dalrino.benbenuser.netty.nettybean.WaitForTheReply;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.AnimationUtil;
import com.dalrino.benbenuser.util.GaodeLocationUtil;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.StringUtils;
import com.dalrino.benbenuser.util.TimeUtils;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own reverse-geocode listener, location source and camera listener. The camera
 * listener is attached after a location fix and detached once an order exists, so dragging the map
 * moves the pickup only while no order is open.
 */
public class TaxiFragment extends BaseFragment implements GeocodeSearch.OnGeocodeSearchListener,LocationSource,AMap.OnCameraChangeListener {

    @ViewID(id = R.id.map)
    MapView mMapView;
    @ViewID(id = R.id.ll_msg)
    BubbleLinearLayout ll_msg;
    @ViewID(id = R.id.ll_location)
    LinearLayout ll_location;
    @ViewID(id = R.id.iv_pin)
    ImageView iv_pin;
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
    private DriverHeadInfo driverHeadInfo;
    /**
     * Last coordinates returned by the search screen; only onActivityResult writes them.
     */
    private double latitude;
    private double longitude;
    private AMap map;
    private GeocodeSearch geocoderSearch;
    /**
     * Pickup point, set from the geocoded map centre or from the search screen. reductionUI keeps
     * it but clears endLatLng.
     */
    private LatLonPoint startLatLng;
    private LatLonPoint endLatLng;
    /**
     * adCode comes from the latest location fix or reverse geocode; callTaxi sends nothing while
     * it is empty.
     */
    private String address,adCode;
    /**
     * Set when a point comes from the search screen. isStartSelectAddress makes the next reverse
     * geocode keep the searched start text instead of the map-centre address. isEndSelectAddress
     * lets onActivityResult write the destination label once.
     */
    private boolean isStartSelectAddress =false,isEndSelectAddress=false;
    private String startLocation,endLocation;
    /**
     * Number of the open order. When it is null or empty, the repeat-call and cancel requests are
     * skipped.
     */
    private String orderNum;
    private UiSettings mUiSettings;
    /**
     * -1 means unknown, and callTaxi needs a userId other than -1. driverId is set when a driver
     * accepts or billing starts, and it becomes the title of the taxi marker drawn by the position
     * handlers.
     */
    private int userId = -1,driverId = -1;
    /**
     * Seconds the current order has waited. Each handler tick adds one; reductionUI resets it and
     * waitForTheReply(long) rebases it on server time.
     */
    int count =0;
    /**
     * Cached across onCreateView calls so that the views, map and listeners are set up only once.
     */
    private View rootView = null;
    /**
     * While true, getDriverPosition asks for nearby free drivers. It is cleared as soon as an
     * order is waiting, accepted or billing, and set again by reductionUI.
     */
    private boolean isGetDriverPosition = true;
    /**
     * While true, the next location fix attaches this fragment as camera listener. The order
     * handlers clear it, so a fix arriving later cannot re-enable map dragging.
     */
    private boolean isFirstLocation = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation only: inflate and bind the views, forward onCreate to the MapView before
        // init reads its map, then wire clicks and the map.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_taxi, container, false);
            initViews(rootView);
            mMapView.onCreate(savedInstanceState);
            initEvents(rootView);
            init(rootView);
        }
        // A cached view can still be attached to the container of an earlier creation. It is
        // detached so the framework can add it again, since Android refuses to add a view that
        // already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initEvents(View rootView) {
        super.initEvents(rootView);
        ib_location.setOnClickListener(this);
        tv_start_location.setOnClickListener(this);
        tv_end_location.setOnClickListener(this);
        btn_call.setOnClickListener(this);
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        map = mMapView.getMap();
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        mUiSettings = map.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        setUpMap();
        userId = Utils.toInt(GlobalData.getInstance().getUserId());
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.headportrait:
                startActivity(new Intent(getActivity(), DriverHomeActivity.class).putExtra("driverId",driverId).putExtra("role",4));
                startSlideRightInAnim();
                break;
            case R.id.tv_start_location:
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 100);
                startSlideRightInAnim();
                break;
            case R.id.tv_end_location:
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 101);
                startSlideRightInAnim();
                break;
            case R.id.ib_location:
                startLocation();
                break;
            case R.id.btn_call:
                // A null or empty stored user id counts as logged out.
                if (GlobalData.getInstance().getUserId() == null || "".equals(GlobalData.getInstance().getUserId())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 103);
                    startSlideRightInAnim();
                } else {
                    callTaxi();
                }
                break;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Code", requestCode+","+resultCode);
        // Code 999 comes back from the order detail screens that noticeUserToPay opens, and the
        // screen is then reset for a new order.
        if (requestCode == 999) {
            evaluationSuccess();
        }
        // Result code 102 carries the picked coordinates. Request 100 sets the start and 101 the
        // end.
        if (resultCode == 102 && data != null) {
            latitude = data.getDoubleExtra("latitude", 0.0);
            longitude = data.getDoubleExtra("longitude", 0.0);
            // A searched start moves the camera there. The camera-finish callback then geocodes
            // that spot, and isStartSelectAddress keeps the searched name in the label.
            if (requestCode == 100) {
                startLatLng = new LatLonPoint(latitude, longitude);
                startLocation = data.getStringExtra("location");
                isStartSelectAddress = true;
                animateMap(latitude,longitude);
            } else if (requestCode == 101) {
                endLatLng = new LatLonPoint(latitude, longitude);
                endLocation = data.getStringExtra("location");
                isEndSelectAddress = true;
            }
            // The end label is written only right after a destination pick, and the flag is
            // cleared here.
            if (!"".equals(endLocation)&& isEndSelectAddress){
                tv_end_location.setText(endLocation);
                isEndSelectAddress = false;
            }
           // Either pick can complete the pair, so the call button state is re-evaluated after
           // each one.
           confirmCall(startLatLng,endLatLng);
        } else if (resultCode == 104) {
            confirmCall(startLatLng,endLatLng);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        Log.e("TaxiOnStart","onStart");
        EventBus.getDefault().post(new JumpTabSuccess());
        // The poll timer first fires 90 s from now; the pull in onResume covers the immediate
        // refresh.
        startPullDataTimer();
        // A pickup without a destination means the user is still choosing, so nearby drivers are
        // refreshed.
        if (endLatLng == null && startLatLng!=null) {
            getDriverPosition(startLatLng);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Log.e("TaxiOnStart","onStop");
        stopPullDataTimer();
        // The waiting timer stops too; the pull in onResume restores it from the server's times.
        stopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        pullPageData();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * When both points are present, the call button shows and the tab bar switches to the
     * confirm-call state. If either point is missing, the button is hidden and the tab bar is left
     * as it is.
     */
    private void confirmCall(LatLonPoint startLatLng, LatLonPoint endLatLng) {
        btn_call.setVisibility(startLatLng!=null&&endLatLng!=null?View.VISIBLE:View.GONE);
        if (startLatLng!=null&&endLatLng!=null){
            EventBus.getDefault().post(new HiddenOrShowTabEvent(false,false,"确认呼叫",true,false));
        }
    }



    private void evaluationSuccess() {
        reductionUI();
    }

    /**
     * Returns to the idle pick-a-pickup state. It clears all markers, re-enables driver queries
     * and camera dragging, stops the waiting counter and clears the order data. startLatLng and
     * startLocation stay.
     */
    private void reductionUI() {
       EventBus.getDefault().post(new HiddenOrShowTabEvent(true,true,null,false,false));
        map.clear();
        isGetDriverPosition = true;
        isFirstLocation = true;
        // Messages already queued by the cancelled timer would still increment count and rewrite
        // tv_msg_1, so this drops them.
        handler.removeMessages(TIMING);
        stopTimer();
        startLocation();
        isFirstLocation = true;
        map.setOnCameraChangeListener(this);
        tv_msg_1.setText("从这里上车");
        tv_msg_2.setVisibility(View.GONE);
        driverHeadInfo.setVisibility(View.GONE);
        ll_location.setVisibility(View.VISIBLE);
        ll_location.setVisibility(View.VISIBLE);
        btn_call.setVisibility(View.GONE);
        ib_location.setVisibility(View.VISIBLE);
        // The destination and order are cleared but the pickup is kept, so choosing a new
        // destination alone brings the call button back.
        endLatLng = null;
        orderNum = null;
        count = 0;
        tv_end_location.setText("你要去哪儿");
        startBillingRsp = null;
        isToPay = false;
    }

    /**
     * Ticks start at once and repeat every second on a daemon timer thread. Each tick only sends
     * TIMING, so the counter and label change on the handler's thread. Callers keep timer null
     * beforehand, as waitForTheReply checks, because stopTimer can only cancel the timer held in
     * the field.
     */
    private void startTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
              handler.sendEmptyMessage(TIMING);
            }
        };
        timer = new Timer(true);
        timer.schedule(task, 0, 1000);//延时0ms，每隔1000ms执行一次run方法
    }

    /**
     * Poll period in milliseconds for pullPageData: 90 seconds.
     */
    private static final int TIME = 90000;
    /**
     * Message code for the one-second wait tick.
     */
    private static final int TIMING = 0;
    private Timer timer;
    private Timer pullDataTimer;

    /**
     * Created with no explicit looper, so it is bound to the looper of the thread that constructs
     * the fragment. TIMING messages posted from the timer thread are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMING:
                    count++;
                    // The test is equality, not greater-or-equal, so the no-driver dialog opens
                    // once per wait. With waitTime at 120000 ms it fires on the 120th tick, and
                    // the counter keeps running past that. A count restored above 120 never
                    // matches, which is why waitForTheReply(long) opens the dialog itself.
                    if (count == waitTime / 1000) {
                        noDriverReply();
                    }
                    // The label shows the elapsed wait, formatted by TimeUtils.secToTime, inside a
                    // red font tag that Html.fromHtml renders.
                    String time = "正为您寻找司机,等待 <font color='#EE4444'>" + TimeUtils.secToTime(count)+"</font>";
                    tv_msg_1.setText(Html.fromHtml(time));
                    break;
            }

        }
    };


    /**
     * Sends the order only when the area code, user id and both points are known; otherwise the
     * tap does nothing. On success the pickup is frozen, start and end markers are drawn, the
     * returned order number is stored and the wait counter starts ticking.
     */
    private void callTaxi() {
        // Read again because the user may have logged in since init.
        userId = Utils.toInt(GlobalData.getInstance().getUserId());
        if (!TextUtils.isEmpty(adCode) && userId != -1 && startLatLng!=null && endLatLng!=null){
            String phone = GlobalData.getInstance().getPhone();
            startProgressDialog("呼叫中...");
            RequestManager.callTaxi(userId,phone,startLocation,endLocation,startLatLng.getLongitude(),
                    startLatLng.getLatitude(),endLatLng.getLongitude(),endLatLng.getLatitude(),adCode,new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    // Detaching the camera listener freezes the pickup: later map moves no longer
                    // geocode or change startLatLng.
                    map.setOnCameraChangeListener(null);
                    addMarkOnMap(new LatLng(startLatLng.getLatitude(),startLatLng.getLongitude()), R.mipmap.location_start,null);
                    addMarkOnMap(new LatLng(endLatLng.getLatitude(),endLatLng.getLongitude()), R.mipmap.location_end,null);
                    JSONObject jsonObject = resultData.getJsonObject();
                    // optString yields an empty string when the key is missing, and cancel and
                    // repeat-call then send nothing.
                    orderNum = jsonObject.optString("ordernum");
                    startTimer();
                    ll_location.setVisibility(View.GONE);
                    btn_call.setVisibility(View.GONE);
                    ib_location.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new HiddenOrShowTabEvent(false,false,"等待应答",false,true));
               }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext,e);
                }
            });
        }
    }

    /**
     * Asks GaodeLocationUtil for a fix. Each success recentres the map, refreshes adCode, feeds
     * the map's location layer through mListener and shows the POI name as the start label. A
     * failure requests another fix at once.
     */
    private void startLocation()  {
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation aMapLocation) {
                animateMap(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                adCode = aMapLocation.getAdCode();
                // mListener is the one the map handed to activate.
                mListener.onLocationChanged(aMapLocation);
                // Camera moves start driving the pickup only once a position is known.
                if (isFirstLocation) {
                    map.setOnCameraChangeListener(TaxiFragment.this);
                    isFirstLocation = false;
                }
                tv_start_location.setText(aMapLocation.getPoiName());
            }
            @Override
            public void locationError() {
                startLocation();

            }
        });

    }
     /**
      * Animates to the point at zoom 15 right away and again when the map reports it has loaded,
      * so a call made before loading still lands there. It also installs itself as the map's
      * loaded listener.
      */
     private void animateMap(double latitude,double longitude){
         LatLng latLng = new LatLng(latitude, longitude);
         CameraPosition cameraPosition = new CameraPosition(latLng, 15, 0, 0);
         final CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cameraPosition);
         map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
             @Override
             public void onMapLoaded() {
                 map.animateCamera(cu);
             }
         });
         map.animateCamera(cu);
     }

    /**
     * The accuracy circle is made transparent and the custom dot is centred on the fix. The map
     * then takes positions from this fragment as LocationSource and follows them.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_point));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.anchor(0.5f,0.5f);
        myLocationStyle.strokeWidth(1f);
        map.setMyLocationStyle(myLocationStyle);
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);
        map.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
    }

    private LocationSource.OnLocationChangedListener mListener;
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Stores the listener that startLocation feeds, then triggers a fix.
        mListener = onLocationChangedListener;
        startLocation();
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        ll_msg.setVisibility(View.GONE);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        ll_msg.setVisibility(View.VISIBLE);
        LatLng target = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(target.latitude, target.longitude);
        AnimationUtil.beatingPoint(iv_pin);
        AnimationUtil.beatingPoint(ll_msg);
        getAddress(latLonPoint);
    }
    public void getAddress(final LatLonPoint latLonPoint) {
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100f, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        // Placeholder until onRegeocodeSearched replaces it.
        tv_start_location.setText("正在获取地址...");
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only successful results that have a formatted address are used; a failure leaves the
        // placeholder text in the label.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress r = regeocodeResult.getRegeocodeAddress();
                // The chosen point is the first area of interest's centre, else the first POI's
                // point, else the street-number point. The pickup therefore snaps to that place
                // rather than to the exact map centre. In the POI branch, the label is the POI's
                // string form.
                double lat = 0,lon = 0;
               if (r.getAois().size()>0){
                   address = r.getAois().get(0).getAoiName();
                   lat  = r.getAois().get(0).getAoiCenterPoint().getLatitude();
                   lon = r.getAois().get(0).getAoiCenterPoint().getLongitude();
               }else if (r.getPois().size()>0){
                   address ="" +r.getPois().get(0);
                   lat = r.getPois().get(0).getLatLonPoint().getLatitude();
                   lon = r.getPois().get(0).getLatLonPoint().getLongitude();
               }else {
                   address = r.getFormatAddress();
                   lat = r.getStreetNumber().getLatLonPoint().getLatitude();
                   lon = r.getStreetNumber().getLatLonPoint().getLongitude();
               }
                tv_start_location.setText(address);
                adCode = r.getAdCode();
                // A pick from the search screen wins: its name replaces the geocoded one and
                // startLatLng stays the searched point. The flag covers one geocode only.
                if (isStartSelectAddress) {
                    tv_start_location.setText(startLocation);
                    isStartSelectAddress = false;
                } else {
                    startLocation = address;
                    startLatLng = new LatLonPoint(lat,lon);
                    confirmCall(startLatLng,endLatLng);
                }
                // Runs on both branches, so each settled camera move refreshes the nearby drivers
                // around the pickup; once an order exists, getDriverPosition skips it.
                getDriverPosition(startLatLng);

            }
        }
    }


    /**
     * Builds a TAXI_UN_DRIVER request around the point, serialises it with Gson and posts it as a
     * MessageEvent. The matching DriverPositionListRsp event is handled by driverPosition. The
     * point must not be null.
     */
    private void getDriverPosition(LatLonPoint latLonPoint) {
        if (isGetDriverPosition) {
            DriverPositionListReq driverPositionListReq = new DriverPositionListReq();
            driverPositionListReq.setMethod("TAXI_UN_DRIVER");
            driverPositionListReq.setCode(0);
            driverPositionListReq.setMsg("SUCCESS");
            DriverPositionListReq.ConBean conBean = new DriverPositionListReq.ConBean();
            conBean.setLat(latLonPoint.getLatitude());
            conBean.setLon(latLonPoint.getLongitude());
            driverPositionListReq.setCon(conBean);
            Gson gson = new Gson();
            String send_value = gson.toJson(driverPositionListReq);
            Log.e("send_value--->", send_value);
            MessageEvent event = new MessageEvent();
            event.setMsg(send_value);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Runs on an EventBus background thread. Nearby drivers are asked for around the pickup, once
     * it is known.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void connectSuccessful(ConnectSuccessful connectSuccessful) {
        if (startLatLng != null){
            getDriverPosition(startLatLng);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverPosition(DriverPositionListRsp driverPositionListRsp) {
        List<DriverPositionListRsp.ConBean> con = driverPositionListRsp.getCon();
        List<Marker> mapScreenMarkers = map.getMapScreenMarkers();

        for (Marker marker : mapScreenMarkers) {
            String snippet = marker.getTitle();
            if (snippet !=null&&!"".equals(snippet)){
                marker.remove();
                marker.destroy();
            }
        }
       if (con!=null){
           tv_msg_1.setText("从这里出发");
           for (int i=0;i<con.size();i++){
               DriverPositionListRsp.ConBean bean = con.get(i);
               LatLng latLng = new LatLng(bean.getLat(),bean.getLon());
               // The driver id as title marks this as a driver marker for later removal.
               addMarkOnMap(latLng, R.mipmap.taxi, bean.getDriverId() + "");
           }
       }else {
           tv_msg_1.setText("附近暂无空闲司机，不能呼叫出租车");
       }
    }

    /**
     * Removes the untitled start and end markers, so that an order's pair drawn again replaces them.
     */
    private void removeStartEndMarkers() {
        for (Marker marker : map.getMapScreenMarkers()) {
            if (TextUtils.isEmpty(marker.getTitle())) {
                marker.remove();
                marker.destroy();
            }
        }
    }

    /**
     * A null driverId leaves the marker untitled. Every removal loop in this class keys on the
     * title, so start and end markers are added with null and taxis with a non-empty id.
     */
    private void addMarkOnMap(LatLng latLng,int imageId,String driverId) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(imageId));
        if (driverId != null){
            markerOptions.title(driverId);
        }
        map.addMarker(markerOptions);
    }


    /**
     * Order creation time from the server, in milliseconds, since its difference from currentTime
     * is compared with waitTime.
     */
    private long orderTime;
    /**
     * 120000 ms; the handler compares count with waitTime / 1000 = 120 seconds.
     */
    private long waitTime = 2 * 60 * 1000l;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void waitForTheReply(WaitForTheReply waitForTheReply) {
        isGetDriverPosition = false;
        isFirstLocation = false;
        map.setOnCameraChangeListener(null);
        orderTime = waitForTheReply.getOrdertime();
        orderNum = waitForTheReply.getOrdernum();
        removeStartEndMarkers();
        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getStartlat()),Double.parseDouble(waitForTheReply.getStartlon())), R.mipmap.location_start,null);
        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getEndlat()),Double.parseDouble(waitForTheReply.getEndlon())), R.mipmap.location_end,null);
        // Restoring the counter needs both timestamps and an order number. With a zero time, the
        // markers are still drawn but the counter is left alone.
        if (waitForTheReply.getCurrentTime() != 0 && waitTime!=0 && orderTime !=0 && !"".equals(orderNum)) {
            waitForTheReply(waitForTheReply.getCurrentTime());
        }
    }

    /**
     * Restores the waiting screen from server times. For example, an order placed 150000 ms before
     * currentTime is past the 120000 ms limit and opens the dialog at once, unless the running timer
     * has already opened it. The counter then resumes at 150 seconds instead of restarting at 0.
     */
    private void waitForTheReply(long currentTime) {
        long dTime = currentTime - orderTime;
        if (dTime > waitTime && timer == null) {
            noDriverReply();
        }
        count = (int) TimeUtils.getTimeSecInterval(orderTime, currentTime);
        // Skipped while a timer runs, so repeated polls only rebase count and never add a second
        // ticking timer.
        if (timer == null)
            startTimer();
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        ib_location.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false,false,"等待应答",false,true));
    }


    /**
     * "Yes" re-sends the order and lets the counter keep running past the limit, so the dialog
     * does not come back. "No" cancels the order.
     */
    private void noDriverReply() {
        final MessageDialog messageDialog = new MessageDialog("提示", "当前无空闲司机，是否继续等待？", null, "是", "否", false);
        messageDialog.show(getFragmentManager(), "MessageDialog");
        messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override
            public void confirmOnClick() {
                taxiRepeatCall();
                messageDialog.dismiss();
            }

            @Override
            public void cancelOnClick() {
                cancelOrderNetWork();
                messageDialog.dismiss();
            }
        });
    }

    private void taxiRepeatCall() {
        // The response body is ignored; only errors are shown.
        if (!TextUtils.isEmpty(orderNum))
            RequestManager.repeatCallTaxi(orderNum, new HttpUtils.ResultCallback<ResultData>() {

                @Override
                public void onResponse(ResultData resultData) {

                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext,e);
                }
            });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goBackEvent(GoBackEvent goBackEvent){
        ll_location.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        btn_call.setVisibility(View.GONE);
        endLatLng = null;
        tv_end_location.setText("你要去哪儿");
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancleOrderEvent(CancelOrderEvent cancelOrderEvent) {
        cancelOrderNetWork();
    }
    private void cancelOrderNetWork() {
        // Without an order number nothing is sent and no progress dialog appears. On success the
        // screen resets, and the tab event repeats the one reductionUI already posts.
        if (!TextUtils.isEmpty(orderNum)) {
            startProgressDialog("取消中...");
            RequestManager.cancelTaxi(0, orderNum, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    Utils.showToast(mContext,resultData.getMessage());
                    stopTimer();
                    reductionUI();
                    EventBus.getDefault().post(new HiddenOrShowTabEvent(true,true,null,false,false));
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext,e);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverCancelOrder(DriverCancelOrder driverCancelOrder) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverLocation(DriverLocation driverLocation) {
        stopTimer();
        List<Marker> mapScreenMarkers = map.getMapScreenMarkers();
        for (Marker marker : mapScreenMarkers) {
            String driverId = marker.getTitle();
            if (!"".equals(driverId) && driverId != null) {
                marker.remove();
                marker.destroy();
            }
        }

        String msg_1 = "距离终点<font color='#EE4444'>" + driverLocation.getDistance()/1000 + "</font> 公里";
        String msg_2 = "预计行驶<font color='#EE4444'>" + driverLocation.getDuration()/60 + "</font> 分钟";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        tv_msg_2.setText(Html.fromHtml(msg_2));
        // Outside the loop, driverId is the field again, so the marker title is the accepted
        // driver's id, or "-1" before one is known.
        addMarkOnMap(new LatLng(Double.parseDouble(driverLocation.getDlat()),Double.parseDouble(driverLocation.getDlon())), R.mipmap.taxi,driverId+"");
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverGrabLocation(DriverGrabLocation driverGrabLocation) {
        stopTimer();
        List<Marker> mapScreenMarkers = map.getMapScreenMarkers();
        for (Marker marker : mapScreenMarkers) {
            String drvierId = marker.getTitle();
            if (!"".equals(drvierId) && drvierId != null) {
                marker.remove();
                marker.destroy();
            }
        }
        if (startLatLng !=null){
            LatLng latLng1 = new LatLng(startLatLng.getLatitude(), startLatLng.getLongitude());
            LatLng latLng2 = new LatLng(driverGrabLocation.getLat(), driverGrabLocation.getLon());
            double distance = AMapUtils.calculateLineDistance(latLng1, latLng2) / 1000;
            String msg_1 = "距离您<font color='#EE4444'>" + StringUtils.getStringValueWithLengthSuffix(distance, 2) + "</font> 公里";
            tv_msg_1.setText(Html.fromHtml(msg_1));
        }

        addMarkOnMap(new LatLng(driverGrabLocation.getLat(), driverGrabLocation.getLon()), R.mipmap.taxi,driverId+"");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void robOrderSuccess(RobOrderSuccessRsp robOrderSuccessRsp) {
        EventBus.getDefault().post(new DismissCancelDialog());
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false,false,"等待司机到达",false,false));
        isGetDriverPosition = false;
        isFirstLocation = false;
        driverId = robOrderSuccessRsp.getCon().getDriverId();
        stopTimer();
        map.setOnCameraChangeListener(null);
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        tv_msg_1.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        driverHeadInfo.setVisibility(View.VISIBLE);
        driverHeadInfo.changeNotice("司机正在赶往预约地点");
        driverHeadInfo.robOrderSuccessChangeUI(robOrderSuccessRsp);
        String msg_1 = "距离您<font color='#EE4444'>" + robOrderSuccessRsp.getCon().getDistance() + "</font> 公里";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        double startlat = robOrderSuccessRsp.getCon().getStartlat();
        double startlon = robOrderSuccessRsp.getCon().getStartlon();
        double endlat = robOrderSuccessRsp.getCon().getEndlat();
        double endlon = robOrderSuccessRsp.getCon().getEndlon();
        removeStartEndMarkers();
        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.location_start,null);
        addMarkOnMap(new LatLng(endlat, endlon), R.mipmap.location_end,null);
        // Every driver marker except the accepted driver's is removed now, and again when the map
        // reports loaded.
        AMap.OnMapLoadedListener removeOtherDrivers = new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                List<Marker> mapScreenMarkers = map.getMapScreenMarkers();
                    for (Marker marker : mapScreenMarkers) {
                        String snippet = marker.getTitle();
                        if (snippet !=null&& !"".equals(snippet)){
                            Log.e("getDriverId",robOrderSuccessRsp.getCon().getDriverId()+"");
                            Log.e("driverId",snippet+"");
                           // Driver titles are compared as strings with the accepted driver's id.
                           if (!snippet.equals(robOrderSuccessRsp.getCon().getDriverId()+"")){
                               marker.remove();
                               marker.destroy();
                           }
                        }
                }
            }
        };
        map.setOnMapLoadedListener(removeOtherDrivers);
        removeOtherDrivers.onMapLoaded();
    }

    /**
     * Keeps timer null whenever no tick timer runs; waitForTheReply depends on that null check.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Last billing data. Whether it is set decides which payment screen noticeUserToPay opens, and
     * reductionUI clears it.
     */
    private StartBillingRsp startBillingRsp;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startBilling(StartBillingRsp startBillingRsp) {
        stopTimer();
        this.startBillingRsp = startBillingRsp;
        isGetDriverPosition = false;
        isFirstLocation = false;
        driverId = startBillingRsp.getCon().getDriverId();
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false,false,"正在为您服务",false,false));
        map.setOnCameraChangeListener(null);
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        tv_msg_1.setVisibility(View.VISIBLE);
        tv_msg_2.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);

        driverHeadInfo.setVisibility(View.VISIBLE);
        driverHeadInfo.changeNotice("司机正在送您到达目的地");

        driverHeadInfo.startBillingChangeUI(startBillingRsp);

        String msg_1 = "距离终点 <font color='#EE4444'>" + startBillingRsp.getCon().getDur()/1000 + "</font> 公里";
        String msg_2 = "预计行驶 <font color='#EE4444'>" + startBillingRsp.getCon().getTime()/60 + "</font> 分钟";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        tv_msg_2.setText(Html.fromHtml(msg_2));
        double startlat = startBillingRsp.getCon().getStartlat();
        double startlon = startBillingRsp.getCon().getStartlon();
        double endlat = startBillingRsp.getCon().getEndlat();
        double endlon = startBillingRsp.getCon().getEndlon();
        removeStartEndMarkers();
        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.location_start,null);
        addMarkOnMap(new LatLng(endlat, endlon), R.mipmap.location_end,null);
    }
    /**
     * Set once a payment screen opens so that state 5 from a later poll does not open it again;
     * reductionUI clears it.
     */
    boolean isToPay = false;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeUserToPay(NoticeUserToPay noticeUserToPay) {
        stopTimer();
        if (startBillingRsp != null) {
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            bundle.putSerializable("startBillingRsp", startBillingRsp);
            intent.putExtras(bundle).putExtra("orderType", "6");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        } else {
            Intent intent = new Intent(mContext, OrderDetailExceptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            intent.putExtras(bundle).putExtra("orderType", "6");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        }
        isToPay = true;
    }


    /**
     * The TimerTask runs pullPageData on the timer's own thread, first 90 s after onStart and then
     * every 90 s until onStop.
     */
    private void startPullDataTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                pullPageData();
            }
        };
        pullDataTimer = new Timer(true);
        pullDataTimer.schedule(task, TIME, TIME);//延时90s，每隔90s执行一次run方法

    }

    private void stopPullDataTimer() {
        if (pullDataTimer != null) {
            pullDataTimer.cancel();
            pullDataTimer = null;
        }
    }

    /**
     * Asks the server for the user's current order state and replays it through the same handlers
     * the push events use. State 0 goes to waitForTheReply, 1 and 2 to robOrderSuccess, 3 and 4 to
     * startBilling, and 5 to noticeUserToPay. A missing state or any other value changes nothing.
     */
    private void pullPageData() {
        String userId = GlobalData.getInstance().getUserId();
        // Users with a null or empty id are not polled.
        if (!"".equals(userId) && userId !=null)
            RequestManager.pullPageData(Utils.toInt(userId), 0, new HttpUtils.ResultCallback<ResultData>() {

                @Override
                public void onResponse(ResultData resultData) {
                   JSONObject jsonObject = resultData.getJsonObject();
                    if (jsonObject.has("state")){
                        int state = jsonObject.optInt("state");
                        switch (state){
                            case 0:
                                // The whole JSON object is parsed into the event or its ConBean,
                                // so the polled fields must carry the same names as the pushed
                                // messages.
                                WaitForTheReply waitForTheReply = new Gson().fromJson(jsonObject.toString(), new TypeToken<WaitForTheReply>() {}.getType());
                                waitForTheReply(waitForTheReply);
                                break;
                            case 1:
                            case 2:
                                RobOrderSuccessRsp robOrderSuccessRsp = new RobOrderSuccessRsp();
                                RobOrderSuccessRsp.ConBean robOrderSuccessconBean = new Gson().fromJson(jsonObject.toString(), new TypeToken<RobOrderSuccessRsp.ConBean>() {}.getType());
                                robOrderSuccessRsp.setCon(robOrderSuccessconBean);
                                robOrderSuccess(robOrderSuccessRsp);
                                break;
                            case 3:
                            case 4:
                                StartBillingRsp startBillingRsp = new StartBillingRsp();
                                StartBillingRsp.ConBean startconBean = new Gson().fromJson(jsonObject.toString(), new TypeToken<StartBillingRsp.ConBean>() {}.getType());
                                startBillingRsp.setCon(startconBean);
                                startBilling(startBillingRsp);
                                break;
                            case 5:
                                // isToPay keeps later polls that still report state 5 from opening
                                // the payment screen again.
                                if (!isToPay) {
                                    NoticeUserToPay noticeUserToPay = new NoticeUserToPay();
                                    NoticeUserToPay.ConBean payBean = new Gson().fromJson(jsonObject.toString(), new TypeToken<NoticeUserToPay.ConBean>() {}.getType());
                                    noticeUserToPay.setCon(payBean);
                                    noticeUserToPay(noticeUserToPay);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext,e);
                }
            });
    }
}
