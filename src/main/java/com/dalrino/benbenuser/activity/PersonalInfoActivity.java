/*
 * Shows and edits the signed-in user's profile. On create it fetches the profile from the server,
 * stores the returned fields in the GlobalData login map through savePersonInfo, and fills the
 * avatar, nickname, signature and sex views. A tap on the avatar opens a picker dialog, and its
 * choice reaches selectVal, which gives the camera proxy a fresh file path. The cropped photo
 * comes back through onActivityResult to onSuccess, which keeps its path in filePath and previews
 * it. Saving reads the views, uploads that photo first when filePath is set, and then sends the
 * changes and reloads the profile.
 */
package com.dalrino.benbenuser.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.custom.CircleImageView;
import com.dalrino.benbenuser.custom.ClearEditText;
import com.dalrino.benbenuser.dialog.HeadPortraitSelectorDialog;
import com.dalrino.benbenuser.dialog.SexSelectorDialog;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.ImgTools;
import com.dalrino.benbenuser.util.Utils;
import com.dalrino.benbenuser.util.ViewID;
import com.dalrino.benbenuser.util.camera.CameraProxy;
import com.dalrino.benbenuser.util.camera.CameraResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Serves as its own listener for the avatar dialog, the sex dialog and the camera proxy, so
 * selectVal, selectSexVal, onSuccess and onFail all write to this instance's fields and views.
 */
public class PersonalInfoActivity extends BaseActivity implements HeadPortraitSelectorDialog.HeadPortraitSelectorAction, SexSelectorDialog.SexSelectorAction, CameraResult {

    // 头像选择
    private HeadPortraitSelectorDialog headPortraitSelectorDialog;
    @ViewID(id = R.id.headportrait_layout)
    private RelativeLayout headportrait_layout;
    //当前手机中照片或者从相机中拍摄图片的路径
    private String capturePath;
    // 拍照相关
    private CameraProxy cameraProxy;
    //用于存放文件（即照片）的文件夹路径
    private String out_file_path;
    /**
     * Rebuilt on each album or camera pick in selectVal, pointing at the photo folder on external
     * storage.
     */
    private File dir;
    @ViewID(id = R.id.head_portrait)
    private CircleImageView head_portrait;
    // 性别选择
    @ViewID(id = R.id.sex)
    private TextView tv_sex;
    //保存头像在本地的路径
    private String filePath;
    //头像路径
    private String headPicPath;
    //昵称
    @ViewID(id = R.id.nickname)
    private ClearEditText ct_nickname;
    // 签名
    @ViewID(id = R.id.signature)
    private ClearEditText ct_signature;
    //修改
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    //实名认证
    @ViewID(id = R.id.rl_certification)
    private RelativeLayout rl_certification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // initViews runs before init and initEvents because both of them use the @ViewID view
        // fields.
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();

        // 设置标题
        setDefaultTitleTxt("个人信息", R.mipmap.back_btn, "保存");
        // The request is asynchronous, so the views stay blank until onResponse runs, and the rest
        // of init does not wait for it.
        getPersonInfo();

        // 相机初始化
        cameraProxy = new CameraProxy(this, this);

        //如果是个体车主
        String role = (String) GlobalData.getInstance().getLoginMessage().get("role");
        // Only the value "1" hides the certification row; an empty, missing or other role leaves
        // it visible.
        if(!TextUtils.isEmpty(role) && "1".equals(role)){
            rl_certification.setVisibility(View.GONE);
        }

    }

    /**
     * 获取个人信息
     */
    private void getPersonInfo() {

        RequestManager.getUserInfo(GlobalData.getInstance().getUserId(), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject object = resultData.getJsonObject();
                // org.json gives NaN from optDouble, an empty string from optString and 0 from
                // optInt for an absent key, so missing fields are cached as those defaults and
                // never throw.
                double balance = object.optDouble("balance");             // 余额
                String headUrl = object.optString("headUrl");             // 头像Url
                String phone = object.optString("phone");                 // 手机号
                String onlinestate = object.optString("onlinestate");     // 在线状态(0:下线,1:上线,2:忙碌)
                String nickname = object.optString("nickname");           // 昵称
                String sex = object.optString("sex");                    // 性别(0:女,1:男)
                String autograph = object.optString("autograph");         // 个性签名
                String role = object.optString("role");                  // 角色(0:车主,1:个体车主)
                String isauth = object.optString("isauth");               // 是否认证(0:未认证,1:认证未通过,2:通过)
                String income = object.optString("income");               // 收入
                String userId = object.optString("userId");               // 用户标识
                String username = object.optString("username");           // 司机姓名
                int isTriver = object.optInt("isTriver");   // 是否是测试司机(0:测试,1:否)
                String platPhone = object.optString("platPhone");      // 平台联系电话

                // Cached so the save branch in onClick can read "headUrl" back as the default
                // avatar path, and init can read "role" on the next open.
                savePersonInfo(balance, headUrl, phone, onlinestate, nickname, sex, autograph, role, isauth, income, userId, username, isTriver, platPhone);

                // 设置头像
                ImgTools.getInstance().getImgFromNetByUrl(headUrl, head_portrait, R.mipmap.icon_default);
                // 昵称
                ct_nickname.setText(nickname);
                // 签名
                ct_signature.setText(autograph);
                // A sex value other than "0" or "1" leaves tv_sex with whatever text it already
                // had.
                if ("0".equals(sex)) {
                    tv_sex.setText("女");
                } else if ("1".equals(sex)) {
                    tv_sex.setText("男");
                }

            }

            @Override
            public void onResult() {
                super.onResult();

            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    /**
     * 保存个人信息
     *
     * @param balance
     * @param headUrl
     * @param phone
     * @param onlinestate
     * @param nickname
     * @param sex
     * @param autograph
     * @param role
     * @param isauth
     * @param income
     * @param userId
     * @param username
     * @param isTriver
     * @param platPhone
     */
    private void savePersonInfo(double balance, String headUrl, String phone, String onlinestate, String nickname, String sex, String autograph, String role, String isauth, String income, String userId, String username, int isTriver, String platPhone) {

        // The keys match the server's JSON field names, so readers of the login map use the same
        // names as the response.
        Map<String, Object> map = new HashMap<>();
        map.put("balance", balance);
        map.put("headUrl", headUrl);
        map.put("phone", phone);
        map.put("onlinestate", onlinestate);
        map.put("nickname", nickname);
        map.put("sex", sex);
        map.put("autograph", autograph);
        map.put("role", role);
        map.put("isauth", isauth);
        map.put("income", income);
        map.put("userId", userId);
        map.put("username", username);
        map.put("isTriver", isTriver);
        map.put("platPhone", platPhone);
        GlobalData.getInstance().saveLoginMessage(map);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        // All four views route to onClick, which tells them apart by view id.
        headportrait_layout.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        rl_certification.setOnClickListener(this);
        right_btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.headportrait_layout:            //头像
                // Kept in a field, not a local, because onSuccess dismisses this dialog after the
                // crop finishes.
                headPortraitSelectorDialog = new HeadPortraitSelectorDialog();
                headPortraitSelectorDialog.setHeadPortraitSelectorAction(this);
                headPortraitSelectorDialog.show(getSupportFragmentManager(), "HeadPortraitSelectorDialog");
                break;
            case R.id.sex:                            //性别选择
                SexSelectorDialog sexSelectorDialog = new SexSelectorDialog();
                sexSelectorDialog.setSex(1);
                sexSelectorDialog.setSexSelectorAction(this);
                sexSelectorDialog.show(getSupportFragmentManager(), "SexSelectorDialog");
                break;
            case R.id.rl_certification:                //实名认证
                startActivity(new Intent(PersonalInfoActivity.this, CertificationOwnerActivity.class));
                startSlideRightInAnim();
                break;
            case R.id.right_btn:                      // 保存
                // Disabled to block repeat taps while a save is running. It is re-enabled on the
                // empty-nickname return below or in updatePersonInfo's onResult.
                right_btn.setEnabled(false);

                if (TextUtils.isEmpty(ct_nickname.getText())) {
                    Utils.showToast(mContext, "昵称不能为空");
                    right_btn.setEnabled(true);
                    return;
                }

                // Defaults to the cached avatar URL, so a save with no new photo sends the current
                // avatar unchanged.
                headPicPath = (String) GlobalData.getInstance().getLoginMessage().get("headUrl");
                int userId = Utils.toInt(GlobalData.getInstance().getUserId());
                String nicknameStr = ct_nickname.getText().toString();
                // Falls back to "0" when tv_sex shows neither label. For example, a blank sex
                // field sends "0".
                String sex = "0";
                String signature = ct_signature.getText().toString();
                if ("男".equals(tv_sex.getText())) {
                    sex = "1";
                } else if ("女".equals(tv_sex.getText())) {
                    sex = "0";
                }

                // filePath is non-null only after onSuccess has delivered a cropped photo. The info is
                // then saved once the upload has answered, with the new photo's path if it succeeded.
                if (filePath != null) {
                    // A final copy is needed because sex is reassigned above, and the anonymous
                    // callback can only capture an effectively final local.
                    final String sexVal = sex;
                    RequestManager.uploadFile(mContext, new File(filePath), new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData resultData) {
                            // The upload response's message becomes the avatar path that
                            // updatePersonInfo will send.
                            headPicPath = resultData.getMessage();
                        }

                        @Override
                        public void onResult() {
                            super.onResult();
                            updatePersonInfo(userId, headPicPath, nicknameStr, sexVal, signature);
                        }
                    });
                    // Without this break the direct update below would also run, and the profile
                    // would be sent twice.
                    break;
                }

                updatePersonInfo(userId, headPicPath, nicknameStr, sex, signature);
                break;
        }
    }

    /**
     * 修改个人信息
     *
     * @param userId
     * @param headPicPath
     * @param nicknameStr
     * @param sex
     * @param signature
     */
    private void updatePersonInfo(int userId, String headPicPath, String nicknameStr, String sex, String signature) {

        // Closed in onResult, so it goes away on both success and error.
        startProgressDialog("加载中...");

        RequestManager.modifyUserInfo(userId, headPicPath, nicknameStr, sex, signature, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                String result_code = resultData.getResult_code();
                // Only result code "0" counts as success. Any other code shows no toast and leaves
                // focus and the cached profile unchanged.
                if ("0".equals(result_code)) {
                    ct_nickname.clearFocus();
                    ct_signature.clearFocus();
                    // Reloading refreshes the cached "headUrl", so the next save defaults to the
                    // newly stored avatar path.
                    getPersonInfo();
                    Utils.showToast(PersonalInfoActivity.this, resultData.getMessage());
                }
            }

            @Override
            public void onResult() {
                super.onResult();
                // Done in onResult so the save button comes back after an error as well as after
                // success.
                right_btn.setEnabled(true);
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(PersonalInfoActivity.this, e);
            }
        });
    }

    @Override
    public void selectVal(String val) {
        // The dialog passes "0" for album and "1" for camera; any other value does nothing.
        switch (val) {
            case "0":       // 相册
                out_file_path = Environment.getExternalStorageDirectory() + "/AiChuXing";
                dir = new File(out_file_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Named by the current time in milliseconds, so each pick writes to a new file in
                // the folder.
                capturePath = out_file_path + "/" + System.currentTimeMillis() + ".jpg";
                cameraProxy.getPhoto2AlbumCrop(capturePath);
                break;
            case "1":    // 拍照
                out_file_path = Environment.getExternalStorageDirectory() + "/AiChuXing";
                dir = new File(out_file_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                capturePath = out_file_path + "/" + System.currentTimeMillis() + ".jpg";
                cameraProxy.getPhoto2CameraCrop(capturePath);
                break;
        }
    }

    @Override
    public void selectSexVal(int val) {
        // Only 0 and 1 change the label; any other value leaves tv_sex as it was.
        switch (val) {
            case 0:
                tv_sex.setText("女");
                break;
            case 1:
                tv_sex.setText("男");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the camera proxy can finish its pick or crop step and then call onSuccess
        // or onFail.
        cameraProxy.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(String filePath) {
        // Setting filePath makes the next save take the upload branch in onClick.
        this.filePath = filePath;
        headPortraitSelectorDialog.dismiss();
        head_portrait.setImageBitmap(BitmapFactory.decodeFile(filePath));
    }

    @Override
    public void onFail(String message) {
        Utils.showToast(this, message);

    }

}
