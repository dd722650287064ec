/*
 * Shows one ride order's driver, amount and state, and lets the rider either pay it or rate the
 * driver. The order and driver data arrive as two serializable intent extras, which init reads and
 * initUI renders. Clicks are routed through onClick to payment, rating, complaint and navigation
 * actions. Payment success, whether from this screen's own requests or posted by another screen,
 * reaches paySuccess over EventBus and switches the layout from the pay panel to the rating panel.
 * The canBack flag, set while the order is unpaid, makes the hardware back key do nothing until
 * payment is done.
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

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.custom.RoundedImageView;
import com.dalrino.benbenuser.eventbus.PaySuccess;
import com.dalrino.benbenuser.netty.nettybean.NoticeUserToPay;
import com.dalrino.benbenuser.netty.nettybean.StartBillingRsp;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.ridemodule.activity.ComplaintsActivity;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.ImgTools;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单详情
 * 5:待支付
 * 6:已支付
 */
public class OrderDetailActivity extends BaseActivity {
    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.tv_order_state)
    private TextView tv_order_state;
    @ViewID(id = R.id.headportrait)
    private RoundedImageView headportrait;
    @ViewID(id = R.id.ib_phone)
    private ImageButton ib_phone;
    @ViewID(id = R.id.tv_name)
    private TextView tv_name;
    @ViewID(id = R.id.tv_car_style)
    private TextView tv_car_style;
    @ViewID(id = R.id.tv_vouchers)
    private TextView tv_vouchers;
    @ViewID(id = R.id.tv_score)
    private TextView tv_score;
    @ViewID(id = R.id.ratingbar)
    private RatingBar ratingbar;
    @ViewID(id = R.id.tv_order_num)
    private TextView tv_order_num;
    @ViewID(id = R.id.tv_amount)
    private TextView tv_amount;
    @ViewID(id = R.id.tip_evaluation)
    private TextView tip_evaluation;
    @ViewID(id = R.id.ll_evaluation)
    private LinearLayout ll_evaluation;
    @ViewID(id = R.id.ll_pay)
    private LinearLayout ll_pay;
    @ViewID(id = R.id.rb_evaluation)
    private RatingBar rb_evaluation;
    @ViewID(id = R.id.et_content)
    private EditText et_content;
    @ViewID(id = R.id.submit_evaluation)
    private Button submit_evaluation;
    @ViewID(id = R.id.detail)
    private TextView detail;
    @ViewID(id = R.id.checkbox_balance)
    private CheckBox checkbox_balance;
    @ViewID(id = R.id.checkbox_online)
    private CheckBox checkbox_online;
    @ViewID(id = R.id.checkbox_cash)
    private CheckBox checkbox_cash;
    /**
     * The cash and online row fields below reuse this same layout id, so all three fields are
     * bound to one row.
     */
    @ViewID(id = R.id.rl_balance)
    private RelativeLayout rl_balance;
    @ViewID(id = R.id.rl_balance)
    private RelativeLayout rl_online;
    @ViewID(id = R.id.rl_balance)
    private RelativeLayout rl_cash;
    @ViewID(id = R.id.submit_pay)
    private Button submit_pay;
    @ViewID(id = R.id.ll_cost_detail)
    private LinearLayout ll_cost_detail;

    /**
     * Codes kept in current_pay and matched by the submit_pay branch; -1 means no payment method
     * chosen.
     */
    private final int PAY_BALANCE = 1;
    private final int PAY_ONLINE = 2;
    private final int PAY_CASH = 3;

    private int current_pay = -1;

    private StartBillingRsp startBillingRsp;
    private NoticeUserToPay noticeUserToPay;
    private int orderId = -1;
    private String ordernum;
    /**
     * Rating sent with the evaluation, updated on every rating bar change; it stays at 5.0 if the
     * rider never touches the bar.
     */
    private float score = 5.0f;
    /**
     * Role code passed to the driver home page, derived from orderType in init.
     */
    private int role;
    private int orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before init, because init calls initUI, which writes to the bound
        // views; initEvents comes last so listeners attach to views that already exist.
        setContentView(R.layout.activity_order_detail);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("订单详情", null, "投诉");
        // Registered here and unregistered in onDestroy so paySuccess only receives events while
        // this screen is alive.
        EventBus.getDefault().register(this);
        noticeUserToPay = (NoticeUserToPay) getIntent().getSerializableExtra("noticeUserToPay");
        startBillingRsp = (StartBillingRsp) getIntent().getSerializableExtra("startBillingRsp");
        // orderType and orderId come from noticeUserToPay before the null check below, so this
        // screen expects that extra to be present.
        orderType = noticeUserToPay.getCon().getOrderType();
        orderId = Utils.toInt(noticeUserToPay.getCon().getOrderId());
        if (startBillingRsp != null && noticeUserToPay != null) {
            initUI(startBillingRsp, noticeUserToPay);
        }

        //按订单类型确定司机主页的角色
        switch (orderType) {
            case 0:
                role = 1;
                break;
            case 1:
                role = 0;
                break;
            case 2:
                role = 0;
                break;
            case 3:
                role = 2;
                break;
            case 6:
                role = 4;
                break;
            case 8:
                role = 0;
                break;
            default:
                role = 3;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in init; without it EventBus would keep a reference to the
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fills the driver header, amount and state-dependent panels from the two data objects; called
     * once from init only when both are non-null.
     */
    private void initUI(final StartBillingRsp startBillingRsp, NoticeUserToPay noticeUserToPay) {
        ImgTools.getInstance().getImgFromNetByUrl(startBillingRsp.getCon().getHeadUrl(), headportrait, R.mipmap.icon_default);
        // One decimal for the label while the rating bar gets the raw value, e.g. a score of 4.86
        // shows as "4.9" and fills the stars to 4.86.
        tv_score.setText(String.format(Locale.CHINA, "%.1f", startBillingRsp.getCon().getScore()));
        ratingbar.setRating((float) startBillingRsp.getCon().getScore());
        ordernum = noticeUserToPay.getCon().getOrdernum();
        // Driver's order count with the unit appended, e.g. 37 becomes "37单"; the amount below
        // always shows two decimals, e.g. 12.5 becomes "12.50".
        tv_order_num.setText(String.format(Locale.CHINA, "%d单", startBillingRsp.getCon().getOrderCount()));
        tv_amount.setText(String.format(Locale.CHINA, "%.2f", noticeUserToPay.getCon().getPaymoney()));

        //打电话
        ib_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拨号：主要帮用户快速拨出电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + startBillingRsp.getCon().getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
            }
        });
        String carnum = startBillingRsp.getCon().getCarnum();
        String cartypename = startBillingRsp.getCon().getCartypename();
        // Local order type read from startBillingRsp, shadowing the field read from
        // noticeUserToPay in init; the checks below for types 4 and 6 use this local value.
        int orderType = startBillingRsp.getCon().getOrderType();
        //订单类型6只显示公司名称
        if (orderType == 6) {
            tv_car_style.setVisibility(View.VISIBLE);
            tv_car_style.setText(startBillingRsp.getCon().getCompanyName());
        } else if (!TextUtils.isEmpty(cartypename)) {
            tv_car_style.setVisibility(View.VISIBLE);
            tv_car_style.setText(cartypename);
        }
        // Type 3 shows the driver name alone, type 4 the merchant name, and any other type the
        // driver name followed by the plate number.
        if (noticeUserToPay.getCon().getOrderType() == 3) {
            tv_name.setText(startBillingRsp.getCon().getDname());
        } else if (noticeUserToPay.getCon().getOrderType() == 4) {
            tv_name.setText(startBillingRsp.getCon().getMername());
        } else {
            tv_name.setText(startBillingRsp.getCon().getDname() + " " + carnum);
        }


        int state = noticeUserToPay.getCon().getState();
        // The call button only stays visible up to state 5, so a paid order (6) hides it.
        ib_phone.setVisibility(state > 5 ? View.GONE : View.VISIBLE);
        if (5 == state) {
            //待支付
            tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#EE4444'>" + "未支付" + "</font>"));
            tip_evaluation.setText("选择支付方式");
            ll_evaluation.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            submit_pay.setVisibility(View.VISIBLE);

            // While unpaid, back-key presses are swallowed by onKeyDown; paySuccess clears this
            // again.
            canBack = true;
        } else if (6 == state) {
            //已经完成
            tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#EE4444'>" + "已支付" + "</font>"));
            tip_evaluation.setText("匿名评价司机");
            ll_evaluation.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
            et_content.setVisibility(View.VISIBLE);
            submit_evaluation.setVisibility(View.VISIBLE);

        }

        // The cost detail row is hidden when otype is 1 or the order type is 4 or 6, so its click
        // in onClick can only fire for other orders.
        if (noticeUserToPay.getCon().getOtype() == 1 || orderType == 4 || orderType == 6) {
            ll_cost_detail.setVisibility(View.GONE);
        }

        //订单类型6显示券已抵扣金额
        if (orderType == 6) {
            tv_vouchers.setVisibility(View.VISIBLE);
            // Deducted voucher amount with one decimal, e.g. 8.0 shows as "券已抵扣8.0元".
            tv_vouchers.setText(String.format(Locale.CHINA, "券已抵扣%.1f元", noticeUserToPay.getCon().getDeducmoney()));
        }
    }

    @Override
    protected void initEvents() {
        super.initEvents();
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

        rb_evaluation.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Keeps the latest value whether the change came from the user or from code;
                // addEvaluateNetWork reads it when submitting.
                score = rating;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below then dispatches by view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.headportrait:
                startActivity(new Intent(mContext, DriverHomeActivity.class)
                        .putExtra("driverId", startBillingRsp.getCon().getDriverId()).putExtra("role", role));
                startSlideRightInAnim();
                break;
            case R.id.ib_phone:
                //拨号：主要帮用户快速拨出电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + startBillingRsp.getCon().getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
                break;
            case R.id.ll_cost_detail:
                //消费明细
                Bundle bundle = new Bundle();
                bundle.putSerializable("noticeUserToPay", noticeUserToPay);
                startActivity(new Intent(this, CostDetailActivity.class).putExtras(bundle));
                startSlideRightInAnim();
                break;
            case R.id.checkbox_balance:
                // A CheckBox has already toggled itself when onClick runs, so an unchecked state
                // here means the rider tapped the selected option to clear it.
                if (!checkbox_balance.isChecked()) {
                    UnCheckAll();
                    current_pay = -1;
                } else {
                    // selectCheck clears all three boxes before ticking one, which keeps the
                    // choice exclusive, e.g. choosing cash after balance leaves only cash ticked
                    // and current_pay at 3.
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
                switch (current_pay) {
                    case PAY_BALANCE://余额支付
                        //上传服务器通知支付完成
                        balanceOrCashPay("2");
                        break;
                    case PAY_ONLINE://网上支付
                        //去在线支付
                        if (noticeUserToPay != null) {
                            // Online payment leaves this screen; this screen changes its state
                            // only when a PaySuccess event reaches paySuccess.
                            startActivity(new Intent(this, OnlinePayActivity.class)
                                    .putExtra("paymoney", noticeUserToPay.getCon().getPaymoney())
                                    .putExtra("orderNum", ordernum));
                            startSlideRightInAnim();
                        }
                        break;
                    case PAY_CASH://现金支付
                        // Uses the order number straight from noticeUserToPay rather than the
                        // cached ordernum field, which holds the same value set in initUI.
                        cashPay(noticeUserToPay.getCon().getOrdernum());
                        break;
                    default:
                        Utils.showToast(mContext, "请选择支付方式");
                        break;
                }
                break;
            case R.id.back_btn:
                // Result code 110 is returned to the caller before this screen closes.
                setResult(110);
                finishWithAnim();
                break;
            case R.id.right_btn:
                // The complaint targets the driver id, with order type and id passed along so the
                // complaint is tied to this order.
                int coverId = startBillingRsp.getCon().getDriverId();
                startActivity(new Intent(mContext, ComplaintsActivity.class).
                        putExtra("coverId", coverId).
                        putExtra("orderType", noticeUserToPay.getCon().getOrderType()).
                        putExtra("orderId", noticeUserToPay.getCon().getOrderId()));
                startSlideRightInAnim();
                break;
        }
    }

    /**
     * Reports a cash payment for the given order number; the progress dialog opened here is closed
     * in onResult.
     */
    private void cashPay(String ordernum) {
        startProgressDialog("加载中...");
        RequestManager.cashPay(ordernum, new HttpUtils.ResultCallback<ResultData>() {

            @Override
            public void onResponse(ResultData resultData) {
                // On success the screen switches to the paid layout, then posts PaySuccess;
                // because this activity is registered, its own paySuccess also runs and finishes
                // the switch.
                Utils.showToast(mContext, resultData.getMessage());
                //完成支付
                tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#EE4444'>" + "已支付" + "</font>"));
                tip_evaluation.setText("匿名评价司机");
                ll_pay.setVisibility(View.GONE);
                submit_pay.setVisibility(View.GONE);
                ll_evaluation.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new PaySuccess());
            }

            @Override
            public void onResult() {
                super.onResult();
                // onResult is where the dialog is stopped, in both the success and the error path
                // shown here.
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
     * 余额支付
     *
     * @param payStyle 支付方式，2为余额支付
     */
    private void balanceOrCashPay(String payStyle) {
        startProgressDialog("加载中...");
        // Sends pay style, order number, two fixed description strings and the amount; the success
        // handling below matches cashPay.
        RequestManager.getPayInfo(payStyle, ordernum, "订单支付", "打车订单支付",
                noticeUserToPay.getCon().getPaymoney(),
                new HttpUtils.ResultCallback<ResultData>() {

                    @Override
                    public void onResponse(ResultData resultData) {
                        Utils.showToast(mContext, resultData.getMessage());
                        //完成支付
                        tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#EE4444'>" + "已支付" + "</font>"));
                        tip_evaluation.setText("匿名评价司机");
                        ll_pay.setVisibility(View.GONE);
                        submit_pay.setVisibility(View.GONE);
                        ll_evaluation.setVisibility(View.VISIBLE);
                        // Besides updating other subscribers, this triggers paySuccess here, which
                        // clears canBack, hides the call button and shows the rating input and
                        // submit button.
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
                });

    }

    /**
     * Submits the rating and text only when init parsed an order id of zero or more; otherwise the
     * click does nothing.
     */
    private void addEvaluateNetWork() {
        if (orderId >= 0) {
            startProgressDialog("加载中...");
            String userId = GlobalData.getInstance().getUserId();
            // The float score is truncated to an int, e.g. 3.5 stars are sent as 3, and the order
            // type is sent as a string.
            RequestManager.addEvaluate(orderId, Utils.toInt(userId), startBillingRsp.getCon().getDriverId(),
                    orderType + "", (int) score, et_content.getText().toString(),
                    new HttpUtils.ResultCallback<ResultData>() {

                        @Override
                        public void onResponse(ResultData resultData) {
                            Utils.showToast(mContext, "评价成功");
                            // After success the rating controls are locked so the same evaluation
                            // cannot be edited or sent again from this screen.
                            submit_evaluation.setVisibility(View.GONE);
                            rb_evaluation.setEnabled(false);
                            et_content.setEnabled(false);
                            et_content.setFocusable(false);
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
    }

    /**
     * Clears all three payment boxes; the caller resets current_pay itself.
     */
    private void UnCheckAll() {
        checkbox_balance.setChecked(false);
        checkbox_online.setChecked(false);
        checkbox_cash.setChecked(false);
    }

    /**
     * Positions 0, 1 and 2 tick balance, online and cash; any other value leaves every box
     * cleared.
     */
    private void selectCheck(int position) {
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

    /**
     * 是否可以按了返回回退
     */
    private boolean canBack = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key without calling super, so the screen does
                // not close while the order is unpaid; otherwise the base class handles it.
                if (canBack) {
                    flag = canBack;
                } else {
                    flag = super.onKeyDown(keyCode, event);

                }
                break;

            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }

        return flag;
    }

    /**
     * Delivered on the main thread, so the view updates here are safe to run directly even when
     * the event is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess) {
        tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#EE4444'>" + "已支付" + "</font>"));
        tip_evaluation.setText("匿名评价司机");
        ll_pay.setVisibility(View.GONE);
        submit_pay.setVisibility(View.GONE);
        ll_evaluation.setVisibility(View.VISIBLE);
        et_content.setVisibility(View.VISIBLE);
        submit_evaluation.setVisibility(View.VISIBLE);
        // Restores the title bar with a back icon, now that leaving the screen is allowed again.
        setDefaultTitleTxt("订单详情", R.mipmap.back_btn, "投诉");

        canBack = false;
        // Hidden here to match initUI, which hides the call button once the order is past state 5.
        ib_phone.setVisibility(View.GONE);
    }

}
