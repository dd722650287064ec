package com.dalrino.benbenuser.dialog;

import android.support.v4.app.DialogFragment;

// Filled by a later issue.
public class SelectNumberDialog extends DialogFragment {

    public void setOnNunberSelectedListener(OnNunberSelectedListener onNunberSelectedListener) {
    }

    public interface OnNunberSelectedListener {
        void onNunberSelected(int value);
    }
}
