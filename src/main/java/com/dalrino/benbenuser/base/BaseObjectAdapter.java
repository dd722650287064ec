/*
 * Base ListView adapter over a list of any element type. It keeps the application and context for
 * subclasses, which supply getView. Count and items come straight from the list.
 */
package com.dalrino.benbenuser.base;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseObjectAdapter extends BaseAdapter {

    protected BaseApplication mApplication;
    protected Context mContext;
    protected List<Object> mDatas;

    @SuppressWarnings("unchecked")
    public BaseObjectAdapter(BaseApplication application, Context context, List<? extends Object> datas) {
        mApplication = application;
        mContext = context;
        // The caller's own list is kept, so changes to it show after notifyDataSetChanged.
        mDatas = (List<Object>) datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    protected void startSlideRightInAnim() {
        // Only an Activity can override its transition; with any other Context the call is
        // skipped.
        if (mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
