/*
 * Shows the numbers 1 to 4 as a bottom list, reports the tapped one to OnNunberSelectedListener
 * and closes. The listener must be set before a row can be tapped.
 */
package com.dalrino.benbenuser.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrino.benbenuser.R;

/**
 * 人数选择: 1 to 4.
 */
public class SelectNumberDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private OnNunberSelectedListener onNunberSelectedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_number, container, false);
        ListView lv_number = (ListView) view.findViewById(R.id.lv_number);
        lv_number.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new String[]{"1", "2", "3", "4"}));
        lv_number.setOnItemClickListener(this);
        return view;
    }

    public void setOnNunberSelectedListener(OnNunberSelectedListener onNunberSelectedListener) {
        this.onNunberSelectedListener = onNunberSelectedListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are in order, so the value is the position plus one: the third row, position 2,
        // gives 3.
        onNunberSelectedListener.onNunberSelected(position + 1);
        dismiss();
    }

    public interface OnNunberSelectedListener {
        void onNunberSelected(int value);
    }
}
