/*
 * Base for screens whose window is sized in code. onCreate sets the layout returned by
 * setContentLayout, then calls setLayout, which subclasses may override. initViews, init and
 * initEvents are not called here, so subclasses must run them. The class is its own click
 * listener.
 */
package com.dalrino.benbenuser.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.dalrino.benbenuser.util.Utils;

/**
 * An activity shown as a dialog; its layout comes from setContentLayout().
 */
public abstract class DialogActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentLayout());
        // The window is resized after its content is set, so the new size applies to that content.
        setLayout();
    }

    protected abstract int setContentLayout();

    /**
     * Full width, height following the content.
     */
    protected void setLayout() {
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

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

    protected int getDisplayWidth() {
        // Screen width in pixels, taken from the display metrics rather than from this window.
        return getResources().getDisplayMetrics().widthPixels;
    }
}
