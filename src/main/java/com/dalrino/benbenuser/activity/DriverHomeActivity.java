/*
 * Loads one driver's profile through personalCenter, using the driverId and role extras. From the
 * returned JSON object it fills the head picture, name, car line, score and order count. Nothing
 * is shown until the answer arrives, and an error only shows a toast.
 */
package com.dalrino.benbenuser.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.custom.RoundedImageView;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.ImgTools;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 司机主页: the driver's picture, name, car, score and order count, for the extras driverId and
 * role (0 专车, 4 出租车, ...).
 */
public class DriverHomeActivity extends BaseActivity {

    @ViewID(id = R.id.headportrait)
    private RoundedImageView headportrait;
    @ViewID(id = R.id.tv_driver_name)
    private TextView tv_driver_name;
    @ViewID(id = R.id.tv_car_info)
    private TextView tv_car_info;
    @ViewID(id = R.id.tv_driver_score)
    private TextView tv_driver_score;
    @ViewID(id = R.id.tv_order_count)
    private TextView tv_order_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home);
        initViews();
        init();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("司机主页", R.mipmap.back_btn, null);
        // A missing driverId extra is sent as -1 and a missing role extra as 0.
        RequestManager.personalCenter(getIntent().getIntExtra("driverId", -1), getIntent().getIntExtra("role", 0),
                new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        JSONObject jsonObject = resultData.getJsonObject();
                        // optString gives "" for a missing headUrl, so an empty string is passed
                        // on; R.mipmap.icon_default is passed as the default image.
                        ImgTools.getInstance().getImgFromNetByUrl(jsonObject.optString("headUrl"), headportrait,
                                R.mipmap.icon_default);
                        tv_driver_name.setText(jsonObject.optString("dname"));
                        // Plate and car type name, with one space between them.
                        tv_car_info.setText(jsonObject.optString("carnum") + " " + jsonObject.optString("cartypename"));
                        // optDouble gives NaN for a missing score, and %.1f prints that as NaN; a
                        // score of 4.75 shows as 4.8分.
                        tv_driver_score.setText(String.format(Locale.CHINA, "%.1f分", jsonObject.optDouble("score")));
                        // optInt gives 0 for a missing count, which shows as 0单.
                        tv_order_count.setText(String.format(Locale.CHINA, "%d单", jsonObject.optInt("orderCount")));
                    }

                    @Override
                    public void onError(Call call, String message) {
                        super.onError(call, message);
                        Utils.showToast(mContext, message);
                    }
                });
    }
}
