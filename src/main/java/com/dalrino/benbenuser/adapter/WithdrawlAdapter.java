/*
 * Fills a list of withdrawal records. getView inflates item_withdrawal once per row view, keeps a
 * ViewHolder in its tag, and binds the WithdrawalRecord at that position. Each row shows the apply
 * time, the amount as a deduction, and a status badge whose text and bordered background come from
 * the state code.
 */
package com.dalrino.benbenuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseApplication;
import com.dalrino.benbenuser.base.BaseObjectAdapter;
import com.dalrino.benbenuser.bean.WithdrawalRecord;
import com.dalrino.benbenuser.util.StringUtils;
import com.dalrino.benbenuser.util.TimeUtils;

import java.util.List;

public class WithdrawlAdapter extends BaseObjectAdapter {


    public WithdrawlAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_withdrawal, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every element of mDatas is cast to WithdrawalRecord, so any other type would throw
        // ClassCastException.
        WithdrawalRecord record = (WithdrawalRecord) mDatas.get(position);
        holder.setValues(record);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_time;
        private TextView tv_amount;
        private TextView tv_statu;

        public ViewHolder(View view) {
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            tv_statu = (TextView) view.findViewById(R.id.tv_statu);
        }

        public void setValues(WithdrawalRecord record){
            tv_time.setText(TimeUtils.getCurrentTimeMillisecond(record.getApplyTime()));
            // The money passes through StringUtils.getValueWithLengthSuffix with argument 2. The
            // result then gets a "- ￥" prefix.
            tv_amount.setText("- ￥" + StringUtils.getValueWithLengthSuffix(record.getMoney(), 2));
            // The badge is made visible on every bind, whatever the state.
            tv_statu.setVisibility(View.VISIBLE);
            int state = record.getState();
            // States 0, 1 and 2 map to 审核中, 已完成 and 已驳回, each with its own border drawable. Any
            // other state keeps the text and background of the recycled view.
            if (state == 0){
                tv_statu.setText("审核中");
                tv_statu.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.corners_border_green));
            } else if (state == 1){
                tv_statu.setText("已完成");
                tv_statu.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.corners_border_location));
            } else if (state == 2){
                tv_statu.setText("已驳回");
                tv_statu.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.corners_border_red));
            }
        }
    }
}
