package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// Filled by a later issue.
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
