/*
 * Builds the rows of an order list and handles the actions on each row. getView inflates a row
 * once and keeps a ViewHolder in its tag, then binds the Order at that position. The holder turns
 * the order's numeric state and string orderType codes into a status label and a type label, and
 * picks which of the cancel, pay and delete buttons show. The holder is also the click listener
 * for those buttons. A click either opens a detail screen or sends a RequestManager request, and
 * each request's success callback removes the Order from mDatas and refreshes the list. Clicks
 * read the order fields and view tags set by the most recent setValues on that row view.
 */
package com.dalrino.benbenuser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.activity.OrderDetail2Activity;
import com.dalrino.benbenuser.base.BaseApplication;
import com.dalrino.benbenuser.base.BaseObjectAdapter;
import com.dalrino.benbenuser.bean.Order;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.ridemodule.activity.HitchDriverOrderInfoActivity;
import com.dalrino.benbenuser.util.TimeUtils;
import com.dalrino.benbenuser.util.Utils;

import java.util.List;

import okhttp3.Call;

/**
 * 订单适配器
 */

public class OrderAdpter extends BaseObjectAdapter {

    public OrderAdpter(BaseApplication application, Context context, List<? extends Object> datas) {
        super(application, context, datas);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only the first time. A recycled view brings back its holder from
        // the tag, so findViewById and listener setup run once per row view.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_order_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // mDatas is typed as a wildcard list, so every element is cast to Order here. An element
        // of any other type throws ClassCastException.
        Order detail = (Order) mDatas.get(position);
        holder.setValues(detail);
        return convertView;
    }

    /**
     * One holder per row view. It is rebound on recycling, so its fields always describe the last
     * Order passed to setValues.
     */
    private class ViewHolder implements View.OnClickListener{
        private TextView tv_time;//时间
        private TextView tv_statu;//状态
        private TextView tv_start_location;//起始地点
        private TextView tv_end_location;//目的地
        private TextView tv_typle;//订单类型
        private TextView tv_delete;//删除
        private TextView tv_cancel;//取消订单
        private TextView tv_pay;//立即支付
        /**
         * hitchCancelOrder and driverCancelOrder send no request while this is -1.
         */
        private int orderId;//取消订单时用到
        /**
         * updateProvidePathState sends no request while this is -1.
         */
        private int priId;//展示立即出行在取消操作时用到
        /**
         * Status code 0 to 8, as mapped to labels and buttons in setValues. onClick also uses it
         * to choose the cancel request.
         */
        private int state;//订单状态
        /**
         * String code "0" to "7", as mapped to tv_typle in setValues. It selects the cancel
         * request and the detail screen in onClick.
         */
        private String orderType;//订单类型

        public ViewHolder(View view) {
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_statu = (TextView) view.findViewById(R.id.tv_statu);
            tv_start_location = (TextView) view.findViewById(R.id.tv_start_location);
            tv_end_location = (TextView) view.findViewById(R.id.tv_end_location);
            tv_typle = (TextView) view.findViewById(R.id.tv_typle);
            tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_pay = (TextView) view.findViewById(R.id.tv_pay);
            // All three buttons share this holder as their listener, and onClick tells them apart
            // by view id.
            tv_cancel.setOnClickListener(this);
            tv_delete.setOnClickListener(this);
            tv_pay.setOnClickListener(this);
        }

        public void setValues(Order detail){
            // addTime is turned into display text by TimeUtils.
            tv_time.setText(TimeUtils.getCurrentTimeMillisecond(detail.getAddTime()));
            orderId = detail.getOrderId();
            priId = detail.getPriId();
            tv_start_location.setText(detail.getStartAdd());
            tv_end_location.setText(detail.getEndAdd());
            // The Order is stored on the delete and pay views so click handlers can read it. The
            // three cancel handlers also read the tv_delete tag to find the element to remove.
            tv_delete.setTag(detail);
            tv_pay.setTag(detail);
            // Kept so onClick can choose an action without the Order.
            state = detail.getState();
            orderType = detail.getOrderType();
            // Every branch below sets all three buttons' visibility because the row view is
            // recycled and would otherwise keep the previous row's buttons. The labels that some
            // rows change are set back first for the same reason.
            tv_cancel.setText("取消订单");
            tv_pay.setText("去支付");
            // Only types "1", "7" and "6" get a status text in this branch. Any other type leaves
            // tv_statu with whatever text the view already had.
            if (state == 0){
                // Type "7" in state 0 is an owner's published route.
                if ("1".equals(orderType) || "7".equals(orderType)){
                    tv_statu.setText("发布中");
                }else if ("6".equals(orderType)){
                    tv_statu.setText("搜索中");
                    tv_cancel.setText("取消发布");
                }
                tv_cancel.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
            }else  if (1 == state){
                tv_statu.setText("待出行");
                tv_cancel.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
            }else  if (2 == state){
                tv_statu.setText("出行中");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.GONE);
            }else  if (3 == state){
                tv_statu.setText("待支付");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
                if ("6".equals(orderType))
                    tv_pay.setText("等待支付");
            } else  if (4 == state){
                tv_statu.setText("待支付");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
            } else  if (5 == state){
                tv_statu.setText("待支付");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
            } else  if (6 == state){
                tv_statu.setText("待评价");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);
            } else  if (7 == state){
                tv_statu.setText("已完成");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);
            }else if (8 == state){
                tv_statu.setText("已取消");
                tv_cancel.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);
            }


            // The type label depends only on orderType. Codes "1" and "7" are both 顺风车, split into
            // passenger (乘客) and owner (车主).
            if ("0".equals(orderType)){
                tv_typle.setText("快车·乘客");
            }else if("1".equals(orderType)){
                tv_typle.setText("顺风车·乘客");
            }else if( "2".equals(orderType)){
                tv_typle.setText("专车·乘客");
            }else if("3".equals(orderType)){
                tv_typle.setText("代驾·乘客");
            }else if("4".equals(orderType)){
                tv_typle.setText("洗车·乘客");
            }else if("5".equals(orderType)){
                tv_typle.setText("班车·乘客");
            }else if("6".equals(orderType)){
                tv_typle.setText("出租车·乘客");
            }else if("7".equals(orderType)){
                tv_typle.setText("顺风车·车主");
            }
        }

        @Override
        public void onClick(View v) {
            // The click is dispatched by the clicked view's id. The action then depends on the
            // orderType and state stored at bind time.
            switch (v.getId()){
                case R.id.tv_delete://删除
                    deleteOrder();
                    break;
                case R.id.tv_cancel:
                    // Type "1" sends hitchCancelOrder whatever the state. Type "7" sends
                    // updateProvidePathState in state 0 and driverCancelOrder in state 1. Every
                    // other type or state sends nothing.
                    if ("1".equals(orderType) )
                        hitchCancelOrder();
                    else if ("7".equals(orderType)){
                        //state == 0 时 取消发布接口
                        if (state == 0){
                            updateProvidePathState();
                        }else  if (state == 1){
                            driverCancelOrder();
                        }
                    }


                    break;
                case R.id.tv_pay://详情
                    // The Order comes from the pay view's tag, set in setValues.
                    Order detail = (Order) tv_pay.getTag();
                    // Type "1" opens OrderDetail2Activity with orderType "1". Type "7" opens
                    // HitchDriverOrderInfoActivity with extra type 1. Every other type opens
                    // OrderDetail2Activity with the order's own orderType.
                    if ("1".equals(orderType)){
                        mContext.startActivity(new Intent(mContext, OrderDetail2Activity.class)
                                .putExtra("orderId", detail.getOrderId())
                                .putExtra("orderType", "1"));
                    }else if ("7".equals(orderType)){
                        mContext.startActivity(new Intent(mContext, HitchDriverOrderInfoActivity.class)
                                 .putExtra("orderId",detail.getOrderId())
                        .putExtra("type", 1));
                    }

                    else {
                        mContext.startActivity(new Intent(mContext, OrderDetail2Activity.class).putExtra("orderId", detail.getOrderId()).putExtra("orderType", detail.getOrderType()));
                    }
                    // Runs after startActivity, so the slide transition applies to the screen just
                    // opened.
                    startSlideRightInAnim();
                    break;
            }

        }
        /**
         * Sends the order id and order type of the tagged Order.
         */
        private void deleteOrder(){
            final Order detail = (Order) tv_delete.getTag();
            RequestManager.deleteOrder(detail.getOrderId(), detail.getOrderType(), new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    // Any onResponse shows the server message and removes the row. resultData is
                    // not checked beyond reading its message.
                    Utils.showToast(mContext, resultData.getMessage());
                    // The element is removed by reference, then notifyDataSetChanged makes the
                    // list re-query the adapter so the row disappears.
                    mDatas.remove(detail);
                    notifyDataSetChanged();
                }

                @Override
                public void onError(Call call, String erroMsg) {
                    // The base handler runs first, then the error text is shown. The row stays in
                    // the list.
                    super.onError(call, erroMsg);
                    Utils.showToast(mContext, erroMsg);
                }

                @Override
                public void onResult() {
                    super.onResult();
                }
            });
        }
        /**
         * Uses the orderId field from the last bind rather than the id inside the tag.
         */
        private void hitchCancelOrder(){
            if (orderId != -1){
                // The tagged Order is captured as final so the async callback removes that same
                // element, even if the row is rebound before the response arrives.
                final Order detail = (Order) tv_delete.getTag();
                RequestManager.hitchCancelOrder(orderId, new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        Utils.showToast(mContext, resultData.getMessage());
                        mDatas.remove(detail);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, String erroMsg) {
                        super.onError(call, erroMsg);
                        Utils.showToast(mContext, erroMsg);
                    }
                });
            }
        }
        /**
         * Cancels a published route using priId, which is sent for type "7" in state 0.
         */
        private void updateProvidePathState(){
            if (priId != -1){
                final Order detail = (Order) tv_delete.getTag();
                RequestManager.updateProvidePathState(priId, new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        Utils.showToast(mContext, resultData.getMessage());
                        //移除集合中
                        mDatas.remove(detail);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, String erroMsg) {
                        super.onError(call, erroMsg);
                        Utils.showToast(mContext, erroMsg);
                    }
                });
            }

        }
        /**
         * Cancels a type "7" order in state 1 by orderId. On success the Order is removed like in
         * the other handlers.
         */
        private void driverCancelOrder(){
            if (orderId != -1){
                final Order detail = (Order) tv_delete.getTag();
                RequestManager.driverCancelOrder(orderId, new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        Utils.showToast(mContext, resultData.getMessage());
                        //移除集合中
                        mDatas.remove(detail);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, String erroMsg) {
                        super.onError(call, erroMsg);
                        Utils.showToast(mContext, erroMsg);
                    }
                });
            }

        }
    }
}
