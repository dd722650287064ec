/*
 * Fills a list of vouchers. getView inflates item_vouchers_list once per row view, keeps a
 * ViewHolder in its tag, and binds the Voucher at that position. setValues shows the amount and
 * expiry date. It maps the voucher type code to a name and a usage note, and the state code to
 * whether iv_used is shown.
 */
package com.dalrino.benbenuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseApplication;
import com.dalrino.benbenuser.base.BaseObjectAdapter;
import com.dalrino.benbenuser.bean.Voucher;
import com.dalrino.benbenuser.util.TimeUtils;

import java.util.List;
import java.util.Locale;

/**
 * 优惠券
 */

public class VouchersAdapter extends BaseObjectAdapter {


    public VouchersAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_vouchers_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every element of mDatas is cast to Voucher, so any other type would throw
        // ClassCastException.
        Voucher voucher = (Voucher) mDatas.get(position);
        holder.setValues(voucher);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_voucher_style;//优惠券种类
        private TextView tv_validity;//有效期
        private TextView tv_amount;//金额
        private TextView tv_instructions;//使用说明
        private ImageView iv_used;//是否使用

        public ViewHolder(View view) {
            tv_voucher_style = (TextView) view.findViewById(R.id.tv_voucher_style);
            tv_validity = (TextView) view.findViewById(R.id.tv_validity);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            tv_instructions = (TextView) view.findViewById(R.id.tv_instructions);
            iv_used = (ImageView) view.findViewById(R.id.iv_used);
        }

        public void setValues(Voucher voucher){
            // The amount is prefixed with ￥, so money 10 shows as ￥10.
            tv_amount.setText(String.format(Locale.CHINA, "￥%s", voucher.getMoney()));
            // expireTime goes through TimeUtils and is placed after 有效期至：.
            tv_validity.setText(String.format(Locale.CHINA, "有效期至：%s", TimeUtils.getCurrentTimeMillisecond(
                    voucher.getExpireTime())));
            // Only codes 0, 1, 2, 3, 4, 6 and 8 are handled. For any other code, such as 5 or 7,
            // both texts keep whatever the recycled view last showed.
            switch (voucher.getVouchertype()){
                case 0:
                    tv_voucher_style.setText("快车券");
                    tv_instructions.setText("仅限快车服务使用");
                    break;
                case 1:
                    tv_voucher_style.setText("专车券");
                    tv_instructions.setText("仅限专车服务使用");
                    break;
                case 2:
                    tv_voucher_style.setText("顺风车券");
                    tv_instructions.setText("仅限顺风车服务使用");
                    break;
                case 3:
                    tv_voucher_style.setText("代驾券");
                    tv_instructions.setText("仅限代驾服务使用");
                    break;
                case 4:
                    tv_voucher_style.setText("洗车券");
                    tv_instructions.setText("仅限洗车服务使用");
                    break;
                case 6:
                    tv_voucher_style.setText("出租车券");
                    tv_instructions.setText("仅限出租车服务使用");
                    break;
                case 8:
                    tv_voucher_style.setText("女性专车券");
                    tv_instructions.setText("仅限女性专车服务使用");
                    break;
            }
            int state = voucher.getState();
            // State 0 shows iv_used and state 1 hides it. Any other state leaves the visibility
            // from the previous bind.
            switch (state){
                case 0:
                    iv_used.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    iv_used.setVisibility(View.GONE);
                    break;

            }
        }
    }
}
