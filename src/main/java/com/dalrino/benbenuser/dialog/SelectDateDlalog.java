/*
 * Lets the user pick a departure time from three lists and reports it as a date-time string and a
 * short label. Each list's checked position is the value itself. The day position is the number of
 * days to add to today, the hour position is the hour, and the minute position times 10 is the
 * minute. The sure button builds the time from now, refuses a past time with a toast, and
 * otherwise reports to OnDateSelectedListener, which must be set first, and closes.
 */
package com.dalrino.benbenuser.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.util.Utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * 出发时间: a day (今天, 明天, 后天), an hour and a minute (in steps of 10); 明天 08:00 is chosen at
 * first. A time already past is refused.
 */
public class SelectDateDlalog extends DialogFragment implements View.OnClickListener {

    private static final String[] DAYS = {"今天", "明天", "后天"};

    private OnDateSelectedListener onDateSelectedListener;
    private ListView lv_day, lv_hour, lv_minute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_date, container, false);
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            // Two digits with a leading zero, so position 8 reads 08.
            hours[i] = String.format(Locale.CHINA, "%02d", i);
        }
        String[] minutes = {"00", "10", "20", "30", "40", "50"};
        lv_day = list(view, R.id.lv_day, DAYS, 1);
        lv_hour = list(view, R.id.lv_hour, hours, 8);
        lv_minute = list(view, R.id.lv_minute, minutes, 0);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
        return view;
    }

    /**
     * Single-choice rows; the position checked here is what onClick reads back if the user changes
     * nothing.
     */
    private ListView list(View view, int id, String[] items, int checked) {
        ListView listView = (ListView) view.findViewById(id);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, items));
        listView.setItemChecked(checked, true);
        return listView;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    @Override
    public void onClick(View v) {
        int day = lv_day.getCheckedItemPosition();
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds stay those of the current time; only the day, hour and minute
        // are set.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, lv_hour.getCheckedItemPosition());
        calendar.set(Calendar.MINUTE, lv_minute.getCheckedItemPosition() * 10);
        // Example: at 14:35, 今天 14:30 is earlier and is refused, while 今天 14:40 is accepted.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            Utils.showToast(getActivity(), "出发时间已过");
            return;
        }
        String time = String.format(Locale.CHINA, "%tR", calendar);
        // For 明天 08:00, dateStr is tomorrow's yyyy-MM-dd followed by 08:00, and msg is 明天 08:00.
        onDateSelectedListener.onDateSelected(String.format(Locale.CHINA, "%tF %s", calendar, time), DAYS[day] + " " + time);
        dismiss();
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String dateStr, String msg);
    }
}
