package com.dalrino.benbenuser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// Filled by a later issue.
public class ListForScoroller extends ListView {

    public ListForScoroller(Context context) {
        super(context);
    }

    public ListForScoroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
