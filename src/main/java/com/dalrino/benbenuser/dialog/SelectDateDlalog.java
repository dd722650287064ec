package com.dalrino.benbenuser.dialog;

import android.support.v4.app.DialogFragment;

// Filled by a later issue.
public class SelectDateDlalog extends DialogFragment {

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String dateStr, String msg);
    }
}
