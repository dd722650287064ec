/*
 * Shows a dialog-styled list of car types fetched from the server and hands the tapped one back to
 * the caller. init sets up the RecyclerView with an adapter built over the carTypes list and then
 * starts the request. The response appends the parsed CarType objects to that same list and
 * refreshes the adapter. A tap puts the carTypes entry at the tapped position into the result
 * Intent under "carType" with RESULT_OK and closes the screen.
 */
package com.dalrino.benbenuser.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.adapter.CarTypeAdapter;
import com.dalrino.benbenuser.base.BaseRecyclerAdapter;
import com.dalrino.benbenuser.base.DialogActivity;
import com.dalrino.benbenuser.bean.CarType;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.ViewID;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车型界面
 *
 */

public class ChooseCarTypeActivity extends DialogActivity {

    @ViewID(id = R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    private CarTypeAdapter carTypeAdapter;
    /**
     * Filled by the network response and indexed by the tapped position in the click handler.
     */
    private ArrayList<CarType> carTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init uses mRecyclerView, so the view binding must run before it.
        initViews();
        init();
        initEvents();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.activity_choose_car_type;
    }

    @Override
    protected void init() {
        super.init();
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.dividing_line_color)).build());

        carTypeAdapter = new CarTypeAdapter(carTypes);
        carTypeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent();
                intent.putExtra("carType",carTypes.get(position));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(carTypeAdapter);
        getCarTypeList();
    }

    @Override
    protected void setLayout() {
        // Width is 80 percent of the display, truncated to an int: a display width of 1080 gives
        // 864. Height wraps the list.
        getWindow().setLayout((int) (getDisplayWidth() * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void getCarTypeList() {
        RequestManager.getTypeList(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                Gson gson = new Gson();
                List<CarType> types = gson.fromJson(resultData.getJsonArray().toString(), new TypeToken<List<CarType>>() {
                }.getType());
                // Appends rather than replaces, so each response adds its types after any already
                // listed.
                carTypes.addAll(types);
                carTypeAdapter.notifyDataSetChanged();
            }
        });
    }
}
