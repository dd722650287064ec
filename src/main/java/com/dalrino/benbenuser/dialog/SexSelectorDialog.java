/*
 * A bottom dialog with two choices that reports 1 or 0 to a SexSelectorAction and then closes.
 * setSex must be called before the view is made, because onCreateView reads it once to colour the
 * current choice.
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
 * 性别选择Dialog: 男 answers 1 and 女 answers 0; the current one is shown in the theme colour.
 */
public class SexSelectorDialog extends DialogFragment implements View.OnClickListener {

    private SexSelectorAction sexSelectorAction;
    /**
     * Any value other than 1, including the default 0, highlights 女.
     */
    private int sex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the full width comes from the window layout set in
        // onActivityCreated.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sex_selector, null);
        TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
        tv_man.setOnClickListener(this);
        TextView tv_woman = (TextView) view.findViewById(R.id.tv_woman);
        tv_woman.setOnClickListener(this);
        (sex == 1 ? tv_man : tv_woman).setTextColor(getResources().getColor(R.color.color_theme));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the dialog window to the screen width and keeps its height to the content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSexSelectorAction(SexSelectorAction sexSelectorAction) {
        this.sexSelectorAction = sexSelectorAction;
    }

    @Override
    public void onClick(View v) {
        // Only the two rows carry this listener; any view other than tv_man answers 0.
        sexSelectorAction.selectSexVal(v.getId() == R.id.tv_man ? 1 : 0);
        dismiss();
    }

    public interface SexSelectorAction {
        void selectSexVal(int val);
    }
}
