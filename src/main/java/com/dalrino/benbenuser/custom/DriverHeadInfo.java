package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalrino.benbenuser.netty.nettybean.RobOrderSuccessRsp;
import com.dalrino.benbenuser.netty.nettybean.StartBillingRsp;

// Filled by a later issue.
public class DriverHeadInfo extends LinearLayout {

    public DriverHeadInfo(Context context) {
        super(context);
    }

    public DriverHeadInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeNotice(String notice) {
    }

    public void robOrderSuccessChangeUI(RobOrderSuccessRsp robOrderSuccessRsp) {
    }

    public void startBillingChangeUI(StartBillingRsp startBillingRsp) {
    }
}
