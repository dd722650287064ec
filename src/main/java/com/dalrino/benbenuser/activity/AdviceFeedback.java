/*
 * A feedback form: as the user types, a watcher shows how many of 200 characters remain, and the
 * title bar's right button submits the text. Submission checks for empty input, shows a progress
 * dialog, sends the text with the stored user id, closes the dialog in onResult, and on success
 * shows the server message and finishes; on error it shows a toast and leaves the page open.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import okhttp3.Call;

public class AdviceFeedback extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_feedback);
        initViews();
        init();
        initEvents();
    }

    @ViewID(id = R.id.et_advice)
    private EditText et_advice;

    @ViewID(id = R.id.tv_residue)
    private TextView tv_residue;

    @ViewID(id = R.id.right_btn)
    private TextView right_btn;

    /**
     * Used here only to compute the remaining-count label.
     */
    private final int MAX_CHARACTER = 200;
    private int residue;

    @Override
    protected void init() {
        super.init();
        // The third title argument labels the right button that initEvents wires to submission.
        setDefaultTitleTxt("意见反馈", R.mipmap.back_btn, "提交");
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        et_advice.addTextChangedListener(watcher);
        right_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_btn:
                addFeedBack();
                break;
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = et_advice.getText().toString();
            // Example: 35 characters give 200 - 35 = 165; text longer than 200 shows a negative
            // count.
            residue = MAX_CHARACTER - content.length();
            tv_residue.setText("还可以输入" + residue + "字");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void addFeedBack() {
        // Only fully empty text is refused; text of spaces alone passes isEmpty and is sent.
        if (TextUtils.isEmpty(et_advice.getText().toString())) {
            Utils.showToast(mContext, "请输入反馈内容");
        } else {
            String userId = GlobalData.getInstance().getUserId();
            // The progress dialog opened here is closed in the callback's onResult.
            startProgressDialog("加载中...");
            RequestManager.addFeedBack(Utils.toInt(userId), "0", et_advice.getText().toString(), new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    Utils.showToast(mContext,resultData.getMessage());
                    // The page closes only on success, after the server's message is shown.
                    finishWithAnim();
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }

                @Override
                public void onError(Call call, String errorMsg) {
                    super.onError(call, errorMsg);
                    // On failure the page stays open with the typed text kept, so the user can
                    // retry.
                    Utils.showToast(mContext,errorMsg);
                }
            });
        }

    }
}
