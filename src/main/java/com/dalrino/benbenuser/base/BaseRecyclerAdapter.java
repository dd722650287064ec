/*
 * Generic RecyclerView adapter in which every row is inflated from one layout into the shared
 * ViewHolder, and subclasses fill the row in onBind. Each bind also sets a click listener on the
 * row, which reports the row's current adapter position to the optional OnItemClickListener.
 */
package com.dalrino.benbenuser.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrino.benbenuser.base.util.ViewHolder;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private List<T> mData;
    private int mLayoutResId;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(List<T> data, int layoutResId) {
        mData = data;
        mLayoutResId = layoutResId;
    }

    public abstract void onBind(int position, T item, ViewHolder holder);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params come from it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        onBind(position, mData.get(position), holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets clicks.
                if (onItemClickListener != null) {
                    // getAdapterPosition rather than the bound position, so a row shifted by later
                    // inserts or removals reports where it is now; a row being removed gives
                    // RecyclerView.NO_POSITION (-1).
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
