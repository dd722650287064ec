/*
 * Shows the signed-in user's wallet figures and serves as a hub to the money-related screens.
 * onCreate binds the views, sets the title, then makes this activity the click listener for two
 * buttons and four rows. Every resume asks the server for the income, balance and recharge totals
 * and writes them into three text views. Clicks go through one onClick switch, and each case opens
 * a different activity with the same slide-in animation.
 */
package com.dalrino.benbenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

    @ViewID(id = R.id.tv_amount)
    private TextView tv_amount;
    @ViewID(id = R.id.tv_balance)
    private TextView tv_balance;
    @ViewID(id = R.id.tv_rebalance)
    private TextView tv_rebalance;
    @ViewID(id = R.id.btn_withdrawal)
    private Button btn_withdrawal;//提现
    @ViewID(id = R.id.btn_recharge)
    private Button btn_recharge;//充值
    @ViewID(id = R.id.rl_score)
    private RelativeLayout rl_score;
    @ViewID(id = R.id.rl_vouchers)
    private RelativeLayout rl_vouchers;
    @ViewID(id = R.id.rl_detail)
    private RelativeLayout rl_detail;
    @ViewID(id = R.id.rl_record)
    private RelativeLayout rl_record;

    /**
     * initViews comes first because init and initEvents then call methods on the ViewID-annotated
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("我的钱包", R.mipmap.back_btn, null);
    }

    /**
     * Reloading in onResume rather than onCreate refreshes the totals each time the user comes
     * back, for example after a withdrawal or recharge screen opened from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserIncome();
    }

    /**
     * Fetches the wallet totals for the current user id and fills the three amount labels, with a
     * progress dialog covering the request.
     */
    private void getUserIncome(){
        startProgressDialog("加载中...");
        RequestManager.getUserIncome(Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject jsonObject=resultData.getJsonObject();
                // optDouble yields NaN when a key is absent, and %.2f then prints "NaN" instead of
                // an amount.
                double income = jsonObject.optDouble("income");
                double balance = jsonObject.optDouble("balance");
                double recharge = jsonObject.optDouble("recharge");
                // Locale.CHINA fixes the decimal separator to a dot, so an income of 12.5 renders
                // as "￥12.50" and 3 as "￥3.00".
                tv_amount.setText(String.format(Locale.CHINA,"￥%.2f",income));
                tv_balance.setText(String.format(Locale.CHINA,"￥%.2f",balance));
                tv_rebalance.setText(String.format(Locale.CHINA,"￥%.2f",recharge));
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext,e);
            }

            // The dialog opened at the top of getUserIncome is dismissed here rather than in
            // onResponse or onError, so one place ends it for both outcomes.
            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }
        });
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        btn_withdrawal.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        rl_score.setOnClickListener(this);
        rl_vouchers.setOnClickListener(this);
        rl_detail.setOnClickListener(this);
        rl_record.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A view that matches no case gets only the base class handling from super.onClick.
        switch (v.getId()){
            case R.id.btn_withdrawal:
                startActivity(new Intent(this,WithdrawalActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.btn_recharge:
                startActivity(new Intent(this,RechargeActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_score://积分明细
                startActivity(new Intent(this,ScoreDetailActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_vouchers://代金券
                startActivity(new Intent(this,VouchersActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_detail://收支明细
                startActivity(new Intent(this,IncomeDetailActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.rl_record://充值提现记录
                startActivity(new Intent(this,RechargeOrWithdrawalRecordActivity.class));
                startSlideRightInAnim();
                break;
        }
    }
}
