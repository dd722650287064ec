/*
 * Collects the car owner's real name, ID number, plate prefix, plate number and car type, then
 * sends them all in one saveRideMessage call. The plate prefix and the car type come back from two
 * picker screens through onActivityResult, which tells them apart by request code. The chosen
 * CarType is kept in a field until submit reads it. submit checks the inputs in screen order and
 * stops at the first missing one with a toast. The button stays disabled while the request runs,
 * and on success the cached login map's role becomes "1" and the screen closes.
 */
package com.dalrino.benbenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.bean.CarType;
import com.dalrino.benbenuser.dialog.ChooseCarTypeActivity;
import com.dalrino.benbenuser.dialog.SelectCarNumberPreActivity;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;

import java.util.Map;

import okhttp3.Call;

/**
 * 实名认证: the car owner's real name, ID number, plate and car type; once the server has them the
 * user is 个体车主 (role "1").
 */
public class CertificationOwnerActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell the two picker results apart; the values only
     * need to differ.
     */
    private static final int REQUEST_CAR_NUMBER_PRE = 1;
    private static final int REQUEST_CAR_TYPE = 2;

    @ViewID(id = R.id.et_real_name)
    private EditText et_real_name;
    @ViewID(id = R.id.et_id_number)
    private EditText et_id_number;
    // 车牌前缀（省份简称+字母）
    @ViewID(id = R.id.tv_car_number_pre)
    private TextView tv_car_number_pre;
    @ViewID(id = R.id.et_car_number)
    private EditText et_car_number;
    @ViewID(id = R.id.tv_car_type)
    private TextView tv_car_type;
    @ViewID(id = R.id.btn_submit)
    private Button btn_submit;

    /**
     * Null until a type is picked, and submit will not send while it is null; its brand name and
     * type name go to the server as two separate fields.
     */
    private CarType carType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_owner);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("实名认证", R.mipmap.back_btn, null);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_car_number_pre.setOnClickListener(this);
        tv_car_type.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_car_number_pre:
                startActivityForResult(new Intent(this, SelectCarNumberPreActivity.class), REQUEST_CAR_NUMBER_PRE);
                break;
            case R.id.tv_car_type:
                startActivityForResult(new Intent(this, ChooseCarTypeActivity.class), REQUEST_CAR_TYPE);
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String realName = et_real_name.getText().toString().trim();
        String idNumber = et_id_number.getText().toString().trim();
        String carNumberPre = tv_car_number_pre.getText().toString();
        String carNumber = et_car_number.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            Utils.showToast(mContext, "请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            Utils.showToast(mContext, "请输入身份证号");
            return;
        }
        if (TextUtils.isEmpty(carNumberPre)) {
            Utils.showToast(mContext, "请选择车牌归属地");
            return;
        }
        if (TextUtils.isEmpty(carNumber)) {
            Utils.showToast(mContext, "请输入车牌号");
            return;
        }
        if (carType == null) {
            Utils.showToast(mContext, "请选择车型");
            return;
        }

        // Disabled so a second tap cannot send a duplicate request while this one runs; onResult
        // enables it again.
        btn_submit.setEnabled(false);
        // The prefix and the number are joined into one plate string, e.g. a prefix "京A" and a
        // number "12345" send "京A12345". The user id is the cached string converted by
        // Utils.toInt.
        RequestManager.saveRideMessage(Utils.toInt(GlobalData.getInstance().getUserId()), realName, idNumber,
                carNumberPre + carNumber, carType.getBrandName(), carType.getTypeName(), new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        // The cached role hides 实名认证 on the personal page from now on.
                        Map<String, Object> map = GlobalData.getInstance().getLoginMessage();
                        map.put("role", "1");
                        GlobalData.getInstance().saveLoginMessage(map);
                        Utils.showToast(mContext, resultData.getMessage());
                        finishWithAnim();
                    }

                    @Override
                    public void onResult() {
                        super.onResult();
                        btn_submit.setEnabled(true);
                    }

                    @Override
                    public void onError(Call call, String e) {
                        super.onError(call, e);
                        Utils.showToast(mContext, e);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns early, so the earlier choice stays on screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAR_NUMBER_PRE:
                // The picker returns the prefix text under the extra "data".
                tv_car_number_pre.setText(data.getStringExtra("data"));
                break;
            case REQUEST_CAR_TYPE:
                carType = (CarType) data.getSerializableExtra("carType");
                // Shows the brand name followed directly by the type name, with no separator.
                tv_car_type.setText(carType.getBrandName() + carType.getTypeName());
                break;
        }
    }
}
