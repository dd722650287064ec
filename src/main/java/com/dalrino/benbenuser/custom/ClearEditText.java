package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// Filled by a later issue.
public class ClearEditText extends EditText {

    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
