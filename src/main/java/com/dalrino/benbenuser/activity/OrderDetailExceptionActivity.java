/*
 * Shows a finished order passed in as a serialized NoticeUserToPay extra, and lets the user pay
 * for it and then rate the driver. onCreate sets the layout and binds views, then init reads the
 * extra, fills the screen through initUI and maps the order type to a role, and initEvents sends
 * every click to onClick. The chosen payment method is kept in current_pay, in step with three
 * checkboxes of which at most one is checked. Balance and cash payments post a PaySuccess event on
 * success. This activity subscribes to that event too, and its handler moves the screen from
 * paying to evaluation and releases the back key.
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
 * 订单完成界面
 * 1.评价司机
 * 2.支付
 */
public class OrderDetailExceptionActivity extends BaseActivity {

    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.headportrait)
    private RoundedImageView headportrait;
    @ViewID(id = R.id.tv_car_style)
    private TextView tv_car_style;
    @ViewID(id = R.id.detail)
    private TextView detail;
    @ViewID(id = R.id.tv_score)
    private TextView tv_score;
    @ViewID(id = R.id.tv_name)
    private TextView tv_name;
    @ViewID(id = R.id.ratingbar)
    private RatingBar ratingbar;
    @ViewID(id = R.id.ib_phone)
    private ImageButton ib_phone;
    @ViewID(id = R.id.tv_order_num)
    private TextView tv_order_num;
    @ViewID(id = R.id.tv_amount)
    private TextView tv_amount;
    @ViewID(id = R.id.tv_vouchers)
    private TextView tv_vouchers;
    @ViewID(id = R.id.tv_order_state)
    private TextView tv_order_state;
    @ViewID(id = R.id.ll_cost_detail)
    private LinearLayout ll_cost_detail;
    @ViewID(id = R.id.rl_balance)
    private RelativeLayout rl_balance;
    @ViewID(id = R.id.checkbox_balance)
    private CheckBox checkbox_balance;
    @ViewID(id = R.id.rl_balance)
    private RelativeLayout rl_online;
    @ViewID(id = R.id.checkbox_online)
    private CheckBox checkbox_online;
    @ViewID(id = R.id.rl_balance)
    private RelativeLayout rl_cash;
    @ViewID(id = R.id.checkbox_cash)
    private CheckBox checkbox_cash;
    @ViewID(id = R.id.ll_pay)
    private LinearLayout ll_pay;
    @ViewID(id = R.id.submit_pay)
    private Button submit_pay;
    @ViewID(id = R.id.ll_evaluation)
    private LinearLayout ll_evaluation;
    @ViewID(id = R.id.rb_evaluation)
    private RatingBar rb_evaluation;
    @ViewID(id = R.id.tip_evaluation)
    private TextView tip_evaluation;
    @ViewID(id = R.id.et_content)
    private EditText et_content;
    @ViewID(id = R.id.submit_evaluation)
    private Button submit_evaluation;


    // 支付方式
    private final int PAY_BALANCE = 1;
    /**
     * Each constant minus one is the checkbox index that selectCheck expects, so PAY_ONLINE = 2
     * checks index 1, the online box; current_pay holds one of these values, or -1 when nothing is
     * chosen.
     */
    private final int PAY_ONLINE = 2;
    private final int PAY_CASH = 3;

    // 当前支付方式
    private int current_pay = -1;

    /**
     * Copied from the notice in initUI. Balance payment and the online payment screen use this
     * copy, while cash payment reads the order number from the notice again.
     */
    private String ordernum;
    // 订单ID
    private int orderId = -1;
    // 订单类型
    private int orderType;
    // 评分
    private float score = 5;

    /**
     * Passed to DriverHomeActivity and derived from orderType in init: type 0 gives 1, types 1, 2
     * and 8 give 0, type 3 gives 2, type 6 gives 4, and any other type gives 3.
     */
    private int role;

    /**
     * Order payload from the launching intent; its getCon() supplies the driver, amount, state and
     * order fields read by every handler here.
     */
    private NoticeUserToPay noticeUserToPay;

    // 为true时拦截返回键
    private boolean canBack = false;

    /**
     * The order matters here: the layout must be set and the views bound before init fills them
     * and initEvents attaches listeners to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("订单详情", null, "投诉");
        // Registration is needed for paySuccess to receive PaySuccess events; it is balanced by
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        noticeUserToPay = (NoticeUserToPay) getIntent().getSerializableExtra("noticeUserToPay");
        orderType = noticeUserToPay.getCon().getOrderType();
        // Utils.toInt turns the order id into the int that addEvaluateNetWork sends; that method
        // only submits when the result is zero or more.
        orderId = Utils.toInt(noticeUserToPay.getCon().getOrderId());
        if (noticeUserToPay != null) {
            initUI(noticeUserToPay);
        }
        switch (orderType) {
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
        // Matches the register call in init, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Copies order data into the header and picks the layout from the order state. State 5 shows
     * the payment panel and sets canBack; state 6 shows the evaluation panel. Any other state
     * keeps the layout's default visibility.
     */
    private void initUI(NoticeUserToPay noticeUserToPay) {
        ImgTools.getInstance().getImgFromNetByUrl(noticeUserToPay.getCon().getHeadUrl(),
                headportrait, R.mipmap.icon_default);

        // Two decimals under Locale.CHINA, so a score of 4.8 is shown as "4.80"; the rating bar
        // gets the raw value.
        tv_score.setText(String.format(Locale.CHINA, "%.2f", noticeUserToPay.getCon().getScore()));
        ratingbar.setRating(noticeUserToPay.getCon().getScore());
        ordernum = noticeUserToPay.getCon().getOrdernum();
        tv_order_num.setText(String.format(Locale.CHINA, "%d单", noticeUserToPay.getCon().getOrderCount()));
        tv_amount.setText(String.format(Locale.CHINA, "%.2f", noticeUserToPay.getCon().getPaymoney()));
        // initEvents runs later and replaces this listener with the activity itself, so taps end
        // up in onClick's ib_phone case, which dials the same number.
        ib_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + noticeUserToPay.getCon().getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
            }
        });

        String carnum = noticeUserToPay.getCon().getCarnum();
        String cartypename = noticeUserToPay.getCon().getCartypename();
        int orderType = noticeUserToPay.getCon().getOrderType();
        // Type 6 shows the company name in place of the car type. For other types, a null or empty
        // cartypename leaves the view at its layout default.
        if (orderType == 6) {
            tv_car_style.setVisibility(View.VISIBLE);
            tv_car_style.setText(noticeUserToPay.getCon().getCompanyName());
        } else if (!TextUtils.isEmpty(cartypename)) {
            tv_car_style.setVisibility(View.VISIBLE);
            tv_car_style.setText(cartypename);
        }
        // Type 3 shows only the driver name and type 4 the merchant name; any other type shows the
        // driver name, a space, then the plate number.
        if (noticeUserToPay.getCon().getOrderType() == 3) {
            tv_name.setText(noticeUserToPay.getCon().getDname());
        } else if (noticeUserToPay.getCon().getOrderType() == 4) {
            tv_name.setText(noticeUserToPay.getCon().getMername());
        } else {
            tv_name.setText(noticeUserToPay.getCon().getDname() + " " + carnum);
        }

        int state = noticeUserToPay.getCon().getState();
        // States above 5 hide the phone button; state 5 and below keep it visible.
        ib_phone.setVisibility(state > 5 ? View.GONE : View.VISIBLE);

        if (5 == state) {
            // 已完成，未支付
            tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>未支付</font>"));
            tip_evaluation.setText("选择支付方式");
            ll_evaluation.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            submit_pay.setVisibility(View.VISIBLE);
            // 未支付时拦截返回键
            canBack = true;
        } else if (6 == state) {
            // 订单已支付
            tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>已支付</font>"));
            tip_evaluation.setText("匿名评价司机");
            ll_evaluation.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
            et_content.setVisibility(View.VISIBLE);
            submit_evaluation.setVisibility(View.VISIBLE);
        }

        // The cost detail row is hidden when otype is 1 or the order type is 4 or 6, so its
        // onClick case cannot be reached for those orders.
        if (noticeUserToPay.getCon().getOtype() == 1 || orderType == 4 || orderType == 6) {
            ll_cost_detail.setVisibility(View.GONE);
        }
        if (orderType == 6) {
            tv_vouchers.setVisibility(View.VISIBLE);
            // One decimal, so a deduction of 3 is shown as 券已抵扣3.0元.
            tv_vouchers.setText(String.format(Locale.CHINA, "券已抵扣%.1f元",
                    noticeUserToPay.getCon().getDeducmoney()));
        }
    }

    /**
     * The rating listener only stores the latest value in score. score starts at 5 and is cast to
     * int on submit, so a rating of 3.5 is sent as 3.
     */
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
                score = rating;
            }
        });
    }

    /**
     * Dispatches by view id after the base class has handled the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.headportrait:
                startActivity(new Intent(mContext, DriverHomeActivity.class)
                        .putExtra("driverId", noticeUserToPay.getCon().getDriverId())
                        .putExtra("role", role));
                startSlideRightInAnim();
                break;
            case R.id.ib_phone:
                // ACTION_DIAL opens the dialer with the number filled in; no call is placed until
                // the user confirms.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + noticeUserToPay.getCon().getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
                break;
            case R.id.ll_cost_detail:
                Bundle bundle = new Bundle();
                bundle.putSerializable("noticeUserToPay", noticeUserToPay);
                startActivity(new Intent(this, CostDetailActivity.class).putExtras(bundle));
                startSlideRightInAnim();
                break;
            // A CheckBox toggles before its click listener runs, so isChecked gives the new state.
            // Unchecking clears all boxes and resets current_pay; checking goes through
            // selectCheck, which unchecks the other two.
            case R.id.checkbox_balance:
                if (!checkbox_balance.isChecked()) {// 未选中
                    UnCheckAll();
                    current_pay = -1;
                } else {
                    selectCheck(PAY_BALANCE - 1);
                    current_pay = PAY_BALANCE;
                }
                break;
            case R.id.checkbox_online:
                if (!checkbox_online.isChecked()) {// 未选中
                    UnCheckAll();
                    current_pay = -1;
                } else {
                    selectCheck(PAY_ONLINE - 1);
                    current_pay = PAY_ONLINE;
                }
                break;
            case R.id.checkbox_cash:
                if (!checkbox_cash.isChecked()) {// 未选中
                    UnCheckAll();
                    current_pay = -1;
                } else {
                    selectCheck(PAY_CASH - 1);
                    current_pay = PAY_CASH;
                }
                break;
            case R.id.submit_evaluation:
                addEvaluateNetWork();
                break;
            case R.id.submit_pay:
                // Balance pays through balanceOrCashPay with pay style "2". Online opens
                // OnlinePayActivity with the amount and order number. Cash calls cashPay. With
                // current_pay at -1, only a prompt toast is shown.
                switch (current_pay) {
                    case PAY_BALANCE:
                        balanceOrCashPay("2");
                        break;
                    case PAY_ONLINE:
                        if (noticeUserToPay != null) {
                            startActivity(new Intent(this, OnlinePayActivity.class)
                                    .putExtra("paymoney", noticeUserToPay.getCon().getPaymoney())
                                    .putExtra("orderNum", ordernum));
                            startSlideRightInAnim();
                        }
                        break;
                    case PAY_CASH:
                        cashPay(noticeUserToPay.getCon().getOrdernum());
                        break;
                    default:
                        Utils.showToast(mContext, "请选择支付方式");
                }
                break;
            case R.id.back_btn:
                // Result code 110 is set for the caller before the activity finishes.
                setResult(110);
                finishWithAnim();
                break;
            case R.id.right_btn:
                // The complaint is filed against the driver id, sent as coverId together with the
                // order type and id.
                int coverId = noticeUserToPay.getCon().getDriverId();
                startActivity(new Intent(mContext, ComplaintsActivity.class)
                        .putExtra("coverId", coverId)
                        .putExtra("orderType", noticeUserToPay.getCon().getOrderType())
                        .putExtra("orderId", noticeUserToPay.getCon().getOrderId()));
                startSlideRightInAnim();
                break;
        }
    }

    /**
     * Sends a cash payment request for the given order number while a progress dialog is shown,
     * and onResult dismisses the dialog. On success it switches to the evaluation panel and posts
     * PaySuccess. Because this activity is registered, paySuccess also runs and clears canBack.
     * Errors only show a toast.
     */
    private void cashPay(String ordernum) {
        startProgressDialog("加载中...");
        RequestManager.cashPay(ordernum, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                Utils.showToast(mContext, resultData.getMessage());
                tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>已支付</font>"));
                tip_evaluation.setText("匿名评价司机");
                ll_pay.setVisibility(View.GONE);
                submit_pay.setVisibility(View.GONE);
                ll_evaluation.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new PaySuccess());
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
     * Requests payment through getPayInfo with the given style, the stored ordernum, fixed subject
     * and body strings, and the notice's amount. Success handling is the same as in cashPay,
     * including posting PaySuccess.
     */
    private void balanceOrCashPay(String payStyle) {
        startProgressDialog("加载中...");
        RequestManager.getPayInfo(payStyle, ordernum, "订单支付",
                "打车订单支付", noticeUserToPay.getCon().getPaymoney(), new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        Utils.showToast(mContext, resultData.getMessage());
                        tv_order_state.setText(Html.fromHtml("订单状态：<font color='#EE4444'>已支付</font>"));
                        tip_evaluation.setText("匿名评价司机");
                        ll_pay.setVisibility(View.GONE);
                        submit_pay.setVisibility(View.GONE);
                        ll_evaluation.setVisibility(View.VISIBLE);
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

    // 提交评价
    private void addEvaluateNetWork() {
        // orderId stays -1 unless the notice supplied a non-negative id; in that case nothing is
        // sent and no message is shown.
        if (orderId >= 0) {
            startProgressDialog("加载中...");
            String userId = GlobalData.getInstance().getUserId();
            // The user id string is converted to int, the order type is sent as a string, and
            // score is truncated to a whole number.
            RequestManager.addEvaluate(orderId, Utils.toInt(userId),
                    noticeUserToPay.getCon().getDriverId(), orderType + "",
                    (int) score, et_content.getText().toString(), new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData resultData) {
                            // After a successful submit, the rating and text are locked and the
                            // submit button is hidden so the same order cannot be rated twice from
                            // this screen; the title gets its back icon.
                            Utils.showToast(mContext, "评价成功");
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
    }

    // 去掉所有的选择
    private void UnCheckAll() {
        checkbox_balance.setChecked(false);
        checkbox_online.setChecked(false);
        checkbox_cash.setChecked(false);
    }

    // 选择某个支付方式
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnValue = canBack ? canBack : super.onKeyDown(keyCode, event);
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }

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
        canBack = false;
        ib_phone.setVisibility(View.GONE);
    }
}
