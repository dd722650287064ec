package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

// Filled by a later issue.
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
    }

    public void setData(ArrayList<String> data) {
    }

    public void setDefault(int index) {
    }

    public String getSelectedText() {
        return "";
    }

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
