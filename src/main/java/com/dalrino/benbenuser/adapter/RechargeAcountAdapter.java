/*
 * Binds recharge rules to item_recharge_acount rows. Each row shows the rule name followed by 元,
 * its explanation text, and a checkbox that is ticked only at selectPos.
 */
package com.dalrino.benbenuser.adapter;

import android.widget.CheckBox;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseRecyclerAdapter;
import com.dalrino.benbenuser.base.util.ViewHolder;
import com.dalrino.benbenuser.bean.RechargeAcount;

import java.util.List;
import java.util.Locale;

/**
 * 充值规则
 */

public class RechargeAcountAdapter extends BaseRecyclerAdapter<RechargeAcount> {
    /**
     * Index of the ticked row. It starts at 0, so the first rule is ticked. Checkboxes only change
     * when rows are bound again.
     */
    public int selectPos = 0;

    public RechargeAcountAdapter(List<RechargeAcount> data) {
        super(data, R.layout.item_recharge_acount);
    }

    @Override
    public void onBind(int position, RechargeAcount rechargeAcount, ViewHolder holder) {
        CheckBox select = holder.bind(R.id.checkbox);
        holder.setText(R.id.tv_price, String.format(Locale.CHINA, "%s元", rechargeAcount.getRulename()));
        holder.setText(R.id.tv_explains, rechargeAcount.getExplains());
        // This is set on every bind, so a recycled row never keeps an old tick.
        select.setChecked(position == selectPos);
    }
}
