/*
 * Fills a list of score records. getView inflates item_score_list once per row view, keeps a
 * ViewHolder in the view's tag, and binds the ScoreDetail at that position on each call. Each row
 * shows the reason, the score, and the formatted add time.
 */
package com.dalrino.benbenuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseApplication;
import com.dalrino.benbenuser.base.BaseObjectAdapter;
import com.dalrino.benbenuser.bean.ScoreDetail;
import com.dalrino.benbenuser.util.TimeUtils;

import java.util.List;

/**
 *
 * 积分明细适配器
 */

public class ScoreDetailAdapter extends BaseObjectAdapter {


    public ScoreDetailAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_score_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every element of mDatas is cast to ScoreDetail, so any other type would throw
        // ClassCastException here.
        ScoreDetail record = (ScoreDetail) mDatas.get(position);
        holder.setValues(record);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_voucher_style;//积分渠道
        private TextView tv_validity;//时间
        private TextView tv_amount;//积分明细

        public ViewHolder(View view) {
            tv_voucher_style = (TextView) view.findViewById(R.id.tv_voucher_style);
            tv_validity = (TextView) view.findViewById(R.id.tv_validity);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        }

        public void setValues(ScoreDetail record){
            tv_voucher_style.setText(record.getReason());
            // The plus sign is always added, so a score of 5 shows as +5分.
            tv_amount.setText("+"+record.getScore() +"分");
            // addTime is formatted by TimeUtils, the same helper the other adapters use for times.
            tv_validity.setText(TimeUtils.getCurrentTimeMillisecond(record.getAddTime()));
        }
    }
}
