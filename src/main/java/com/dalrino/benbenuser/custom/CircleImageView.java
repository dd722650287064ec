package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// Filled by a later issue.
public class CircleImageView extends ImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
