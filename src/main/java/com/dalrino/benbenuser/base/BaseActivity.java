/*
 * Base for the app's screens. onCreate caches the activity as mContext and keeps the application
 * singleton. Subclasses then call initViews to bind @ViewID fields, followed by init and
 * initEvents, which are empty hooks here. The activity is its own click listener, and
 * setDefaultTitleTxt fills a shared title bar whose right text button also reports to onClick.
 * finishWithAnim and startSlideRightInAnim play the same slide pair, and one ProgressDialog is
 * created lazily and reused.
 */
package com.dalrino.benbenuser.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.util.Utils;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected Context mContext;
    protected BaseApplication mApplication;
    protected int currentPage;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mApplication = BaseApplication.getInstance();
    }

    /**
     * Binds every @ViewID field from the content view.
     */
    protected void initViews() {
        Utils.bindViews(this, getWindow().getDecorView());
    }

    protected void init() {
    }

    protected void initEvents() {
    }

    @Override
    public void onClick(View v) {
    }

    protected void setDefaultTitleTxt(String title, Integer leftIconRes, String rightText) {
        // The content view must already contain tv_title, back_btn and right_btn; otherwise
        // findViewById returns null and the calls below throw NullPointerException.
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        TextView right_btn = (TextView) findViewById(R.id.right_btn);
        tv_title.setText(title);
        // leftIconRes is an Integer so that null can mean no back button at all.
        if (leftIconRes == null) {
            back_btn.setVisibility(View.GONE);
        } else {
            back_btn.setVisibility(View.VISIBLE);
            back_btn.setImageResource(leftIconRes);
            // A screen that handles back_btn itself keeps its own listener.
            if (!back_btn.hasOnClickListeners()) {
                back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithAnim();
                    }
                });
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so either one hides the right button.
        if (TextUtils.isEmpty(rightText)) {
            right_btn.setVisibility(View.GONE);
        } else {
            right_btn.setVisibility(View.VISIBLE);
            right_btn.setText(rightText);
            // Right-button clicks go to this.onClick, where a subclass compares v.getId() with
            // R.id.right_btn.
            right_btn.setOnClickListener(this);
        }
    }

    /**
     * Only delegates, so both names behave the same.
     */
    protected void setDefaultTitle(String title, Integer leftIconRes, String rightText) {
        setDefaultTitleTxt(title, leftIconRes, rightText);
    }

    protected void startSlideRightInAnim() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    protected void finishWithAnim() {
        finish();
        // Called after finish so the closing uses the slide animations instead of the default
        // transition.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    protected void startProgressDialog(String msg) {
        // Created on the first call only; later calls just change the message on the same dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void stopProgressDialog() {
        // Stopping before any start does nothing, because the dialog is still null.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
