/*
 * Extends ListView with a refresh header that is always attached and a load-more footer that is
 * attached on request, and reports both to an IXListViewListener. Refresh and load-more share one
 * loading flag, so neither can start while the other is still waiting for LoadComplete. The noMore
 * flag is set by stopLoadMore and cleared by a refresh. It is read when scrolling stops and when
 * LoadComplete picks the footer text.
 */
package com.dalrino.benbenuser.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrino.benbenuser.R;

/**
 * A list with a header row that refreshes when clicked and a footer row (setPullLoadEnable) that
 * loads the next page when clicked or when the list is scrolled to it. The owner answers each with
 * LoadComplete; stopLoadMore tells that no page is left, so scrolling loads no more until a refresh.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private TextView header, footer;
    /**
     * Must be set before the header or the footer can be triggered, since both paths call it.
     */
    private IXListViewListener listener;
    /**
     * loading stays true from a trigger until LoadComplete; noMore stays true from stopLoadMore
     * until the next header click.
     */
    private boolean loading, noMore;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = row(context, R.id.xlistview_header, "点击刷新");
        footer = row(context, R.id.xlistview_footer, "加载更多");
        addHeaderView(header);
        setOnScrollListener(this);
    }

    /**
     * Builds a centred text row with 30 px of padding above and below.
     */
    private static TextView row(Context context, int id, String text) {
        TextView row = new TextView(context);
        row.setId(id);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 30, 0, 30);
        row.setText(text);
        return row;
    }

    public void setPullLoadEnable(boolean enable) {
        // The count check keeps the footer from being added a second time when enable is passed
        // again.
        if (enable && getFooterViewsCount() == 0) {
            addFooterView(footer);
        } else if (!enable) {
            removeFooterView(footer);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only the flag changes here; the footer reads 没有更多了 from the next LoadComplete on, so this
     * must come before LoadComplete.
     */
    public void stopLoadMore() {
        noMore = true;
    }

    public void LoadComplete() {
        loading = false;
        header.setText("点击刷新");
        footer.setText(noMore ? "没有更多了" : "加载更多");
    }

    /**
     * Positions include the header: position 0 is the header, and the last getFooterViewsCount()
     * positions are the footer. For example, a header, 10 items and a footer give getCount() 12,
     * so position 11 loads more and positions 1 to 10 go to the normal item click.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (position < getHeaderViewsCount()) {
            if (!loading) {
                loading = true;
                noMore = false;
                header.setText("正在刷新...");
                listener.onRefresh();
            }
            return true;
        }
        // A footer click loads even after stopLoadMore, because noMore is checked only in the
        // scroll path.
        if (position >= getCount() - getFooterViewsCount()) {
            loadMore();
            return true;
        }
        return super.performItemClick(view, position, id);
    }

    private void loadMore() {
        if (!loading) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    /**
     * Loads only when scrolling has stopped with the last row, which is the footer once it is
     * attached, in view.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !noMore && getFooterViewsCount() > 0
                && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
