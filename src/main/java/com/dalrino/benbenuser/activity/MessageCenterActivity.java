/*
 * Fetches the user's messages with getMessList and shows them through a SimpleAdapter over
 * item_message. Each row is one map holding the title, the content and a formatted time. Rows keep
 * the order the server sends. The adapter is set once when the answer arrives, and errors only
 * show a toast.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.TimeUtils;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心: the user's messages, newest first, with title, text and time.
 */
public class MessageCenterActivity extends BaseActivity {

    @ViewID(id = R.id.listview)
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        initViews();
        init();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("消息中心", R.mipmap.back_btn, null);
        RequestManager.getMessList(Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONArray jsonArray = resultData.getJsonArray();
                List<Map<String, String>> rows = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject message = jsonArray.optJSONObject(i);
                    Map<String, String> row = new HashMap<>();
                    // optString gives "" for a missing key, so a row never holds null.
                    row.put("title", message.optString("title"));
                    row.put("content", message.optString("content"));
                    // addTime is read as milliseconds; a missing one reads as 0 and is formatted
                    // as that.
                    row.put("time", TimeUtils.getCurrentTimeMillisecond(message.optLong("addTime")));
                    rows.add(row);
                }
                // Keys and ids pair by position: title goes to tv_mess_title, content to
                // tv_content, and time to tv_time.
                listview.setAdapter(new SimpleAdapter(mContext, rows, R.layout.item_message,
                        new String[]{"title", "content", "time"}, new int[]{R.id.tv_mess_title, R.id.tv_content, R.id.tv_time}));
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }
}
