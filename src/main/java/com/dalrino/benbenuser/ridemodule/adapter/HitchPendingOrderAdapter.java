package com.dalrino.benbenuser.ridemodule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrino.benbenuser.base.BaseApplication;
import com.dalrino.benbenuser.base.BaseObjectAdapter;
import com.dalrino.benbenuser.bean.HitchPendingOrder;

import java.util.List;

// Filled by a later issue.
public class HitchPendingOrderAdapter extends BaseObjectAdapter {

    public HitchPendingOrderAdapter(BaseApplication application, Context context, List<HitchPendingOrder> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new TextView(parent.getContext());
    }
}
