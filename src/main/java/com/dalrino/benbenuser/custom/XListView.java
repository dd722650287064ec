package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

// Filled by a later issue.
public class XListView extends ListView {

    public XListView(Context context) {
        super(context);
        addHeaderView(new View(context));
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderView(new View(context));
    }

    public void setPullLoadEnable(boolean enable) {
    }

    public void setXListViewListener(IXListViewListener listener) {
    }

    public void stopLoadMore() {
    }

    public void LoadComplete() {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
