/*
 * Shows a full-width bottom dialog with take-photo, album and cancel buttons and reports the
 * choice to whoever registered a HeadPortraitSelectorAction. The two choice buttons pass a code
 * string to selectVal and leave the dialog open, while cancel dismisses it. If no action is
 * registered, the choice buttons do nothing. Tapping outside the dialog does not close it.
 */
package com.dalrino.benbenuser.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrino.benbenuser.R;

/**
 * 头像选择Dialog
 */
public class HeadPortraitSelectorDialog extends DialogFragment implements View.OnClickListener {

    private HeadPortraitSelectorAction headPortraitSelectorAction;

    private TextView cancle_btn;
    private TextView takingpictures_btn;
    private TextView photoalbum_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, or it has no effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view, so the window size comes from setLayout in
        // onActivityCreated.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_headportrait_selector, null);
        cancle_btn = (TextView) view.findViewById(R.id.cancle_btn);
        cancle_btn.setOnClickListener(this);
        takingpictures_btn = (TextView) view.findViewById(R.id.takingpictures_btn);
        takingpictures_btn.setOnClickListener(this);
        photoalbum_btn = (TextView) view.findViewById(R.id.photoalbum_btn);
        photoalbum_btn.setOnClickListener(this);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the dialog exists: the window spans the screen width and takes the height of
        // its content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * set the Action
     *
     * @param headPortraitSelectorAction
     */
    public void setHeadPortraitSelectorAction(HeadPortraitSelectorAction headPortraitSelectorAction) {
        this.headPortraitSelectorAction = headPortraitSelectorAction;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takingpictures_btn:
                if (null != headPortraitSelectorAction) {
                    // Take-photo sends "1"; the album button sends "0".
                    headPortraitSelectorAction.selectVal("1");
                }
                break;
            case R.id.photoalbum_btn:
                if (null != headPortraitSelectorAction) {
                    headPortraitSelectorAction.selectVal("0");
                }
                break;
            case R.id.cancle_btn:
                dismiss();
                break;
        }
    }

    public interface HeadPortraitSelectorAction {
        /**
         * Receives "1" for the camera choice or "0" for the album choice.
         */
        void selectVal(String val);
    }


}
