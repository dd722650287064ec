/*
 * RecyclerView holder that caches child views by id. bind looks a view up once with findViewById
 * and afterwards returns it from the SparseArray, cast to whatever type the caller assigns it to.
 */
package com.dalrino.benbenuser.base.util;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V bind(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // An id not found in the row stores null, so it is searched again on the next call.
            // The cast is unchecked, so a wrong target type throws ClassCastException where the
            // result is assigned.
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView textView = bind(viewId);
        textView.setText(text);
    }
}
