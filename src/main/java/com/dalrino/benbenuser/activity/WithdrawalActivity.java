/*
 * Sends a withdrawal request for the amount typed by the user. onCreate binds the views, sets the
 * title, then wires the submit button. A click parses the field to an int and sends it with the
 * GlobalData user id. A progress dialog stays up while the request runs. On success the server's
 * message is toasted and the screen closes; on error the error text is toasted.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import okhttp3.Call;

/**
 * 提现: a whole-yuan amount out of the income; the server takes it for review or says why not.
 */
public class WithdrawalActivity extends BaseActivity {

    @ViewID(id = R.id.et_money)
    private EditText et_money;
    @ViewID(id = R.id.btn_submit)
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        initViews();
        init();
        // initEvents comes after initViews because btn_submit is null until it is bound.
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("提现", R.mipmap.back_btn, null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // The activity is its own listener, so the click arrives in onClick below, which tells the
        // buttons apart by id.
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // An empty field goes as -1, which the server refuses with its message.
        if (v.getId() == R.id.btn_submit) {
            applyWithdrawals(Utils.toInt(et_money.getText().toString()));
        }
    }

    /**
     * On success the screen closes, back to the wallet, which reloads the income.
     */
    private void applyWithdrawals(int money) {
        // Shows the one ProgressDialog that BaseActivity reuses; only onResult below dismisses it.
        startProgressDialog("提交中...");
        RequestManager.applyWithdrawals(Utils.toInt(GlobalData.getInstance().getUserId()), money, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                Utils.showToast(mContext, resultData.getMessage());
                finishWithAnim();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }

            @Override
            public void onResult() {
                super.onResult();
                // The dialog is dismissed here only, not in onResponse or onError.
                stopProgressDialog();
            }
        });
    }
}
