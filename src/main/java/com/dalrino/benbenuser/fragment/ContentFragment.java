/*
 * Hosts the home screen's ride-type tabs. Each tab click highlights its label through setNavBg,
 * then puts a child screen into the navigate container through replaceFragment, reusing an
 * instance found by tag when one exists. On creation the fragment registers with EventBus, starts
 * CoreService and asks the server whether the user is a driver. For a driver, a page-data pull
 * chooses the tab of the open order, and a later pull posts an event that matches the order's
 * state. Events from other screens switch between the title bars and the tab strip, close the
 * cancel dialog, or trigger that later pull; onDestroy undoes the registration and stops the
 * service.
 */
package com.dalrino.benbenuser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrino.benbenuser.MainActivity;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.activity.LoginActivity;
import com.dalrino.benbenuser.activity.MessageCenterActivity;
import com.dalrino.benbenuser.base.BaseFragment;
import com.dalrino.benbenuser.dialog.MessageDialog;
import com.dalrino.benbenuser.eventbus.CancelOrderEvent;
import com.dalrino.benbenuser.eventbus.GoBackEvent;
import com.dalrino.benbenuser.eventbus.HiddenOrShowTabEvent;
import com.dalrino.benbenuser.eventbus.JumpTabSuccess;
import com.dalrino.benbenuser.netty.CoreService;
import com.dalrino.benbenuser.netty.nettybean.DismissCancelDialog;
import com.dalrino.benbenuser.netty.nettybean.RobOrderSuccessRsp;
import com.dalrino.benbenuser.netty.nettybean.StartBillingRsp;
import com.dalrino.benbenuser.netty.nettybean.WaitForTheReply;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ContentFragment extends BaseFragment{

    /**
     * These tags serve both as fragment-manager lookup keys and as back-stack entry names, so a
     * tab's screen is found again and reused for as long as the manager still holds it.
     */
    private static final String TAG_FAST_TRAIN = "fast_train";
    private static final String TAG_HITCHING_RIDE = "hitching_ride";
    private static final String TAG_SPECIAL_CAR = "special_car";
    private static final String TAG_WOMAN_SPECIAL_CAR = "woman_special_car";
    private static final String TAG_DESIGNATED_DRIVER = "designated_driver";
    private static final String TAG_WASH_CAR = "wash_car";
    private static final String TAG_TAXI = "taxi";

    /**
     * Every tab screen is placed in this container, and replace swaps its content, so only the
     * most recently chosen tab screen is attached there.
     */
    private static final int CONTAINER = R.id.navigate_container;

    /**
     * Caches the inflated layout across view recreations; onCreateView inflates and wires it only
     * while this is null.
     */
    private View rootView = null;
    @ViewID(id = R.id.ll_tab)
    private LinearLayout ll_tab;
    @ViewID(id = R.id.tv_fast_train)
    private TextView tv_fast_train;
    @ViewID(id = R.id.tv_hitching_ride)
    private TextView tv_hitching_ride;
    @ViewID(id = R.id.tv_special_car)
    private TextView tv_special_car;
    @ViewID(id = R.id.tv_woman_special_car)
    private TextView tv_woman_special_car;
    @ViewID(id = R.id.tv_designated_driver)
    private TextView tv_designated_driver;
    @ViewID(id = R.id.tv_wash_car)
    private TextView tv_wash_car;
    @ViewID(id = R.id.tv_taxi)
    private TextView tv_taxi;

    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;
    @ViewID(id = R.id.right_btn)
    private ImageButton right_btn;
    @ViewID(id = R.id.rl_title_1)
    private RelativeLayout rl_title_1;
    @ViewID(id = R.id.rl_title_2)
    private RelativeLayout rl_title_2;
    @ViewID(id = R.id.tv_title)
    private TextView tv_title;
    @ViewID(id = R.id.ib_cancle)
    private ImageButton ib_cancle;
    @ViewID(id = R.id.tv_right)
    private TextView tv_right;
    //是否是司机 0.用户 1.司机
    private int isTriver;
    /**
     * Guards pullPageData so that JumpTab's order type 2 and the JumpTabSuccess event together
     * start at most one pull; it is set false once a pull starts and nothing shown sets it back to
     * true.
     */
    private boolean isFirstPullPageData = true;
    /**
     * Holds the open cancel dialog so that dismissCancelDialog can close it from an event; it is
     * null before the first dialog is shown and after that event closes it.
     */
    private MessageDialog messageDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is built once per fragment instance, and initEvents and init run after
        // initViews because they use the view fields; init also commits the default tab.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_content, container,
                    false);
            initViews(rootView);
            initEvents(rootView);
            init(rootView);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any request lets the @Subscribe handlers receive events until
        // onDestroy unregisters; the network callbacks below also post to this bus.
        EventBus.getDefault().register(this);
        // CoreService is started here and stopped in onDestroy, so it runs for as long as this
        // fragment exists.
        Intent csIntent = new Intent(mContext, CoreService.class);
        mContext.startService(csIntent);
        // The reply sets isTriver, and only a driver (1) goes on to pullPageDataJump; for any
        // other value, JumpTab's case 2 and JumpTabSuccess start nothing.
        getErrorDataForUser();
    }

    /**
     * 根据用户id 获取信息 判断是否是司机
     */
    private void getErrorDataForUser(){
        RequestManager.getErrorDataForUser(Utils.toInt(GlobalData.getInstance().getUserId()),new HttpUtils.ResultCallback<ResultData>(){
            @Override
            public void onResponse(ResultData response) {
                JSONObject jsonObject = response.getJsonObject();
                // optInt returns 0 when the key is missing or not a number, so a reply without
                // isTriver is treated as a user and nothing further is requested.
                isTriver = jsonObject.optInt("isTriver");
                if (isTriver == 1){
                    pullPageDataJump();
                }
            }
        });
    }

    /**
     * 跳转tab
     * @param orderType
     */
    private void JumpTab(int orderType){
        // Order types other than 1, 2, 6 and 8 leave the current tab unchanged. Type 2 switches no
        // tab and instead starts the one-time state pull, but only for a driver.
        switch (orderType){
            case 1://顺风车
                navigateToHitchingRide();
                break;
            case 2:
                if (isFirstPullPageData && isTriver == 1){
                    pullPageData();
                    isFirstPullPageData = false;
                }
                break;
            case 6://出租车
                navigateToTaxi();
                break;
            case 8://女士专车
                navigateToWomanSpeciaCar();
                break;
        }
    }

    /**
     * 跳转的tab刷新页面
     */
    private void pullPageDataJump(){
        String userId = GlobalData.getInstance().getUserId();
        // A null or empty id skips the request, so no tab jump happens while no user id is stored.
        if (!"".equals(userId) && userId != null){
            RequestManager.pullPageData(Utils.toInt(userId),0,new HttpUtils.ResultCallback<ResultData>(){
                @Override
                public void onResponse(ResultData response) {
                    // A reply that comes after the fragment has left its activity changes no tab.
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject jsonObject = response.getJsonObject();
                    // A missing orderType becomes 0, which matches no case in JumpTab; for
                    // example, orderType 6 highlights index 6 and puts the taxi screen in the
                    // container.
                    int orderType = jsonObject.optInt("orderType");
                    JumpTab(orderType);
                }

                @Override
                public void onError(Call call, String errPage) {
                    super.onError(call, errPage);
                    // On failure the error text is shown as a toast and no retry is made.
                    Utils.showToast(mContext,errPage);
                }
            });
        }
    }

    /**
     * 刷新页面  如果没抢单跳转到等待抢单页  如果已抢单，记费中 跳转到抢单成功页
     */
    private void pullPageData(){
        String userId = GlobalData.getInstance().getUserId();
        if (!"".equals(userId) && userId != null){
            RequestManager.pullPageData(Utils.toInt(userId),0,new HttpUtils.ResultCallback<ResultData>(){
                @Override
                public void onResponse(ResultData response) {
                    JSONObject jsonObject = response.getJsonObject();
                    // A reply without state becomes 0 and so takes the waiting branch; a state
                    // outside 0 to 4 posts nothing.
                    int state = jsonObject.optInt("state");
                    switch (state){
                        case 0://返回带抢单待开始的状态
                            // Gson parses the whole reply again into the event type, so the
                            // event's fields come from matching top-level keys of the JSON.
                            WaitForTheReply replyBean = new Gson().fromJson(jsonObject
                                    .toString(),new TypeToken<WaitForTheReply>(){}.getType());
                            EventBus.getDefault().post(replyBean);
                            break;
                        case 1://抢单成功
                        case 2://司机已接驾
                            // States 1 and 2 share one shape: the top-level JSON fills only the
                            // inner ConBean, which setCon places in a new outer object before it
                            // is posted.
                            RobOrderSuccessRsp robOrderSuccessRsp = new RobOrderSuccessRsp();
                            RobOrderSuccessRsp.ConBean conBean =
                                    new Gson().fromJson(jsonObject.toString(),
                                            new TypeToken<RobOrderSuccessRsp.ConBean>(){}.getType());
                            robOrderSuccessRsp.setCon(conBean);
                            EventBus.getDefault().post(robOrderSuccessRsp);
                            break;
                        case 3://开始记费
                        case 4://司机点击结束代驾
                            // States 3 and 4 follow the same wrapping, with the top-level JSON
                            // filling StartBillingRsp's inner ConBean.
                            StartBillingRsp startBillingRsp = new StartBillingRsp();
                            StartBillingRsp.ConBean startconBean =
                                    new Gson().fromJson(jsonObject.toString(),
                                            new TypeToken<StartBillingRsp.ConBean>(){}.getType());
                            startBillingRsp.setCon(startconBean);
                            EventBus.getDefault().post(startBillingRsp);
                            break;
                    }
                }

                @Override
                public void onError(Call call, String errPage) {
                    super.onError(call, errPage);
                    Utils.showToast(mContext,errPage);
                }
            });
        }
    }

    /**
     * 需要自动跳转 刷新页面的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void JumpTabSuccess(JumpTabSuccess jumpTabSuccess){
        // This uses the same guard as JumpTab's case 2, so whichever of the two arrives first
        // starts the single pull.
        if (isFirstPullPageData && isTriver == 1){
            pullPageData();
            isFirstPullPageData = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // this fragment and would go on delivering events to its handlers after destruction.
        EventBus.getDefault().unregister(this);
        Intent csIntent = new Intent(mContext, CoreService.class);
        // Stops the service that onCreate started, so its life matches this fragment's.
        mContext.stopService(csIntent);
    }

    @Override
    protected void init(View view) {
        super.init(view);
        // Special car is the default tab. Because init runs only when rootView is first built,
        // coming back to this fragment with its cached view does not reset the tab.
        navigateToSpeciaCar();

    }

    @Override
    protected void initEvents(View view) {
        super.initEvents(view);
        // Every clickable view is routed to the single onClick below, which dispatches on the view
        // id.
        back_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        tv_fast_train.setOnClickListener(this);
        tv_hitching_ride.setOnClickListener(this);
        tv_special_car.setOnClickListener(this);
        tv_woman_special_car.setOnClickListener(this);
        tv_designated_driver.setOnClickListener(this);
        tv_wash_car.setOnClickListener(this);
        tv_taxi.setOnClickListener(this);
        ib_cancle.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to its navigate method, and ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.tv_fast_train:
                //快车
                navigateToFastTrain();
                break;
            case R.id.tv_hitching_ride:
                //顺风车
                navigateToHitchingRide();
                break;
            case R.id.tv_special_car:
                //专车
                navigateToSpeciaCar();
                break;
            case R.id.tv_woman_special_car:
                //女士
                navigateToWomanSpeciaCar();
                break;
            case R.id.tv_designated_driver:
                //代驾
                navigateToDesignatedDriver();
                break;
            case R.id.tv_wash_car:
                //洗车
                navigateToWashCar();
                break;
            case R.id.tv_taxi:
                //出租车
                navigateToTaxi();
                break;
            case R.id.back_btn:
                //menu
                if (GlobalData.getInstance().getUserId() == null || "".equals( GlobalData.getInstance().getUserId())){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    startSlideRightInAnim();
                }else{
                    ((MainActivity) getActivity()).toggle();
                }
                break;
            case R.id.right_btn:
                // The message center is opened only for a stored user id; otherwise login is
                // opened, as with back_btn.
                if (GlobalData.getInstance().getUserId() == null || "".equals( GlobalData.getInstance().getUserId())){
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                    startSlideRightInAnim();
                }else {
                    Intent intent = new Intent(getActivity(),
                            MessageCenterActivity.class);
                    startActivity(intent);
                    startSlideRightInAnim();
                }
                break;
            case R.id.ib_cancle://取消订单回到首页
                // Restores the home title bar and tab strip here, then posts GoBackEvent so that
                // other screens can react; hiddenTabOrShowEvent does the same visibility work when
                // an event arrives.
                rl_title_1.setVisibility(View.VISIBLE);
                rl_title_2.setVisibility(View.GONE);
                ll_tab.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new GoBackEvent());
                break;
            case R.id.tv_right:
                //取消订单对话框
                showCancelDialog();
                break;
        }
    }

    /**
     * 取消订单对话框
     */
    private void showCancelDialog(){
        // Each call creates a new dialog and replaces the field. Confirm only posts
        // CancelOrderEvent, so the cancellation itself happens in that event's subscribers.
        messageDialog = new MessageDialog("提示", "您要取消该订单吗？", null,
                "确定", "取消", false);
        messageDialog.show(getChildFragmentManager(), "MessageDialog");
        messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override
            public void confirmOnClick() {
                //通知所有的该订单的fragment取消订单
                EventBus.getDefault().post(new CancelOrderEvent());
                // Closing the dialog with either button leaves the reference in the field; only
                // dismissCancelDialog clears it.
                messageDialog.dismiss();
            }

            @Override
            public void cancelOnClick() {
                messageDialog.dismiss();
            }
        });
    }

    /**
     * 取消订单退出取消订单对话框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissCancelDialog(DismissCancelDialog dismissCancelDialog){
        // The isAdded check skips a dialog that is not attached, so dismiss is called only on a
        // showing dialog, and the field is cleared only in that branch.
        if (messageDialog != null && messageDialog.isAdded()){
            messageDialog.dismiss();
            messageDialog = null;
        }
    }


    private void replaceFragment(FragmentManager fm, Fragment fragment,
                                   String tag) {
        // Each switch, even to the tab already shown, adds a back stack entry named by the tag, so
        // Back returns through earlier tabs. A jump to the open order's tab may come while the app
        // is in the background, after its state was saved.
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes the fragments now added to the container and adds this one under the
        // tag, which is how the navigate methods find it again.
        ft.replace(CONTAINER, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * 快车
     */
    private void navigateToFastTrain() {
        // Each navigate method follows the same three steps: highlight the label, find the screen
        // by tag or create it, then replace the container's content.
        setNavBg(0);
        final String tag = TAG_FAST_TRAIN;
        // This is the activity's fragment manager rather than the child manager, so the tab
        // screens and their back stack belong to the activity, and getActivity must not be null
        // here.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new FastTrainFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 顺风车
     */
    private void navigateToHitchingRide() {
        setNavBg(1);
        final String tag = TAG_HITCHING_RIDE;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new HitchRideFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 专车
     */
    private void navigateToSpeciaCar() {
        setNavBg(2);
        final String tag = TAG_SPECIAL_CAR;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        // Arguments are set only on a new instance; a reused special car screen keeps the Bundle
        // it was created with. It receives sex 1, where the women's tab passes 0.
        if (frg == null) {
            frg = new SpecialCarFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("sex",1);
            frg.setArguments(bundle);
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 女士
     */
    private void navigateToWomanSpeciaCar() {
        setNavBg(5);
        final String tag = TAG_WOMAN_SPECIAL_CAR;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            // Uses the same class as the special car tab and is told apart only by sex 0 and its
            // own tag, which keeps the two instances separate.
            frg = new SpecialCarFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("sex",0);
            frg.setArguments(bundle);
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 代驾
     */
    private void navigateToDesignatedDriver() {
        setNavBg(3);
        final String tag = TAG_DESIGNATED_DRIVER;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new DesignatedDriverFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 洗车
     */
    private void navigateToWashCar() {
        setNavBg(4);
        final String tag = TAG_WASH_CAR;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new WashCarFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 出租车
     */
    private void navigateToTaxi() {
        setNavBg(6);
        final String tag = TAG_TAXI;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new TaxiFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    //设置tab背景状态
    private void setNavBg(int position) {
        // Resets all seven labels to the plain text colour and title background before styling
        // one, so a position outside 0 to 6 leaves every label plain.
        tv_fast_train.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_hitching_ride.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_special_car.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_woman_special_car.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_designated_driver.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_wash_car.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_taxi.setTextColor(getResources().getColor(R.color.color_txt_5));
        tv_fast_train.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_hitching_ride.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_special_car.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_woman_special_car.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_designated_driver.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_wash_car.setBackgroundColor(getResources().getColor(R.color.color_title));
        tv_taxi.setBackgroundColor(getResources().getColor(R.color.color_title));
        // The indexes differ from JumpTab's order types: women's special car is index 5 but order
        // type 8, while taxi is 6 in both.
        switch (position) {
            case 0://快车
                tv_fast_train.setBackgroundResource(R.drawable.corners_border_tab);
                tv_fast_train.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 1://顺风车
                tv_hitching_ride.setBackgroundResource(R.drawable.corners_border_tab);
                tv_hitching_ride.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 2://专车
                tv_special_car.setBackgroundResource(R.drawable.corners_border_tab);
                tv_special_car.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 3://代驾
                tv_designated_driver.setBackgroundResource(R.drawable.corners_border_tab);
                tv_designated_driver.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 4://洗车
                tv_wash_car.setBackgroundResource(R.drawable.corners_border_tab);
                tv_wash_car.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 5://女士专车
                tv_woman_special_car.setBackgroundResource(R.drawable.corners_border_tab);
                tv_woman_special_car.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 6://出租车
                tv_taxi.setBackgroundResource(R.drawable.corners_border_tab);
                tv_taxi.setTextColor(getResources().getColor(R.color.color_theme));
                break;
        }
    }

    /**
     * 是否显示tab 还是显示title
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hiddenTabOrShowEvent(HiddenOrShowTabEvent event){
        //判断是显示首页title还是其它详情页title
        if (event.isShowTitle()){
            // Only one of the two title bars is visible at a time.
            rl_title_1.setVisibility(View.VISIBLE);
            rl_title_2.setVisibility(View.GONE);
        }else{
            rl_title_2.setVisibility(View.VISIBLE);
            rl_title_1.setVisibility(View.GONE);
        }
        //判断详情页左边的×是否显示
        ib_cancle.setVisibility(event.isLeftShow() ? View.VISIBLE : View.GONE);
        //判断 详情页右边显示取消 还是不显示取消两个字
        tv_right.setVisibility(event.isRightShow() ? View.VISIBLE : View.GONE);
        // The title text is set whichever bar is shown, so an event for the home title still
        // overwrites tv_title.
        tv_title.setText(event.getTitle());
        // The tab strip's visibility is set separately from the title choice, so an event can show
        // a detail title together with the tabs.
        if (event.isShowTab()){
            ll_tab.setVisibility(View.VISIBLE);
        }else{
            ll_tab.setVisibility(View.GONE);
        }
    }
}
