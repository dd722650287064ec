/*
 * Shows one order's details and takes the user through paying for it and rating the driver. init
 * reads orderId and orderType from the launching intent, registers with EventBus and requests the
 * order. The parsed OrderDetail is kept in a field, and initUI chooses which panels to show from
 * its order state and type. Every click goes through onClick, which keeps the three payment
 * checkboxes mutually exclusive through current_pay and starts the chosen payment. Balance and
 * cash payments post a PaySuccess event on success, and this activity receives it in paySuccess to
 * switch to the rating panel; canBack, set for unpaid orders, makes onKeyDown swallow the back
 * key.
 */
package com.dalrino.benbenuser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.bean.OrderDetail;
import com.dalrino.benbenuser.custom.RoundedImageView;
import com.dalrino.benbenuser.eventbus.PaySuccess;
import com.dalrino.benbenuser.netty.nettybean.NoticeUserToPay;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.ridemodule.activity.ComplaintsActivity;
import com.dalrino.benbenuser.util.AtyContainer;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.ImgTools;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 订单详情
 */

public class OrderDetail2Activity extends BaseActivity {
    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.headportrait)
    private RoundedImageView headportrait;
    @ViewID(id = R.id.tv_name)
    private TextView tv_name;
    @ViewID(id = R.id.ratingbar)
    private RatingBar ratingbar;
    @ViewID(id = R.id.tv_score)
    private TextView tv_score;
    @ViewID(id = R.id.tv_order_num)
    private TextView tv_order_num;
    @ViewID(id = R.id.tv_car_style)
    private TextView tv_car_style;
    @ViewID(id = R.id.ib_phone)
    private ImageButton ib_phone;
    @ViewID(id = R.id.tv_order_state)
    private TextView tv_order_state;
    @ViewID(id = R.id.tv_amount)
    private TextView tv_amount;
    @ViewID(id = R.id.ll_cost_detail)
    private LinearLayout ll_cost_detail;
    @ViewID(id = R.id.tv_vouchers)
    private TextView tv_vouchers;
    @ViewID(id = R.id.ll_pay)
    private LinearLayout ll_pay;
    @ViewID(id = R.id.checkbox_balance)
    private CheckBox checkbox_balance;//余额支付
    @ViewID(id = R.id.checkbox_online)
    private CheckBox checkbox_online;//在线支付
    @ViewID(id = R.id.checkbox_cash)
    private CheckBox checkbox_cash;//现金支付
    @ViewID(id = R.id.rl_balance)
    private RelativeLayout rl_balance;
    @ViewID(id = R.id.rl_online)
    private RelativeLayout rl_online;
    @ViewID(id = R.id.rl_cash)
    private RelativeLayout rl_cash;
    @ViewID(id = R.id.submit_pay)
    private Button submit_pay;

    @ViewID(id = R.id.tip_evaluation)
    private TextView tip_evaluation;
    @ViewID(id = R.id.ll_evaluation)
    private LinearLayout ll_evaluation;
    @ViewID(id = R.id.rl_evaluation)
    private RelativeLayout rl_evaluation;
    @ViewID(id = R.id.rb_evaluation)
    private RatingBar rb_evaluation;
    @ViewID(id = R.id.et_content)
    private EditText et_content;
    @ViewID(id = R.id.submit_evaluation)
    private Button submit_evaluation;
    @ViewID(id = R.id.detail)
    private TextView detail;
    /**
     * Order id from the intent extra; -1 means the extra was missing, and then no details request
     * is sent.
     */
    private int orderId;
    /**
     * Order type as a numeric string from the intent; it decides role, whether the cash row is
     * hidden and whether the cost detail is hidden.
     */
    private String orderType;
    /**
     * Filled only by the getOrderDetails response; the click handlers that read it expect that
     * response to have arrived first.
     */
    private OrderDetail orderDetail;
    /**
     * Derived from orderType in init and passed to DriverHomeActivity when the avatar is tapped.
     */
    private int role;
    private final int PAY_BALANCE = 1; //余额支付
    private final int PAY_ONLINE = 2; //在线支付
    private final int PAY_CASH = 3; //现金支付
    /**
     * Selected payment method, one of the PAY_ constants, or -1 when no checkbox is checked;
     * submit_pay branches on it.
     */
    private int current_pay = -1;
    /**
     * Rating sent with the evaluation; it stays 5 if the user never moves the rating bar, since
     * the listener is attached only in states 5 and 6.
     */
    private float score = 5f;
    /**
     * True while the order is unpaid (states 4 and 5); onKeyDown then consumes the back key.
     * paySuccess resets it to false.
     */
    private boolean canBack = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews so that the annotated view fields can be
        // resolved against it.
        setContentView(R.layout.activity_order_detail2);
        initViews();
        // init must run before initEvents; both depend on the views initViews prepares.
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("订单详情", R.mipmap.back_btn, "投诉");

        // Registration is paired with unregister in onDestroy; it is what lets paySuccess receive
        // events while the screen is alive.
        EventBus.getDefault().register(this);

        orderId = getIntent().getIntExtra("orderId", -1);
        orderType = getIntent().getStringExtra("orderType");
        // Both extras are required; without them the screen keeps its layout defaults and
        // orderDetail stays null.
        if (orderId != -1 && orderType != null) {
            getOrderDetails(orderId + "", orderType);
        }

        // An orderType of "1" removes the cash option, so only balance and online payment can be
        // chosen.
        if (!TextUtils.isEmpty(orderType) && "1".equals(orderType)) {
            rl_cash.setVisibility(View.GONE);//隐藏现金支付
        }
        // Maps the order type to the role value expected by the driver page: 0 gives 1, 1, 2 and 8
        // give 0, 3 gives 2, 6 gives 4, and any other value gives 3.
        switch (Utils.toInt(orderType)) {
            case 0:
                role = 1;
                break;
            case 1:
                role = 0;
                break;
            case 2:
            case 8:
                role = 0;
                break;
            case 3:
                role = 2;
                break;
            case 6:
                role = 4;
                break;
            default:
                role = 3;
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from calling paySuccess on a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // The activity itself is the listener for every clickable view, so all taps are dispatched
        // by view id in onClick.
        back_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        checkbox_balance.setOnClickListener(this);
        checkbox_online.setOnClickListener(this);
        checkbox_cash.setOnClickListener(this);
        submit_evaluation.setOnClickListener(this);
        submit_pay.setOnClickListener(this);
        ll_cost_detail.setOnClickListener(this);
        headportrait.setOnClickListener(this);
        ib_phone.setOnClickListener(this);
    }

    /**
     * Clears all three payment boxes without touching current_pay; callers set current_pay
     * themselves.
     */
    private void UnCheckAll() {
        checkbox_balance.setChecked(false);
        checkbox_online.setChecked(false);
        checkbox_cash.setChecked(false);
    }

    /**
     * 选择当前支付方式，其他取消选中
     */
    private void selectCheck(int position) {
        // Clearing first guarantees that at most one box stays checked; a position outside 0 to 2
        // leaves all three unchecked.
        UnCheckAll();
        switch (position) {
            case 0:
                checkbox_balance.setChecked(true);
                break;
            case 1:
                checkbox_online.setChecked(true);
                break;
            case 2:
                checkbox_cash.setChecked(true);
                break;
        }
    }

    @Override
    protected void finishWithAnim() {
        // Every activity held in AtyContainer is finished before this one, so the back button
        // leaves the whole stacked flow.
        AtyContainer.getInstance().finishAllActivity();
        super.finishWithAnim();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.headportrait:
                intent = new Intent(mContext, DriverHomeActivity.class);
                // Reads orderDetail without a null check, so the tap expects the details to be
                // loaded already.
                intent.putExtra("driverId", orderDetail.getDriverId())
                        .putExtra("role", role);
                startActivity(intent);
                startSlideRightInAnim();
                break;
            case R.id.ib_phone:
                // ACTION_DIAL only opens the dialer with the driver's number filled in; the user
                // still places the call.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderDetail.getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
                break;
            case R.id.ll_cost_detail:
                // Copies the fee breakdown from the loaded order into a NoticeUserToPay so
                // CostDetailActivity can show it; the whole object travels as one Serializable
                // extra.
                NoticeUserToPay noticeUserToPay = new NoticeUserToPay();
                NoticeUserToPay.ConBean conBean = new NoticeUserToPay.ConBean();
                conBean.setPaymoney(orderDetail.getTotalFee());
                conBean.setStartmoney(orderDetail.getStartmoney());
                conBean.setWaitmoney(orderDetail.getWaitmoney());
                conBean.setMileagemoney(orderDetail.getMileagemoney());
                conBean.setRemark(orderDetail.getRemark());
                conBean.setOrdermoney(orderDetail.getOrdermoney());
                conBean.setStartmileage(orderDetail.getStartmileage());
                conBean.setMileage(orderDetail.getMileage());
                noticeUserToPay.setCon(conBean);
                Bundle bundle = new Bundle();
                bundle.putSerializable("noticeUserToPay", noticeUserToPay);
                startActivity(new Intent(this, CostDetailActivity.class).putExtras(bundle));
                startSlideRightInAnim();
                break;
            case R.id.checkbox_balance:
                // A CheckBox has already toggled when its click arrives, so isChecked gives the
                // new state. Example: balance is checked and the user taps online; online reads
                // true, selectCheck(1) unchecks balance, and current_pay becomes PAY_ONLINE.
                if (!checkbox_balance.isChecked()) {
                    UnCheckAll();
                    current_pay = -1;
                } else {
                    selectCheck(0);
                    current_pay = PAY_BALANCE;
                }
                break;
            case R.id.checkbox_online:
                if (!checkbox_online.isChecked()) {
                    UnCheckAll();
                    current_pay = -1;
                } else {
                    selectCheck(1);
                    current_pay = PAY_ONLINE;
                }
                break;
            case R.id.checkbox_cash:
                if (!checkbox_cash.isChecked()) {
                    UnCheckAll();
                    current_pay = -1;
                } else {
                    selectCheck(2);
                    current_pay = PAY_CASH;
                }
                break;
            case R.id.submit_evaluation:
                addEvaluateNetWork();
                break;
            case R.id.submit_pay:
                // With nothing selected, current_pay is -1 and only the toast is shown.
                switch (current_pay) {
                    case PAY_BALANCE: //余额支付
                        // The string "2" is the payStyle sent to the pay-info request for balance
                        // payment.
                        balanceOrCashPay("2");
                        break;
                    case PAY_ONLINE: //在线支付
                        if (orderDetail != null) {
                            // The online payment itself happens in OnlinePayActivity, which
                            // receives the amount and order number; this screen changes only if a
                            // PaySuccess event reaches paySuccess.
                            startActivity(new Intent(this, OnlinePayActivity.class)
                                    .putExtra("paymoney", orderDetail.getTotalFee())
                                    .putExtra("orderNum", orderDetail.getOrdernum())
                            );
                            startSlideRightInAnim();
                        }
                        break;
                    case PAY_CASH: //现金支付
                        cashPay(orderDetail.getOrdernum());
                        break;
                    default:
                        Utils.showToast(mContext, "请选择支付方式");
                        break;
                }
                break;
            case R.id.back_btn:
                finishWithAnim();
                break;
            case R.id.right_btn:
                // The complaint is filed against the order's driver, whose id is sent as coverId
                // together with the order type and id.
                int coverId = orderDetail.getDriverId();
                intent = new Intent(mContext, ComplaintsActivity.class)
                        .putExtra("coverId", coverId)
                        .putExtra("orderType", orderDetail.getOrderType())
                        .putExtra("orderId", orderDetail.getOrderId())
                ;
                startActivity(intent);
                startSlideRightInAnim();
                break;
        }
    }

    private void addEvaluateNetWork() {
        // The progress dialog opened here is closed in onResult.
        startProgressDialog("加载中...");
        String userId = GlobalData.getInstance().getUserId();
        // The rating is truncated to an int, so a rating of 4.5 is sent as 4. The text field
        // contents are sent as they are, even when empty.
        RequestManager.addEvaluate(
                Utils.toInt(orderId),
                Utils.toInt(userId),
                orderDetail.getDriverId(),//driverId
                orderType,//orderType
                (int) score,//score
                et_content.getText().toString(),//content
                new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        Utils.showToast(mContext, resultData.getMessage());
                        // On success the form is locked so the same order cannot be rated again
                        // from this screen.
                        submit_evaluation.setVisibility(View.GONE);
                        rb_evaluation.setEnabled(false);
                        et_content.setEnabled(false);
                        et_content.setFocusable(false);
                        setDefaultTitleTxt("订单详情", R.mipmap.back_btn, "投诉");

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

    /**
     * 余额支付 或 现金支付
     */
    private void balanceOrCashPay(String payStyle) {
        // Without loaded details nothing is sent and no progress dialog is opened.
        if (orderDetail != null) {
            startProgressDialog("加载中...");
            RequestManager.getPayInfo(
                    payStyle,
                    orderDetail.getOrdernum(),
                    "订单支付",
                    "打车订单支付",
                    orderDetail.getTotalFee(),
                    new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData resultData) {
                            Utils.showToast(mContext, resultData.getMessage());
                            tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>已支付</font>"));
                            tip_evaluation.setText("匿名评价司机");
                            ll_pay.setVisibility(View.GONE);
                            submit_pay.setVisibility(View.GONE);
                            ll_evaluation.setVisibility(View.VISIBLE);
                            et_content.setVisibility(View.VISIBLE);
                            submit_evaluation.setVisibility(View.VISIBLE);
                            // This activity is registered too, so the event also reaches its own
                            // paySuccess, which hides the phone button and clears canBack on top
                            // of the changes made here.
                            EventBus.getDefault().post(new PaySuccess());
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
                    }
            );
        }
    }

    /**
     * 现金支付
     */
    private void cashPay(String ordernum) {
        startProgressDialog("加载中...");
        // Sends only the order number; the server response message is shown as a toast on success
        // and on failure.
        RequestManager.cashPay(
                ordernum,
                new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResult() {
                        super.onResult();
                        stopProgressDialog();
                    }

                    @Override
                    public void onResponse(ResultData resultData) {
                        Utils.showToast(mContext, resultData.getMessage());
                        tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>已支付</font>"));
                        tip_evaluation.setText("匿名评价司机");
                        ll_pay.setVisibility(View.GONE);
                        submit_pay.setVisibility(View.GONE);
                        ll_evaluation.setVisibility(View.VISIBLE);
                        // The evaluation text and submit button are not shown here directly; the
                        // PaySuccess handler in this activity makes them visible.
                        EventBus.getDefault().post(new PaySuccess());
                    }

                    @Override
                    public void onError(Call call, String e) {
                        super.onError(call, e);
                        Utils.showToast(mContext, e);
                    }
                }
        );

    }

    /**
     * 获取订单详情
     */
    private void getOrderDetails(String orderId, String orderType) {
        startProgressDialog("加载中...");
        RequestManager.getOrderDetails(
                orderId,
                orderType,
                new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        JSONObject jsonObject = resultData.getJsonObject();
                        // Gson builds the OrderDetail from the response JSON, and the result
                        // replaces the field before the screen is filled from it.
                        orderDetail = new Gson().fromJson(jsonObject.toString(), new TypeToken<OrderDetail>() {
                        }.getType());
                        initUI(orderDetail);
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
                }
        );
    }

    /**
     * The parameter has the same name as the field and receives the same object, so both names
     * refer to one order here.
     */
    private void initUI(OrderDetail orderDetail) {
        ImgTools.getInstance().getImgFromNetByUrl(
                orderDetail.getHeadUrl(),
                headportrait,
                R.mipmap.icon_default
        );
        tv_name.setText(orderDetail.getDname());
        ratingbar.setRating(orderDetail.getScore());
        // Locale.CHINA fixes '.' as the decimal separator. A score of 4.86 is shown as "4.9", and
        // a total fee of 23.5 is shown as "23.50".
        tv_score.setText(String.format(Locale.CHINA, "%.1f", orderDetail.getScore()));
        tv_order_num.setText(String.format(Locale.CHINA, "%d单", orderDetail.getGordernum()));
        tv_amount.setText(String.format(Locale.CHINA, "%.2f", orderDetail.getTotalFee()));
        int orderState = orderDetail.getOrderState();
        String carnum = orderDetail.getCarnum();
        String cartypename = orderDetail.getCartypename();
        // Type 6 orders show the company name. Other types show the car type name only when it is
        // non-empty, otherwise the view keeps its layout visibility.
        if (orderDetail.getOrderType() == 6) {
            tv_car_style.setVisibility(View.VISIBLE);
            tv_car_style.setText(orderDetail.getCompanyName());
        } else {
            if (!TextUtils.isEmpty(cartypename)) {
                tv_car_style.setVisibility(View.VISIBLE);
                tv_car_style.setText(cartypename);
            }
        }
        // Type 3 shows only the driver name, type 4 shows the merchant name, and every other type
        // adds the plate number after the driver name.
        if (orderDetail.getOrderType() == 3) {
            tv_name.setText(orderDetail.getDname());
        } else if (orderDetail.getOrderType() == 4) {
            tv_name.setText(orderDetail.getMername());
        } else {
            tv_name.setText(orderDetail.getDname() + " " + carnum);
        }
        // The phone button is shown only for states 0 to 5, so contact ends once the order is
        // paid.
        ib_phone.setVisibility(orderState > 5 ? View.GONE : View.VISIBLE);

        // States 0 to 3 change nothing here, so the layout defaults stay. States 4 and 5 show the
        // payment panel, 6 the rating form, 7 the stored rating as read-only, and 8 hides cost and
        // rating.
        switch (orderState) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            case 4: //等待支付
                tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>未支付</font>"));
                tip_evaluation.setText("选择支付方式");
                ll_evaluation.setVisibility(View.GONE);
                ll_pay.setVisibility(View.VISIBLE);
                submit_pay.setVisibility(View.VISIBLE);
                canBack = true;
                break;
            case 5://待支付
                tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>未支付</font>"));
                tip_evaluation.setText("选择支付方式");
                ll_evaluation.setVisibility(View.GONE);
                ll_pay.setVisibility(View.VISIBLE);
                submit_pay.setVisibility(View.VISIBLE);
                // Only state 5 attaches the rating listener while payment is still open, so the
                // score the user picks here is kept for the rating after paying.
                et_content.setVisibility(View.VISIBLE);
                rb_evaluation.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        score = rating;
                    }
                });

                canBack = true;
                break;
            case 6://未评价
                tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>已支付</font>"));
                tip_evaluation.setText("匿名评价司机");
                ll_evaluation.setVisibility(View.VISIBLE);
                ll_pay.setVisibility(View.GONE);
                submit_pay.setVisibility(View.GONE);
                et_content.setVisibility(View.VISIBLE);
                submit_evaluation.setVisibility(View.VISIBLE);
                rb_evaluation.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        score = rating;
                    }
                });

                break;
            case 7://已评价
                tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>已支付</font>"));
                tip_evaluation.setText("已支付");
                ll_pay.setVisibility(View.GONE);
                ll_evaluation.setVisibility(View.VISIBLE);
                submit_pay.setVisibility(View.GONE);
                et_content.setVisibility(View.VISIBLE);
                submit_evaluation.setVisibility(View.GONE);
                // The stored rating and comment are shown and the controls are disabled, which
                // keeps an order from being rated twice.
                rb_evaluation.setRating(orderDetail.getEscore());
                et_content.setText(orderDetail.getContent());
                rb_evaluation.setEnabled(false);
                et_content.setEnabled(false);
                et_content.setFocusable(false);

                break;
            case 8://已取消
                tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>已取消</font>"));
                ll_cost_detail.setVisibility(View.GONE);
                rl_evaluation.setVisibility(View.GONE);
                break;
        }


        // The cost breakdown is hidden when otype is 1, when the intent's orderType string is "1",
        // or when the loaded order type is 4 or 6. Any one of these is enough.
        if (orderDetail.getOtype() == 1//隐藏计费详情
                || "1".equals(orderType)
                || orderDetail.getOrderType() == 4
                || orderDetail.getOrderType() == 6
                ) {
            ll_cost_detail.setVisibility(View.GONE);
        }
        if (orderDetail.getOrderType() == 6) {//显示券抵扣信息
            tv_vouchers.setVisibility(View.VISIBLE);
            // Shows the coupon deduction with one decimal; for example, 5 becomes "券已抵扣5.0元".
            tv_vouchers.setText(String.format(Locale.CHINA, "券已抵扣%.1f元", orderDetail.getDeducmoney()));
        }
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so the view changes are safe for the UI
     * even when the event is posted from a network callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess) {

        tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>已支付</font>"));
        tip_evaluation.setText("匿名评价司机");
        ll_pay.setVisibility(View.GONE);
        submit_pay.setVisibility(View.GONE);
        ll_evaluation.setVisibility(View.VISIBLE);
        et_content.setVisibility(View.VISIBLE);
        submit_evaluation.setVisibility(View.VISIBLE);
        setDefaultTitleTxt("订单详情", R.mipmap.back_btn, "投诉");
        // Once paid, the back key goes back to normal handling in onKeyDown.
        canBack = false;
        ib_phone.setVisibility(View.GONE);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Every activity in AtyContainer is finished on any back press, before the canBack
                // check runs.
                AtyContainer.getInstance().finishAllActivity();
                // While canBack is true the method returns true without calling super, so the key
                // counts as handled and the default back handling is skipped.
                if (canBack) {
                    returnValue = canBack;
                } else {
                    returnValue = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }
}
