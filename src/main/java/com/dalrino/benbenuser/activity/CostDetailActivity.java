/*
 * Shows the fee breakdown carried by the "noticeUserToPay" Serializable extra, putting each amount
 * of its ConBean into one labelled TextView. Money is shown with two decimals and distances with
 * one, and an empty remark reads 无.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.netty.nettybean.NoticeUserToPay;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Locale;

/**
 * 计费详情: the fee lines of the Serializable extra "noticeUserToPay".
 */
public class CostDetailActivity extends BaseActivity {
    @ViewID(id = R.id.tv_startmoney)
    private TextView tv_startmoney;
    @ViewID(id = R.id.tv_startmileage)
    private TextView tv_startmileage;
    @ViewID(id = R.id.tv_mileage)
    private TextView tv_mileage;
    @ViewID(id = R.id.tv_mileagemoney)
    private TextView tv_mileagemoney;
    @ViewID(id = R.id.tv_waitmoney)
    private TextView tv_waitmoney;
    @ViewID(id = R.id.tv_ordermoney)
    private TextView tv_ordermoney;
    @ViewID(id = R.id.tv_remark)
    private TextView tv_remark;
    @ViewID(id = R.id.tv_paymoney)
    private TextView tv_paymoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_detail);
        initViews();
        init();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("计费详情", R.mipmap.back_btn, null);
        // The figures are read once here, so they do not change while the screen is open.
        NoticeUserToPay noticeUserToPay = (NoticeUserToPay) getIntent().getSerializableExtra("noticeUserToPay");
        NoticeUserToPay.ConBean con = noticeUserToPay.getCon();
        // Locale.CHINA keeps the decimal point the same on every device; a start fee of 8.5 shows
        // as 起步价：8.50元.
        tv_startmoney.setText(String.format(Locale.CHINA, "起步价：%.2f元", con.getStartmoney()));
        // One decimal for distances, e.g. 3 shows as 起步里程：3.0公里.
        tv_startmileage.setText(String.format(Locale.CHINA, "起步里程：%.1f公里", con.getStartmileage()));
        tv_mileage.setText(String.format(Locale.CHINA, "行驶里程：%.1f公里", con.getMileage()));
        tv_mileagemoney.setText(String.format(Locale.CHINA, "里程费：%.2f元", con.getMileagemoney()));
        tv_waitmoney.setText(String.format(Locale.CHINA, "等待费：%.2f元", con.getWaitmoney()));
        tv_ordermoney.setText(String.format(Locale.CHINA, "订单金额：%.2f元", con.getOrdermoney()));
        // TextUtils.isEmpty treats both null and "" as no remark, so either one shows 无.
        tv_remark.setText("备注：" + (TextUtils.isEmpty(con.getRemark()) ? "无" : con.getRemark()));
        tv_paymoney.setText(String.format(Locale.CHINA, "实付金额：%.2f元", con.getPaymoney()));
    }
}
