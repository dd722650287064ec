/*
 * Runs a ride-booking map screen through one order's life. The rider sets a pickup by dragging the
 * map, which reverse-geocodes the centre, or by picking a place in SearchActivity, sets a
 * destination the same way, and picks one of three car classes. Each change fetches nearby drivers
 * over the EventBus and a price quote over HTTP, and btn_call places the order. After that,
 * EventBus subscribers and the 90-second pullPageData poll drive the same handlers through
 * waiting, accepted, billing and payment. Shared fields such as startLatLng, endLatLng, carcataId,
 * adCode, orderNum and isGetDriverPosition link these steps, and reductionUI resets them for the
 * next order.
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
 * 专车首页界面
 */
public class SpecialCarFragment extends BaseFragment implements LocationSource, AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Gets onCreate, onResume, onPause, onSaveInstanceState and onDestroy forwarded from this
     * fragment's own lifecycle methods below, each in the matching callback.
     */
    @ViewID(id = R.id.map)
    private MapView mMapView;

    /**
     * The three car-class buttons. A click puts the selected drawable on one of them and the
     * normal drawable on the other two; goBackEvent and reductionUI put all three back to normal.
     */
    @ViewID(id = R.id.iv_comfortable_car)
    private ImageView iv_comfortable_car;
    @ViewID(id = R.id.iv_business_car)
    private ImageView iv_business_car;
    @ViewID(id = R.id.iv_luxury_car)
    private ImageView iv_luxury_car;
    /**
     * Centre pin over the map; after each camera move it is animated together with the bubble.
     */
    @ViewID(id = R.id.iv_pin)
    private ImageView iv_pin;

    /**
     * Shows the pickup text. The location fix, the geocode placeholder, the geocode result and a
     * searched pickup all write to it, in the order those callbacks arrive.
     */
    @ViewID(id = R.id.tv_start_location)
    private TextView tv_start_location;
    /**
     * Bubble text reused for each state: the waiting timer, the nearby-driver message and the
     * driver's distance.
     */
    @ViewID(id = R.id.tv_msg_1)
    private TextView tv_msg_1;
    @ViewID(id = R.id.tv_msg_2)
    private TextView tv_msg_2;
    @ViewID(id = R.id.tv_end_location)
    private TextView tv_end_location;
    @ViewID(id = R.id.tv_generation_cost)
    private TextView tv_generation_cost;
    @ViewID(id = R.id.tv_vouchers_cost)
    private TextView tv_vouchers_cost;

    @ViewID(id = R.id.ib_location)
    private ImageButton ib_location;
    @ViewID(id = R.id.btn_call)
    private Button btn_call;

    /**
     * Hidden while the camera moves and shown again when it stops, so the bubble never shows a
     * stale address mid-drag.
     */
    @ViewID(id = R.id.ll_msg)
    private BubbleLinearLayout ll_msg;
    @ViewID(id = R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewID(id = R.id.ll_location)
    private LinearLayout ll_location;
    @ViewID(id = R.id.ll_price)
    private LinearLayout ll_price;

    /**
     * Shown once a driver has accepted or billing has begun; only reductionUI hides it again.
     */
    @ViewID(id = R.id.driverHeadInfo)
    private DriverHeadInfo driverHeadInfo;

    /**
     * Cached across onCreateView calls, so the inflated views and the map keep their state when
     * the fragment's view is rebuilt.
     */
    private View rootView = null;

    /**
     * Taken from mMapView in init. Every method that touches markers or the camera relies on init
     * having run first.
     */
    private AMap map;
    private UiSettings mUiSettings;
    /**
     * Set by activate; each fix from startLocation is passed to it so AMap can draw the
     * my-location dot.
     */
    private OnLocationChangedListener mListener;
    /**
     * Its asynchronous reverse-geocode results come back to onRegeocodeSearched on this fragment.
     */
    private GeocodeSearch geocoderSearch;

    /**
     * 等待接单时间
     */
    private long waitTime;
    /**
     * 计算等待接单时间
     */
    private Timer timer;
    /**
     * The only message code the timer task posts; handler treats it as one elapsed second.
     */
    private static final int TIMING = 0;
    /**
     * 开始叫专车的上车地址是否是搜索选择
     */
    private boolean isStartSelectAddress = false;
    /**
     * 开始叫专车的下车地址是否是搜索选择
     */
    private boolean isEndSelectAddress = false;
    /**
     * 当前上车地址
     */
    private String address;
    /**
     * 开始叫专车的上车经纬度
     */
    private LatLonPoint startLatLng;
    /**
     * 开始叫专车的下车经纬度
     */
    private LatLonPoint endLatLng;
    /**
     * 上车地址
     */
    private String startLocation;
    /**
     * 下车地址
     */
    private String endLocation;
    /**
     * 当前纬度
     */
    private double latitude;
    /**
     * 当前经度
     */
    private double longitude;
    /**
     * 优惠劵
     */
    private double voucher;
    /**
     * 打车费用
     */
    private double price;
    /**
     * 专车类型
     */
    private int carcataId = -1;
    /**
     * 订单号
     */
    private String orderNum;
    /**
     * 司机ID
     */
    private int driverId = -1;
    /**
     * 区域编码
     */
    private String adCode;
    /**
     * 抵扣ID
     */
    private int deducId;
    /**
     * 下订单的时间
     */
    private long orderTime;
    /**
     * 性别
     */
    private int sex;
    /**
     * 是否获取司机位置
     */
    private boolean isGetDriverPosition = true;
    /**
     * 是否是第一次定位
     */
    private boolean isFirstLocation = true;

    /**
     * 是否跳转到支付界面
     */
    private boolean isToPay = false;

    /**
     * 开始计费实体
     */
    private StartBillingRsp startBillingRsp;

    /**
     * Seconds shown on the waiting timer. The handler adds one per tick, waitForTheReply(long)
     * restores it from server times, and reductionUI sets it back to 0.
     */
    int count = 0;
    /**
     * Main-thread handler that receives the timer's ticks, since the Timer thread may not touch
     * views. Each TIMING message adds a second, redraws tv_msg_1 and checks whether the wait limit
     * has been reached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIMING:
                    count++;
                    // waitTime is divided by 1000 to get seconds. For example, a waitTime of
                    // 120000 opens the no-driver dialog on tick 120. The test is an equality, so a
                    // count restored past that value never matches here.
                    if (count == waitTime / 1000) {
                        noDriverReply();
                    }
                    // The elapsed time goes inside a red font tag; Html.fromHtml turns the markup
                    // into styled text for the view.
                    String time = "\u6b63\u4e3a\u60a8\u5bfb\u627e\u53f8\u673a,\u7b49\u5f85 <font color='#EE4444'>" + TimeUtils.secToTime(count)
                            + "</font>";
                    tv_msg_1.setText(Html.fromHtml(time));
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and sets up only once; later calls return the cached view instead of rebuilding
        // the map.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_special_car, container, false);
            initViews(rootView);
            // initViews must bind the view fields before the map view is created, and the map view
            // must be created before init reads its AMap.
            mMapView.onCreate(savedInstanceState);
            initEvents(rootView);
            init(rootView);
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initEvents(View rootView) {
        super.initEvents(rootView);
        // The fragment is the click listener for all seven views; onClick dispatches on the view
        // id.
        ib_location.setOnClickListener(this);
        tv_start_location.setOnClickListener(this);
        tv_end_location.setOnClickListener(this);
        btn_call.setOnClickListener(this);

        iv_comfortable_car.setOnClickListener(this);
        iv_business_car.setOnClickListener(this);
        iv_luxury_car.setOnClickListener(this);
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        // getArguments() must be non-null here. If "sex" is absent it defaults to 1. The value 1
        // picks one request method and one driver icon throughout; any other value picks the other
        // pair.
        sex = getArguments().getInt("sex", 1);
        /**
         * 初始化地图
         */
        map = mMapView.getMap();
        //缩放级别
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        // Both the built-in zoom buttons and the built-in locate button are turned off;
        // ib_location takes the locate button's place.
        mUiSettings = map.getUiSettings();
        //设置缩放按钮是否显示
        mUiSettings.setZoomControlsEnabled(false);
        //设置默认定位按钮是否显示
        mUiSettings.setMyLocationButtonEnabled(false);

        // The listener is set before setUpMap so that reverse-geocode results from the first
        // camera moves are delivered.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Enabling the location layer there makes AMap call activate, which starts the first fix.
        setUpMap();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the driver's page with the driverId stored by the last accept or billing
            // event, or -1 before any such event, and role 0.
            case R.id.headportrait:
                startActivity(new Intent(getActivity(), DriverHomeActivity.class).putExtra("driverId", driverId).putExtra("role",
                        0));
                startSlideRightInAnim();
                break;
            case R.id.tv_start_location:
                // Request code 100 marks a pickup search and 101 a destination search.
                // onActivityResult handles both when the result code is 102.
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 100);
                startSlideRightInAnim();
                break;
            case R.id.tv_end_location:
                startActivityForResult(new Intent(getActivity(), SearchActivity.class), 101);
                startSlideRightInAnim();
                break;
            case R.id.ib_location:
                // Asks for a new fix, which recentres the map and, once the camera stops, geocodes
                // the new centre.
                startLocation();
                break;
            case R.id.btn_call:
                //判断用户是否登录
                if (GlobalData.getInstance().getUserId() == null || "".equals(GlobalData.getInstance().getUserId())) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    //配置从哪个页面进入登录
                    startActivityForResult(i, 103);
                    startSlideRightInAnim();
                    return;
                }

                callExpertCar();
                break;
            case R.id.iv_comfortable_car:
                // The class ids are 1, 2 and 3. Each choice refreshes nearby drivers filtered by
                // class and requests a new quote. Both calls return early on their own if the
                // pickup, the destination or adCode is missing.
                carcataId = 1;
                iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_selected_1));
                iv_business_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_2));
                iv_luxury_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_3));
                getDriverPosition(startLatLng);
                calcSpecialPrice(startLatLng, endLatLng);
                break;
            case R.id.iv_business_car:
                carcataId = 2;
                iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_1));
                iv_business_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_selected_2));
                iv_luxury_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_3));
                getDriverPosition(startLatLng);
                calcSpecialPrice(startLatLng, endLatLng);
                break;
            case R.id.iv_luxury_car:
                carcataId = 3;
                iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_1));
                iv_business_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_2));
                iv_luxury_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_selected_3));
                getDriverPosition(startLatLng);
                calcSpecialPrice(startLatLng, endLatLng);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Code", requestCode + "," + resultCode);
        // Request 999 comes from the payment screens opened in noticeUserToPay; coming back from
        // them resets the screen for a new order.
        if (requestCode == 999) {
            //评价成功，回到下单初始界面
            evaluationSuccess();
        }

        // Result code 102 carries the picked point; a missing extra becomes 0.
        if (resultCode == 102 && data != null) {
            latitude = data.getDoubleExtra("latitude", 0);
            longitude = data.getDoubleExtra("longitude", 0);

            // Setting isStartSelectAddress makes the geocode triggered by the camera move keep the
            // searched name. animateMap leads to onCameraChangeFinish, then getAddress, then
            // onRegeocodeSearched, which sees the flag, shows startLocation and clears the flag.
            if (requestCode == 100) {
                startLatLng = new LatLonPoint(latitude, longitude);
                startLocation = data.getStringExtra("location");
                isStartSelectAddress = true;
                animateMap(latitude, longitude);
            } else if (requestCode == 101) {
                endLatLng = new LatLonPoint(latitude, longitude);
                endLocation = data.getStringExtra("location");
                isEndSelectAddress = true;
            }
            // Entered only right after a destination pick, because the flag is cleared here. If no
            // class is chosen yet, the first destination selects class 1 and asks for its drivers.
            if (!"".equals(endLocation) && isEndSelectAddress) {
                tv_end_location.setText(endLocation);
                isEndSelectAddress = false;
                if (carcataId == -1) {
                    carcataId = 1;
                    iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_selected_1));
                    getDriverPosition(startLatLng);
                }
            }
            /**
             * 计算专车费用
             */
            calcSpecialPrice(startLatLng, endLatLng);
        } else if (resultCode == 104) {
            calcSpecialPrice(startLatLng, endLatLng);
        }

    }

    /**
     * 评价成功
     */
    private void evaluationSuccess() {
        // Clears the finished order and puts the screen back into booking mode.
        reductionUI();
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        //自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Custom dot icon with a transparent accuracy circle and border, anchored at its centre so
        // the dot sits on the fix.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_point));
        //边框颜色
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        //边框颜色的填充颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.anchor(0.5f, 0.5f);
        //边框宽度
        myLocationStyle.strokeWidth(1);
        map.setMyLocationStyle(myLocationStyle);
        // With this fragment as the location source, enabling the layer makes AMap call activate.
        // MAP_FOLLOW keeps the camera on new fixes.
        map.setLocationSource(this);
        map.setMyLocationEnabled(true);
        map.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);

    }


    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only while started, so every @Subscribe method here receives
        // events only between onStart and onStop. JumpTabSuccess is posted after registering.
        EventBus.getDefault().register(this);
        Log.e("SpecialOnStart", "onStart");
        EventBus.getDefault().post(new JumpTabSuccess());
        // Polling the order state begins 90 seconds after start; onResume already does an
        // immediate pull.
        startPullDataTimer();
        // Nearby drivers are refreshed on return only when no destination is set and the pickup is
        // known.
        if (endLatLng == null && startLatLng != null) {
            getDriverPosition(startLatLng);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        Log.e("SpecialOnStart", "onStop");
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
        // Every resume restores the order state from the server through pullPageData; this is also
        // how the waiting timer stopped in onStop comes back.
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
     * 实现方法，进入定位界面的时候调用
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Kept so that each fix can be handed to AMap's location layer.
        mListener = listener;
        startLocation();
    }

    /**
     * Asks GaodeLocationUtil for a fix. On error it calls itself again right away, so it keeps
     * retrying until a fix arrives.
     */
    private void startLocation() {
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation amapLocation) {
                // Each fix recentres the camera and saves the district code both here and in
                // GlobalData, where later quotes read it.
                animateMap(amapLocation.getLatitude(), amapLocation.getLongitude());
                adCode = amapLocation.getAdCode();
                GlobalData.getInstance().saveAdCode(adCode);
                mListener.onLocationChanged(amapLocation);
                if (isFirstLocation) {
                    // The camera listener is attached only after the first fix, so drag-to-geocode
                    // starts from a real position. Order events clear isFirstLocation so that a
                    // later fix does not reattach the listener mid-order.
                    map.setOnCameraChangeListener(SpecialCarFragment.this);
                    isFirstLocation = false;
                }
                // Shows the fix's POI name until a geocode of the camera centre replaces it.
                tv_start_location.setText(amapLocation.getPoiName());
            }

            @Override
            public void locationError() {
                startLocation();
            }
        });
    }

    /**
     * 移动到地图的中心点
     *
     * @param latitude
     * @param longitude
     */
    private void animateMap(double latitude, double longitude) {
        // Zoom 15 with tilt 0 and bearing 0. The camera is animated now and again once the map has
        // loaded, so a call made before loading finishes still centres the map.
        LatLng latLng = new LatLng(latitude, longitude);
        final CameraPosition cameraPosition = new CameraPosition(latLng, 15, 0, 0);
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        map.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                //地图初始化
                map.animateCamera(cameraUpdate);
            }
        });
        map.animateCamera(cameraUpdate);
    }

    /**
     * 实现方法，停止定位的时候调用
     */
    @Override
    public void deactivate() {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Hides the address bubble while the map is being dragged.
        ll_msg.setVisibility(View.GONE);
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Reverse-geocodes the final camera centre, not the rider's own fix, so dragging the map
        // picks the pickup.
        ll_msg.setVisibility(View.VISIBLE);
        LatLng latLng = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        AnimationUtil.beatingPoint(iv_pin);
        AnimationUtil.beatingPoint(ll_msg);
        getAddress(latLonPoint);
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(LatLonPoint latLonPoint) {
        // Looks up places within 100 m of the point. The result arrives asynchronously in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        // Placeholder text until the geocode result replaces it.
        tv_start_location.setText("\u6b63\u5728\u83b7\u53d6\u5730\u5740...");
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Anything other than success, or a result with no formatted address, is ignored, so the
        // placeholder text stays on screen.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                double latitude, longitude;
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                // The first AOI is preferred, then the first POI, then the street address. The
                // pickup snaps to that place's point rather than the exact camera centre; for
                // example, a drag inside a campus AOI sets startLatLng to the campus centre point.
                if (regeocodeAddress.getAois().size() > 0) {
                    address = regeocodeAddress.getAois().get(0).getAoiName();
                    latitude = regeocodeAddress.getAois().get(0).getAoiCenterPoint().getLatitude();
                    longitude = regeocodeAddress.getAois().get(0).getAoiCenterPoint().getLongitude();
                } else if (regeocodeAddress.getPois().size() > 0) {
                    // Uses the POI object's string form as the address text.
                    address = "" + regeocodeAddress.getPois().get(0);
                    latitude = regeocodeAddress.getPois().get(0).getLatLonPoint().getLatitude();
                    longitude = regeocodeAddress.getPois().get(0).getLatLonPoint().getLongitude();
                } else {
                    address = regeocodeAddress.getFormatAddress();
                    latitude = regeocodeAddress.getStreetNumber().getLatLonPoint().getLatitude();
                    longitude = regeocodeAddress.getStreetNumber().getLatLonPoint().getLongitude();
                }
                tv_start_location.setText(address);
                // The quote uses the district of the dragged point, not the one from the last fix.
                adCode = regeocodeAddress.getAdCode();
                if (isStartSelectAddress) {
                    tv_start_location.setText(startLocation);
                    isStartSelectAddress = false;
                } else {
                    // A dragged pickup replaces both the name and the point, then requests a new
                    // quote; a searched pickup was stored by onActivityResult.
                    startLocation = address;
                    startLatLng = new LatLonPoint(latitude, longitude);
                    /**
                     * 拖动地图计算打车费用
                     */
                    calcSpecialPrice(startLatLng, endLatLng);
                }
                // Nearby drivers are refreshed in both branches; getDriverPosition sends nothing
                // once an order exists.
                getDriverPosition(startLatLng);
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * 等待司机应答
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void waitForTheReply(WaitForTheReply waitForTheReply) {

        // Stops nearby-driver queries and drag geocoding until reductionUI turns them back on.
        isGetDriverPosition = false;
        isFirstLocation = false;
        map.setOnCameraChangeListener(null);

        // Copies the server's timing so the handler and the restore below can use it.
        waitTime = waitForTheReply.getWaitTime();
        orderTime = waitForTheReply.getOrdertime();
        orderNum = waitForTheReply.getOrdernum();
        // Old start and end markers are removed before the pair is redrawn, so repeated pulls do
        // not stack markers. Double.parseDouble throws if a coordinate string is null or not
        // numeric.
        removeStartEndMarkers();

        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getStartlat()), Double.parseDouble(
                        waitForTheReply.getStartlon())), R.mipmap.location_start,
                null);
        addMarkOnMap(new LatLng(Double.parseDouble(waitForTheReply.getEndlat()), Double.parseDouble(
                waitForTheReply.getEndlon())), R.mipmap.location_end, null);

        // Restoring happens only when every timing value is non-zero and the order number is not
        // empty. This method is reached both from the EventBus and from pullPageData state 0.
        if (waitForTheReply.getCurrentTime() != 0 && waitTime != 0 && orderTime != 0 && !"".equals(orderNum))
            waitForTheReply(waitForTheReply.getCurrentTime());
    }

    /**
     * 恢复等待应答界面并继续计时
     *
     * @param currentTime
     */
    private void waitForTheReply(long currentTime) {

        // dTime is compared directly with waitTime, so currentTime and orderTime must use
        // waitTime's unit. When the wait has already passed, the dialog opens at once unless the
        // running timer has opened it, and count is still restored and the timer still started.
        long dTime = currentTime - orderTime;
        if (dTime > waitTime && timer == null) {
            noDriverReply();
        }

        // Restores the shown seconds from TimeUtils.getTimeSecInterval over the order time and the
        // current time, so the timer continues from the server's elapsed time instead of zero.
        count = (int) TimeUtils.getTimeSecInterval(orderTime, currentTime);
        // Guarded by timer == null, so the 90-second pulls never start a second timer on top of
        // the first.
        if (timer == null)
            startTimer();

        // Hides the booking panels and leaves only the locate button for the waiting state.
        ll_location.setVisibility(View.GONE);
        ll_bottom.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        ib_location.setVisibility(View.VISIBLE);
        //配置等待界面的发送取消订单框状态为可以点击、不会联动其他Fragment
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "\u7b49\u5f85\u5e94\u7b54", false, true));
    }

    /**
     * 无人应答
     */
    private void noDriverReply() {
        // Two-button prompt: confirm repeats the call for the same order, and cancel cancels the
        // order through the network request.
        final MessageDialog dialog = new MessageDialog("\u63d0\u793a", "\u5f53\u524d\u65e0\u7a7a\u95f2\u53f8\u673a\uff0c\u662f\u5426\u7ee7\u7eed\u7b49\u5f85\uff1f", null, "\u662f", "\u5426", false);
        dialog.show(getFragmentManager(), "MessageDialog");
        dialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override
            public void confirmOnClick() {
                expressRepeatCall();
                dialog.dismiss();
            }

            @Override
            public void cancelOnClick() {
                cancelOrderNetWork();
                dialog.dismiss();
            }
        });
    }

    /**
     * 再次特快呼叫
     */
    private void expressRepeatCall() {
        // Nothing to repeat without an order number.
        if (orderNum == null || "".equals(orderNum)) {
            return;
        }

        // The success body is not read; the waiting timer and count keep running from where they
        // were.
        RequestManager.expertRepeatCall(orderNum, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {

            }

            @Override
            public void onError(Call call, String message) {
                super.onError(call, message);
                Utils.showToast(mContext, message);
            }
        });
    }

    /**
     * Runs on an EventBus background thread. It only builds a request and posts it, with no view
     * access. Nearby drivers are asked for around the pickup; until it is known nothing is sent.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void connectSuccessful(ConnectSuccessful cs) {
        getDriverPosition(startLatLng);
    }

    /**
     * 获取司机位置
     */
    public void getDriverPosition(LatLonPoint latLonPonit) {

        // Becomes false once an order is waiting, accepted or billing, so nearby-driver queries
        // stop until reductionUI turns them back on. Nothing is sent before the pickup is known.
        if (isGetDriverPosition && latLonPonit != null) {
            // The method string depends on sex; code 0 and the "SUCCESS" message are constant
            // fields of every request.
            DriverPositionListReq driverPositionList = new DriverPositionListReq();
            driverPositionList.setMethod(sex == 1 ? "SPE_UN_DRIVER" : "SPE_UN_DRIVERN");
            driverPositionList.setCode(0);
            driverPositionList.setMsg("SUCCESS");
            DriverPositionListReq.ConBean conBean = new DriverPositionListReq.ConBean();
            // When no class is chosen the id is null, and with default Gson settings the id key is
            // then left out of the JSON.
            if (carcataId != -1)
                conBean.setId(carcataId);
            else
                conBean.setId(null);
            conBean.setLat(latLonPonit.getLatitude());
            conBean.setLon(latLonPonit.getLongitude());
            driverPositionList.setCon(conBean);

            // The request goes out as JSON text inside a MessageEvent posted on the EventBus.
            // Replies are received as DriverPositionListRsp in driverPosition.
            String send_value = new Gson().toJson(driverPositionList);
            Log.e("send_value--->", send_value);


            MessageEvent sendDemadMsg = new MessageEvent();
            sendDemadMsg.setMsg(send_value);
            EventBus.getDefault().post(sendDemadMsg);
            Log.e("send---->", "\u53d1\u9001\u6210\u529f");
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverPosition(DriverPositionListRsp driverPositionListRsp) {
        // Driver markers are recognised by a non-empty title. They are all removed first, while
        // untitled start and end markers stay. getMapScreenMarkers reports the markers in the
        // current screen area.
        List<DriverPositionListRsp.ConBean> driverPositionList = driverPositionListRsp.getCon();
        List<Marker> markers = map.getMapScreenMarkers();
        for (Marker marker : markers) {
            String driverId = marker.getTitle();
            if (driverId == null || "".equals(driverId))
                continue;
            marker.remove();
            marker.destroy();
        }
        // A null list shows the no-drivers message. An empty list shows the normal text with no
        // markers.
        if (driverPositionList != null) {
            tv_msg_1.setText("\u4ece\u8fd9\u91cc\u51fa\u53d1");
            for (int i = 0; i < driverPositionList.size(); i++) {
                DriverPositionListRsp.ConBean conBean = driverPositionList.get(i);
                LatLng latLng = new LatLng(conBean.getLat(), conBean.getLon());
                // The driver id becomes the title, which is how later loops tell driver markers
                // apart from start and end markers.
                addMarkOnMap(latLng, sex == 1 ? R.mipmap.icon_special_car : R.mipmap.icon_woman_special_car, conBean.getDriverId() + "");
            }
        } else {
            tv_msg_1.setText("\u9644\u8fd1\u6682\u65e0\u7a7a\u95f2\u53f8\u673a\uff0c\u4e0d\u80fd\u547c\u53eb\u4e13\u8f66");
        }
    }

    /**
     * Removes the untitled start and end markers, so that an order's pair drawn again replaces them.
     */
    private void removeStartEndMarkers() {
        // Uses TextUtils.isEmpty, so markers with a null title and markers with an empty title are
        // both removed.
        for (Marker marker : map.getMapScreenMarkers()) {
            if (TextUtils.isEmpty(marker.getTitle())) {
                marker.remove();
                marker.destroy();
            }
        }
    }

    /**
     * 在地图上添加覆盖物，司机覆盖物以司机ID为标题
     */
    private void addMarkOnMap(LatLng latLng, int drawableId, String driverId) {
        // Start and end markers get no title; this is what every removal loop in this class relies
        // on.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(drawableId));
        if (driverId != null) {
            markerOptions.title(driverId);
        }
        map.addMarker(markerOptions);
    }

    /**
     * 加载专车费用
     */
    private void calcSpecialPrice(LatLonPoint startLatLng, LatLonPoint endLatLng) {
        // No request is sent without a district code and both points; the current quote stays on
        // screen.
        if (TextUtils.isEmpty(adCode) || startLatLng == null || endLatLng == null)
            return;
        startProgressDialog("\u52a0\u8f7d\u4e2d...");
        String userId = GlobalData.getInstance().getUserId();
        // Coordinates are sent as longitude then latitude; a pickup at latitude 39.9, longitude
        // 116.4 is sent as "116.4,39.9".
        String start = startLatLng.getLongitude() + "," + startLatLng.getLatitude();
        String end = endLatLng.getLongitude() + "," + endLatLng.getLatitude();
        // carcataId may still be -1 here when the quote follows a drag or a search before a class
        // is chosen.
        RequestManager.calcSpecialPrice(Utils.toInt(userId), start, end, carcataId, sex, adCode, new
                HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        //配置下单界面的发送取消订单框状态为不显示
                        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "\u786e\u8ba4\u547c\u53eb", true, false));
                        JSONObject jsonObject = resultData.getJsonObject();
                        // optDouble returns NaN when a key is absent, and optInt returns 0, so a
                        // response without these keys shows NaN as the fare.
                        price = jsonObject.optDouble("orderMoney");
                        voucher = jsonObject.optDouble("voucher");
                        deducId = jsonObject.optInt("deducId");
                        // The fare is formatted by StringUtils with 2 as its length argument and
                        // shown in red.
                        String text = "\u6253\u8f66\u8d39\u7ea6<font color='#EE4444'>" + StringUtils.getStringValueWithLengthSuffix(price, 2)
                                + "</font>\u5143";
                        tv_generation_cost.setText(Html.fromHtml(text));
                        // Logged-out riders get a prompt in place of the voucher amount.
                        if ("".equals(GlobalData.getInstance().getUserId()) || GlobalData.getInstance().getUserId() == null)
                            tv_vouchers_cost.setText("\u767b\u5f55\u540e\u4f18\u60e0\u5238\u53ef\u89c1");
                        else
                            tv_vouchers_cost.setText("\u5238\u5df2\u62b5\u6263" + voucher + "\u5143");
                        // A quote reveals the price panel and the call button, and hides the
                        // locate button.
                        ll_bottom.setVisibility(View.VISIBLE);
                        ll_price.setVisibility(View.VISIBLE);
                        btn_call.setVisibility(View.VISIBLE);
                        ib_location.setVisibility(View.GONE);

                    }

                    @Override
                    public void onResult() {
                        super.onResult();
                        // Closes the progress dialog opened before the request.
                        stopProgressDialog();
                    }

                    @Override
                    public void onError(Call call, String message) {
                        super.onError(call, message);
                        Utils.showToast(mContext, message);
                    }
                });
    }

    /**
     * 开启计时器循环监听
     */
    private void startTimer() {
        // The timer task only posts TIMING; the handler does the view work on the main thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(TIMING);
            }
        };
        // A daemon timer whose first tick comes at once and then every 1000 ms; a fresh order
        // starting from count 0 shows one second right away.
        timer = new Timer(true);
        timer.schedule(task, 0, 1000);
    }


    /**
     * 呼叫专车,显示计时布局
     */
    private void callExpertCar() {
        // Ordering needs both ends; without them the button does nothing.
        if (startLatLng == null || endLatLng == null)
            return;
        startProgressDialog("\u547c\u53eb\u4e2d...");
        // Disabled until onResult turns it back on, so a second tap cannot send a second order
        // while the first is in flight.
        btn_call.setEnabled(false);
        String userId = GlobalData.getInstance().getUserId();
        // The phone number is read from the stored login data and cast to String.
        String phone = (String) GlobalData.getInstance().getLoginMessage().get("phone");
        RequestManager.callExpertCar(Utils.toInt(userId),
                phone,
                startLatLng.getLongitude(),
                startLatLng.getLatitude(),
                endLatLng.getLongitude(),
                endLatLng.getLatitude(),
                voucher,
                price,
                startLocation,
                endLocation,
                carcataId,
                deducId,
                sex,
                adCode,
                new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {

                        // Once ordered, dragging no longer moves the pickup; the start and end
                        // markers are fixed on the map.
                        map.setOnCameraChangeListener(null);
                        addMarkOnMap(new LatLng(startLatLng.getLatitude(), startLatLng.getLongitude()),
                                R.mipmap.location_start, null);
                        addMarkOnMap(new LatLng(endLatLng.getLatitude(), endLatLng.getLongitude()),
                                R.mipmap.location_end, null);

                        JSONObject jsonObject = resultData.getJsonObject();
                        // optString gives "" and optLong gives 0 when a key is absent;
                        // cancelOrderNetWork and expressRepeatCall treat an empty number as no
                        // order.
                        orderNum = jsonObject.optString("ordernum");
                        waitTime = jsonObject.optLong("waitTime");

                        // Starts counting the wait; the handler compares count against waitTime
                        // seconds.
                        startTimer();
                        ll_bottom.setVisibility(View.GONE);
                        ll_location.setVisibility(View.GONE);
                        ll_price.setVisibility(View.GONE);
                        btn_call.setVisibility(View.GONE);
                        ib_location.setVisibility(View.VISIBLE);
                        //配置等待应答界面的发送取消订单框状态为可以点击、不会联动其他Fragment
                        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "\u7b49\u5f85\u5e94\u7b54", false, true));
                    }

                    @Override
                    public void onResult() {
                        super.onResult();
                        stopProgressDialog();
                        btn_call.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, String message) {
                        super.onError(call, message);
                        Utils.showToast(mContext, message);
                    }
                });
    }


    /**
     * 刷新Fragment界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void goBackEvent(GoBackEvent goBackEvent) {
        // Clears only the destination and the class and hides the quote; the pickup and its text
        // stay.
        ll_bottom.setVisibility(View.VISIBLE);
        ll_location.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        ll_price.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        endLatLng = null;
        tv_end_location.setText("\u4f60\u8981\u53bb\u54ea\u513f");
        carcataId = -1;
        iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_1));
        iv_business_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_2));
        iv_luxury_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_3));
    }


    /**
     * 接单成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void robOrderSuccess(final RobOrderSuccessRsp robOrderSuccessRsp) {
        //司机接单成功，让取消订单对话框消失
        EventBus.getDefault().post(new DismissCancelDialog());
        //配置取消订单框状态为不可用
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "\u7b49\u5f85\u53f8\u673a\u5230\u8fbe", false, false));
        // Reached from the EventBus and from pullPageData states 1 and 2, so it has to tolerate
        // being run again: the timer stop has no effect once stopped, and markers are removed
        // before being redrawn.
        driverId = robOrderSuccessRsp.getCon().getDriverId();
        // Order state: no nearby-driver queries, no reattaching of the camera listener and no drag
        // geocoding.
        isGetDriverPosition = false;
        isFirstLocation = false;
        stopTimer();
        map.setOnCameraChangeListener(null);
        ll_bottom.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        tv_msg_1.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        driverHeadInfo.setVisibility(View.VISIBLE);
        driverHeadInfo.changeNotice("\u53f8\u673a\u6b63\u5728\u8d76\u5f80\u9884\u7ea6\u5730\u70b9");
        driverHeadInfo.robOrderSuccessChangeUI(robOrderSuccessRsp);
        // The distance is shown exactly as the event carries it.
        String msg_1 = "\u8ddd\u79bb\u60a8<font color='#EE4444'>" + robOrderSuccessRsp.getCon().getDistance() +
                "</font> \u516c\u91cc";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        double startlat = robOrderSuccessRsp.getCon().getStartlat();
        double startlon = robOrderSuccessRsp.getCon().getStartlon();
        double endlat = robOrderSuccessRsp.getCon().getEndlat();
        double endlon = robOrderSuccessRsp.getCon().getEndlon();
        removeStartEndMarkers();
        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(endlat, endlon), R.mipmap.location_end, null);
        // Every titled marker except the assigned driver's is removed now, and again when the map
        // finishes loading. Titles are compared as strings against getDriverId() + "".
        AMap.OnMapLoadedListener removeOtherDrivers = new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                List<Marker> markers = map.getMapScreenMarkers();
                for (Marker marker : markers) {
                    String driverId = marker.getTitle();
                    if ("".equals(driverId) || driverId == null)
                        continue;
                    Log.e("getDriverId", robOrderSuccessRsp.getCon().getDriverId() + "");
                    Log.e("driverId", driverId);
                    if (!driverId.equals(robOrderSuccessRsp.getCon().getDriverId() + "")) {
                        marker.remove();
                        marker.destroy();
                    }
                }
            }
        };
        // The filter runs once now and again after the map loads, since markers may not all be
        // reported before loading finishes.
        map.setOnMapLoadedListener(removeOtherDrivers);
        removeOtherDrivers.onMapLoaded();
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        // Nulling the field lets waitForTheReply's timer == null check start a new timer later.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 开始计费
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startBilling(final StartBillingRsp startBillingRsp) {
        // Billing ends the waiting timer and stores the response that noticeUserToPay uses to pick
        // the detail screen.
        stopTimer();

        this.startBillingRsp = startBillingRsp;
        isGetDriverPosition = false;
        isFirstLocation = false;
        driverId = startBillingRsp.getCon().getDriverId();
        //配置取消订单框状态为不可用
        EventBus.getDefault().post(new HiddenOrShowTabEvent(false, false, "\u6b63\u5728\u4e3a\u60a8\u670d\u52a1", false, false));
        map.setOnCameraChangeListener(null);
        ll_bottom.setVisibility(View.GONE);
        ll_price.setVisibility(View.GONE);
        ll_location.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        tv_msg_1.setVisibility(View.VISIBLE);
        tv_msg_2.setVisibility(View.VISIBLE);
        ib_location.setVisibility(View.VISIBLE);
        driverHeadInfo.setVisibility(View.VISIBLE);
        driverHeadInfo.changeNotice("\u53f8\u673a\u6b63\u5728\u9001\u60a8\u5230\u8fbe\u76ee\u7684\u5730");
        driverHeadInfo.startBillingChangeUI(startBillingRsp);
        // getDur is divided by 1000 for kilometres and getTime by 60 for minutes; for example
        // 12000 gives 12 and 1800 gives 30.
        String msg_1 = "\u8ddd\u79bb\u7ec8\u70b9<font color='#EE4444'>" + startBillingRsp.getCon().getDur() / 1000 +
                "</font> \u516c\u91cc";
        String msg_2 = "\u9884\u8ba1\u884c\u9a76<font color='#EE4444'>" + startBillingRsp.getCon().getTime() / 60 + "</font> \u5206\u949f";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        tv_msg_2.setText(Html.fromHtml(msg_2));
        double startlat = startBillingRsp.getCon().getStartlat();
        double startlon = startBillingRsp.getCon().getStartlon();
        double endlat = startBillingRsp.getCon().getEndlat();
        double endlon = startBillingRsp.getCon().getEndlon();
        // Removes old start and end markers first so the billing pair replaces them.
        removeStartEndMarkers();
        addMarkOnMap(new LatLng(startlat, startlon), R.mipmap.location_start, null);
        addMarkOnMap(new LatLng(endlat, endlon), R.mipmap.location_end, null);

    }


    /**
     * 系统通知用户支付
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeUserToPay(NoticeUserToPay noticeUserToPay) {
        // With billing data the full order detail opens; without it, for example when payment is
        // requested before any billing event was seen, the exception screen opens. Both use
        // request 999.
        stopTimer();
        if (startBillingRsp != null) {
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            bundle.putSerializable("startBillingRsp", startBillingRsp);
            intent.putExtras(bundle).putExtra("orderType", "2");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        } else {
            Intent intent = new Intent(mContext, OrderDetailExceptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("noticeUserToPay", noticeUserToPay);
            intent.putExtras(bundle).putExtra("orderType", "2");
            startActivityForResult(intent, 999);
            startSlideRightInAnim();
        }
        // Stops the next poll in state 5 from opening the payment screen a second time;
        // reductionUI clears it.
        isToPay = true;
    }


    /**
     * 司机取消订单
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverCancelOrder(DriverCancelOrder driverCancelOrder) {
        // Confirm returns to booking mode. Cancel only closes the dialog and leaves the order
        // screen as it is. The dialog is shown with the child fragment manager.
        final MessageDialog messageDialog = new MessageDialog("\u63d0\u793a", "\u53f8\u673a\u5df2\u53d6\u6d88\u8ba2\u5355", null, "\u786e\u5b9a", null, false);
        messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override
            public void confirmOnClick() {
                reductionUI();
                messageDialog.dismiss();
            }

            @Override
            public void cancelOnClick() {

                messageDialog.dismiss();
            }
        });
        messageDialog.show(getChildFragmentManager(), "MessageDialog");

    }

    /**
     * 还原UI界面
     */
    private void reductionUI() {
        // Clears every marker and overlay and turns nearby-driver queries back on. A new fix is
        // requested, and with isFirstLocation true again its callback reattaches the camera
        // listener as well.
        EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false, false));
        map.clear();
        isGetDriverPosition = true;
        isFirstLocation = true;
        startLocation();
        map.setOnCameraChangeListener(this);
        tv_msg_1.setText("\u4ece\u8fd9\u91cc\u4e0a\u8f66");
        ib_location.setVisibility(View.VISIBLE);
        ll_location.setVisibility(View.VISIBLE);
        ll_bottom.setVisibility(View.VISIBLE);
        ll_price.setVisibility(View.GONE);
        driverHeadInfo.setVisibility(View.GONE);
        tv_msg_2.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
        // The destination, order number, count, class, billing data and the payment flag are
        // reset. The pickup fields stay and are replaced by the next fix or drag.
        endLatLng = null;
        orderNum = null;
        count = 0;
        carcataId = -1;
        iv_comfortable_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_1));
        iv_business_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_2));
        iv_luxury_car.setImageDrawable(getResources().getDrawable(R.mipmap.special_car_type_normal_3));
        tv_end_location.setText("\u4f60\u8981\u53bb\u54ea\u513f");
        startBillingRsp = null;
        isToPay = false;
    }


    /**
     * 司机位置
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverLocation(DriverLocation driverLocation) {
        // Removes every driver marker and redraws only this one, titled with the driverId field
        // from the accept or billing event.
        stopTimer();
        List<Marker> markers = map.getMapScreenMarkers();
        for (Marker marker : markers) {
            String driverId = marker.getTitle();
            if ("".equals(driverId) || driverId == null)
                continue;
            marker.remove();
            marker.destroy();
        }
        // Distance in metres over 1000 gives kilometres, and duration in seconds over 60 gives
        // minutes; 6000 and 900 show 6 and 15.
        String msg_1 = "\u8ddd\u79bb\u7ec8\u70b9<font color='#EE4444'>" + driverLocation.getDistance() / 1000 + "</font> \u516c\u91cc";
        String msg_2 = "\u9884\u8ba1\u884c\u9a76<font color='#EE4444'>" + driverLocation.getDuration() / 60 + "</font> \u5206\u949f";
        tv_msg_1.setText(Html.fromHtml(msg_1));
        tv_msg_2.setText(Html.fromHtml(msg_2));
        addMarkOnMap(new LatLng(Double.parseDouble(driverLocation.getDlat()), Double.parseDouble(driverLocation.getDlon())),
                sex == 1 ? R.mipmap.icon_special_car : R.mipmap.icon_woman_special_car, driverId + "");

    }

    /**
     * 司机抢单时的位置
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void driverGrabLocation(DriverGrabLocation driverGrabLocation) {
        // Works like driverLocation but computes its own distance from the stored pickup.
        stopTimer();
        List<Marker> markers = map.getMapScreenMarkers();
        for (Marker marker : markers) {
            String driverId = marker.getTitle();
            if ("".equals(driverId) || driverId == null)
                continue;
            marker.remove();
            marker.destroy();
        }
        if (startLatLng != null) {
            LatLng latLng1 = new LatLng(startLatLng.getLatitude(), startLatLng
                    .getLongitude());
            LatLng latLng2 = new LatLng(driverGrabLocation.getLat(), driverGrabLocation.getLon());
            // Straight-line distance in metres turned into kilometres; 2500 m gives 2.5 before
            // StringUtils formats it with 2 as its length argument.
            double distance = AMapUtils.calculateLineDistance(latLng1, latLng2) / 1000;
            String msg1 = "\u8ddd\u79bb\u60a8<font color='#EE4444'>" + StringUtils.getStringValueWithLengthSuffix(distance, 2) +
                    "</font> \u516c\u91cc";
            tv_msg_1.setText(Html.fromHtml(msg1));
        }
        addMarkOnMap(new LatLng(driverGrabLocation.getLat(), driverGrabLocation.getLon()),
                sex == 1 ? R.mipmap.icon_special_car : R.mipmap.icon_woman_special_car, driverId + "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cancleOrderEvent(CancelOrderEvent event) {
        // The cancel request for the current order, with the same guard and reset as the no-driver
        // dialog's cancel.
        cancelOrderNetWork();
    }

    private void cancelOrderNetWork() {
        // Without an order number there is nothing to cancel and no request is sent.
        if (orderNum == null || "".equals(orderNum))
            return;
        startProgressDialog("\u53d6\u6d88\u4e2d...");
        RequestManager.expertCancelOrder(0, orderNum, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                Utils.showToast(mContext, resultData.getMessage());
                // On success the waiting timer stops and the screen returns to booking mode.
                stopTimer();
                reductionUI();
                EventBus.getDefault().post(new HiddenOrShowTabEvent(true, true, null, false,
                        false));
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String message) {
                super.onError(call, message);
                Utils.showToast(mContext, message);
            }
        });
    }

    /**
     * 定时拉取数据
     */
    private Timer pullDataTimer;

    private void startPullDataTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                pullPageData();
            }
        };
        pullDataTimer = new Timer(true);
        // First run after 90 s, then every 90 s.
        pullDataTimer.schedule(task, 1000 * 90, 1000 * 90);
    }

    private void stopPullDataTimer() {
        // Guarded against null, so onStop is safe to call even if the timer never started.
        if (pullDataTimer != null) {
            pullDataTimer.cancel();
            pullDataTimer = null;
        }
    }

    /**
     * Only logged-in riders are polled. The server's "state" value is mapped onto the handlers the
     * EventBus events use: 0 waiting, 1 and 2 accepted, 3 and 4 billing, 5 payment. A missing or
     * other state does nothing.
     */
    private void pullPageData() {
        String userId = GlobalData.getInstance().getUserId();
        if ("".equals(userId) || userId == null)
            return;
        RequestManager.pullPageData(Utils.toInt(userId), 0, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject jsonObject = resultData.getJsonObject();
                if (!jsonObject.has("state"))
                    return;
                int state = jsonObject.optInt("state");
                switch (state) {
                    case 0:
                        // The whole response object is parsed with Gson as the bean for its state.
                        WaitForTheReply waitForTheReply = new Gson().fromJson(jsonObject.toString(), new TypeToken<WaitForTheReply>() {
                        }.getType());
                        waitForTheReply(waitForTheReply);
                        break;
                    case 1:
                    case 2:
                        RobOrderSuccessRsp robOrderSuccessRsp = new RobOrderSuccessRsp();
                        RobOrderSuccessRsp.ConBean conbean = new Gson().fromJson(jsonObject.toString(), new
                                TypeToken<RobOrderSuccessRsp.ConBean>() {
                                }.getType());
                        robOrderSuccessRsp.setCon(conbean);
                        robOrderSuccess(robOrderSuccessRsp);
                        break;
                    case 3:
                    case 4:
                        StartBillingRsp startBillingRsp = new StartBillingRsp();
                        StartBillingRsp.ConBean startconbean = new Gson().fromJson(jsonObject.toString(), new
                                TypeToken<StartBillingRsp.ConBean>() {
                                }.getType());
                        startBillingRsp.setCon(startconbean);
                        startBilling(startBillingRsp);
                        break;
                    case 5:
                        // Payment opens only if it is not already showing; isToPay is set by
                        // noticeUserToPay.
                        if (!isToPay) {
                            NoticeUserToPay noticeUserToPay = new NoticeUserToPay();
                            NoticeUserToPay.ConBean payBean = new Gson().fromJson(jsonObject.toString(), new
                                    TypeToken<NoticeUserToPay.ConBean>() {
                                    }.getType());
                            noticeUserToPay.setCon(payBean);
                            noticeUserToPay(noticeUserToPay);
                        }
                        break;
                }
            }

            @Override
            public void onError(Call call, String message) {
                super.onError(call, message);
                Utils.showToast(mContext, message);
            }
        });
    }
}
