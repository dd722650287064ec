/*
 * Reuses the passenger order rows and swaps only the state labels: state 0 reads 发布中, and states 4
 * and up show blank.
 */
package com.dalrino.benbenuser.ridemodule.adapter;

import android.content.Context;

import com.dalrino.benbenuser.base.BaseApplication;
import com.dalrino.benbenuser.bean.HitchPendingOrder;

import java.util.List;

/**
 * A car owner's published routes (state 0) and taken orders.
 */
public class HitchDriverPendingOrderAdapter extends HitchPendingOrderAdapter {

    public HitchDriverPendingOrderAdapter(BaseApplication application, Context context, List<HitchPendingOrder> datas) {
        super(application, context, datas, new String[]{"发布中", "待出行", "出行中", "已到达"});
    }
}
