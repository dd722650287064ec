// Stand-in for recyclerview-flexibledivider's HorizontalDividerItemDecoration: draws a line of the
// given colour, size and side margins below every row but the last.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;
    private final int mLeftMargin;
    private final int mRightMargin;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mLeftMargin = builder.mLeftMargin;
        mRightMargin = builder.mRightMargin;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        return position != RecyclerView.NO_POSITION && position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mLeftMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - mRightMargin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + mSize, mPaint);
            }
        }
    }

    public static class Builder {
        private final Resources mResources;
        private int mColor;
        /**
         * The size defaults to 1 pixel here, where the real builder uses 2, and with no colour set
         * the paint stays transparent, while the real decoration then draws the theme's list
         * divider.
         */
        private int mSize = 1;
        private int mLeftMargin;
        private int mRightMargin;

        public Builder(Context context) {
            mResources = context.getResources();
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        public Builder colorResId(int colorId) {
            return color(mResources.getColor(colorId));
        }

        public Builder size(int size) {
            mSize = size;
            return this;
        }

        public Builder marginResId(int leftMarginId, int rightMarginId) {
            mLeftMargin = mResources.getDimensionPixelSize(leftMarginId);
            mRightMargin = mResources.getDimensionPixelSize(rightMarginId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
