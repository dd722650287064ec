/*
 * Binds a list of complaint reasons to checkable rows. It reuses any row view the ListView passes
 * back and sets the text and checked state from each ComplaintsClass. The selection lives in the
 * data, so code that changes isSelect must call notifyDataSetChanged for the rows to update.
 */
package com.dalrino.benbenuser.ridemodule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseApplication;
import com.dalrino.benbenuser.base.BaseObjectAdapter;
import com.dalrino.benbenuser.ridemodule.entity.ComplaintsClass;

import java.util.List;

/**
 * 投诉原因: one row per reason, checked when it is the selected one.
 */
public class ComplaintsAdapter extends BaseObjectAdapter {

    public ComplaintsAdapter(BaseApplication application, Context context, List<ComplaintsClass> datas) {
        super(application, context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed. A recycled row still holds
        // another item's values, so every field is set again below.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_complaints, null);
        }
        ComplaintsClass complaintsClass = (ComplaintsClass) mDatas.get(position);
        CheckedTextView tv_content = (CheckedTextView) convertView.findViewById(R.id.tv_content);
        tv_content.setText(complaintsClass.getContent());
        // Set every time; otherwise a recycled row would keep the previous item's check mark.
        tv_content.setChecked(complaintsClass.getIsSelect());
        return convertView;
    }
}
