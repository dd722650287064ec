/*
 * Shows a fixed list of seven complaint reasons, lets the user pick one, and submits it with
 * optional free text for an order passed in through the launching intent. onCreate binds the
 * views. init then chooses the driver or passenger reason list by the isIdentity extra and
 * attaches the adapter, and initEvents wires up the list and the confirm button. Tapping an item
 * keeps exactly one reason selected; the confirm button reads that selection into shared fields
 * that addComplaint then sends.
 */
package com.dalrino.benbenuser.ridemodule.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.base.BaseApplication;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.ridemodule.adapter.ComplaintsAdapter;
import com.dalrino.benbenuser.ridemodule.entity.ComplaintsClass;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;
import com.dalrino.benbenuser.view.ListForScoroller;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 *申请投诉页面
 */

public class ComplaintsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    @ViewID(id = R.id.et_content)
    private EditText et_content;
    @ViewID(id = R.id.listview)
    private ListForScoroller mList;
    @ViewID(id = R.id.confirm_btn)
    private TextView confirm_btn;
    private List<ComplaintsClass> mListData = new ArrayList<>();
    private ComplaintsAdapter complaintsAdapter;
    private int userId;
    private int coverId;
    private int orderType;
    private int orderId;
    private boolean isHasSelect = false;
    private boolean isIdentity = false;
    private String selectContent;//选择的内容
    private String description;//输入的内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints);
        initViews();
        // init creates complaintsAdapter, which onItemClick relies on, so it must come before
        // initEvents makes the items clickable.
        init();
        initEvents();
    }


    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("我要投诉",R.mipmap.back_btn, "");
        userId = Utils.toInt(GlobalData.getInstance().getUserId());
        isIdentity = getIntent().getBooleanExtra("isIdentity",false);
        // The list is filled before the adapter is created, so the adapter receives all seven
        // entries from the start.
        if (isIdentity){
            addDriverComplaints();
        }else {
            addUserComplaints();
        }
        complaintsAdapter = new ComplaintsAdapter(BaseApplication.getInstance(), this, mListData);
        mList.setAdapter(complaintsAdapter);
        // Missing extras default to -1. addComplaint sends nothing while orderType or orderId is
        // -1, but coverId is passed on as -1.
        coverId = getIntent().getIntExtra("coverId",-1);
        orderType = getIntent().getIntExtra("orderType",-1);//订单类型
        orderId = getIntent().getIntExtra("orderId",-1);//订单id

    }
    /**
     * 添加车主端投诉内容
     */
    private void addDriverComplaints() {
        // Both lists keep the catch-all reason as the last of seven items, because onClick treats
        // the final entry as the one that requires written detail.
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.get(0).setContent("乘客拒付车费");
        mListData.get(1).setContent("无故取消订单");
        mListData.get(2).setContent("乘客态度不好");
        mListData.get(3).setContent("乘客迟到");
        mListData.get(4).setContent("乘客变更路线");
        mListData.get(5).setContent("恶意评论");
        mListData.get(6).setContent("其他");
    }

    /**
     * 添加用户端投诉内容
     */
    private void addUserComplaints() {
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.add(new ComplaintsClass());
        mListData.get(0).setContent("司机态度不好");
        mListData.get(1).setContent("车主拒绝来接");
        mListData.get(2).setContent("额外收取费用");
        mListData.get(3).setContent("车主迟到");
        mListData.get(4).setContent("未送到目的地");
        mListData.get(5).setContent("车辆信息不符");
        mListData.get(6).setContent("其他");
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mList.setOnItemClickListener(this);
        confirm_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.confirm_btn:
                // onItemClick guarantees at most one selected item, so this loop fills
                // selectContent and description from that single entry.
                for (int i=0;i<mListData.size();i++){
                    ComplaintsClass complaintsClass = mListData.get(i);
                    if (complaintsClass.getIsSelect()){
                        isHasSelect = true;
                        // The item is compared by reference to the last list entry. For example,
                        // choosing position 6 with an empty text box shows a toast and returns
                        // before any request, while positions 0 to 5 accept empty text.
                        if (complaintsClass == mListData.get(mListData.size()-1)){//item的其他选项
                            if (TextUtils.isEmpty(et_content.getText().toString())){
                                Utils.showToast(mContext,"请填写具体的内容");
                                return;
                            }
                            selectContent = complaintsClass.getContent();
                            description = et_content.getText().toString();
                        }else {
                            selectContent = complaintsClass.getContent();
                            description = et_content.getText().toString();
                        }
                    }
                }
                // Nothing was selected, for example on a first submit without a tap, so the
                // request is skipped.
                if (!isHasSelect){//没有选择任何投诉内容
                    Utils.showToast(mContext,"请选择投诉原因");
                    break;
                }
                addComplaint();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every flag before setting the tapped one, which makes the list single-choice;
        // notifyDataSetChanged then redraws the rows from the updated flags.
        for (int i =0;i<mListData.size();i++){
            mListData.get(i).setIsSelect(false);
        }
        mListData.get(position).setIsSelect(true);
        complaintsAdapter.notifyDataSetChanged();
    }
    /**
     * 提交投诉
     */
    private void addComplaint() {
        // If either order value is still -1 the method returns silently, with no progress dialog
        // or toast.
        if (orderType!=-1&&orderId!=-1) {
            startProgressDialog("加载中...");
            RequestManager.addComplaint(userId, "0", coverId, selectContent, description, orderType, orderId, new HttpUtils.ResultCallback<ResultData>() {

                // Shows the server message and closes the page; onError only shows the error,
                // leaving the page open for another try.
                @Override
                public void onResponse(ResultData response) {
                    Utils.showToast(mContext, response.getMessage());
                    finishWithAnim();
                }

                // Stops the progress dialog opened before the request; the dialog is not dismissed
                // in onResponse or onError themselves.
                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }

                @Override
                public void onError(Call call, String e) {
                    Utils.showToast(mContext, e);
                }
            });
        }
    }
}
