/*
 * Fetches the user's points history with getUserIntegral. It parses the JSON array with Gson into
 * ScoreDetail beans and hands them to a new ScoreDetailAdapter on the list. The request is made
 * once, in init, and an error only shows a toast and leaves the list empty.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.adapter.ScoreDetailAdapter;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.bean.ScoreDetail;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.List;

import okhttp3.Call;

/**
 * 积分明细
 */
public class ScoreDetailActivity extends BaseActivity {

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
        setDefaultTitleTxt("积分明细", R.mipmap.back_btn, null);
        // The user id is the cached string converted with Utils.toInt, as on the other list
        // screens.
        RequestManager.getUserIntegral(Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // Going through toString lets Gson parse the org.json array; the TypeToken
                // subclass carries List<ScoreDetail> as the target type.
                List<ScoreDetail> scores = new Gson().fromJson(resultData.getJsonArray().toString(),
                        new TypeToken<List<ScoreDetail>>() {
                        }.getType());
                listview.setAdapter(new ScoreDetailAdapter(mApplication, mContext, scores));
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }
}
