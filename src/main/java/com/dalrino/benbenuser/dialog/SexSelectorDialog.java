package com.dalrino.benbenuser.dialog;

import android.support.v4.app.DialogFragment;

// Filled by a later issue.
public class SexSelectorDialog extends DialogFragment {

    public void setSex(int sex) {
    }

    public void setSexSelectorAction(SexSelectorAction sexSelectorAction) {
    }

    public interface SexSelectorAction {
        void selectSexVal(int val);
    }
}
