/*
 * Renders hitch orders as rows of time, state label, start and end, using a label table fixed at
 * construction. The public constructor supplies the passenger labels. Subclasses pass their own
 * table through the protected constructor, which is how the car owner's list differs without its
 * own getView.
 */
package com.dalrino.benbenuser.ridemodule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseApplication;
import com.dalrino.benbenuser.base.BaseObjectAdapter;
import com.dalrino.benbenuser.bean.HitchPendingOrder;

import java.util.List;

/**
 * A passenger's hitch orders: time, state, start and end.
 */
public class HitchPendingOrderAdapter extends BaseObjectAdapter {

    /**
     * Indexed by order state; a state at or past its length shows an empty label.
     */
    private final String[] states;

    public HitchPendingOrderAdapter(BaseApplication application, Context context, List<HitchPendingOrder> datas) {
        this(application, context, datas, new String[]{"待接单", "待出行", "出行中", "待支付"});
    }

    /**
     * states: the label of each state from 0.
     */
    protected HitchPendingOrderAdapter(BaseApplication application, Context context, List<HitchPendingOrder> datas,
                                       String[] states) {
        super(application, context, datas);
        this.states = states;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout is inflated only when no recycled view is given. Every text is reset
        // below, so reuse shows no stale values.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_hitch_pending_order, null);
        }
        // The cast holds because the constructors accept only a List of HitchPendingOrder.
        HitchPendingOrder order = (HitchPendingOrder) mDatas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(order.getTraveltime());
        ((TextView) convertView.findViewById(R.id.tv_statu)).setText(order.getState() < states.length ? states[order.getState()] : "");
        ((TextView) convertView.findViewById(R.id.tv_start_location)).setText(order.getStartaddress());
        ((TextView) convertView.findViewById(R.id.tv_end_location)).setText(order.getEndaddress());
        return convertView;
    }
}
