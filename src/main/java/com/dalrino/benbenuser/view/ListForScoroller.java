/*
 * Changes only measurement: the height is always measured against a near-unbounded limit, so every
 * row is laid out and nothing scrolls inside the list itself.
 */
package com.dalrino.benbenuser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside a scrolling page: it is as tall as all its rows, and the page scrolls.
 */
public class ListForScoroller extends ListView {

    public ListForScoroller(Context context) {
        super(context);
    }

    public ListForScoroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to
        // fit. AT_MOST with that size lets the list grow to the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
