/*
 * Sets up the app's main screen as a sliding-menu activity with a left menu fragment and a content
 * fragment, loads the logged-in user's profile into GlobalData, and reacts to offline notices sent
 * over EventBus. onCreate builds the menu, commits both fragments, fetches the profile when a user
 * id is stored, registers for events and schedules a silent update check; onDestroy undoes the
 * registration and clears the static menu reference. The back key first closes an open menu;
 * otherwise it needs two presses within two seconds to finish, with a handler message clearing the
 * flag in between.
 */
package com.dalrino.benbenuser;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dalrino.benbenuser.dialog.MessageDialog;
import com.dalrino.benbenuser.fragment.ContentFragment;
import com.dalrino.benbenuser.fragment.MenuLeftFragment;
import com.dalrino.benbenuser.netty.nettybean.OfflineNotice;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.GlobalData;
import com.dalrino.benbenuser.util.Utils;
import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Static, so it outlives this instance. It is assigned in onCreate, holds the menu of the most
     * recently created MainActivity, and is null before that and after onDestroy.
     */
    public static SlidingMenu slidingMenu;
    /**
     * Tags under which initFragment commits the two fragments, so getLeftMenuFragment and
     * getContentFragment can look them up again.
     */
    private static final String FRAGMENT_LEFT_MENU = "fragment_left_menu";
    private static final String FRAGMENT_CONTENT = "fragment_content";

    /**
     * True only between a first back press and the handler's message 0 two seconds later; while it
     * is true, a back press finishes the activity.
     */
    private boolean appExit = false;
    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * activity; only message 0 does anything, resetting appExit.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    appExit = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        setBehindContentView(R.layout.left_menu);
        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);// 设置滑动区域的方式
        slidingMenu.setFadeDegree(0.5f);//侧滑时渐变背景
        // This replaces the full-screen touch mode set two lines above, so swiping over the
        // content no longer drags the menu open; the fade degree still applies when the menu
        // moves.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The behind offset is the strip of content left visible while the menu is open; on a
        // 1080-pixel-wide display, 1080 * 2 / 7 is 2160 / 7 = 308 after integer division, leaving
        // 772 pixels for the menu.
        slidingMenu.setBehindOffset(width * 2 / 7);
        initFragment();
        String userId = GlobalData.getInstance().getUserId();
        // The profile is requested only for a non-empty id; equals on a null id returns false, and
        // the null test then stops the call.
        if (!"".equals(userId) && userId != null) {
            getPersonInfo(userId);
        }
        // Registration lets offlineNotice receive posted OfflineNotice events; onDestroy
        // unregisters to match.
        EventBus.getDefault().register(this);
        checkUpdateSilent();
    }

    /**
     * 检查版本更新
     */
    private void checkUpdateSilent() {
        final String packageName = "com.dalrino.benbenuser";
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // 初始化SDK基本信息
        UpdateHelper.getInstance().init(getApplicationContext(), Color.parseColor("#191925"));
        // 打开debug模式
        UpdateHelper.getInstance().setDebugMode(true);
        // 10 * 1000 gives 10000, handed to autoUpdate as its delay, with isManual false marking an
        // automatic check.
        long delay = 10 * 1000;
        // 自动检查更新入口,isManual = false自动检查更新
        UpdateHelper.getInstance().autoUpdate(packageName, false, delay);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing the static field keeps it from holding the menu of a destroyed activity; code
        // that reads slidingMenu after this sees null.
        slidingMenu = null;
    }

    private void getPersonInfo(String userId) {
        RequestManager.getUserInfo(userId, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // The org.json opt getters never throw on a missing key: optString gives an empty
                // string, optDouble gives NaN and optInt gives 0, so a partial profile is still
                // saved with those defaults.
                JSONObject jsonObject = resultData.getJsonObject();
                double balance = jsonObject.optDouble("balance");
                String headUrl = jsonObject.optString("headUrl");
                String phone = jsonObject.optString("phone");
                String onlinestate = jsonObject.optString("onlinestate");
                String nickname = jsonObject.optString("nickname");
                String sex = jsonObject.optString("sex");
                String autograph = jsonObject.optString("autograph");
                String role= jsonObject.optString("role");
                String isauth= jsonObject.optString("isauth");
                String income= jsonObject.optString("income");
                String userId= jsonObject.optString("userId");
                String username= jsonObject.optString("username");
                int isTriver = jsonObject.optInt("isTriver");
                String platPhone = jsonObject.optString("platPhone");
                savePersonInfo(balance, headUrl, phone, onlinestate, nickname, sex, autograph,role
                        ,isauth,income,userId,username,isTriver,platPhone
                );
            }

            @Override
            public void onResult() {
                super.onResult();
            }

            @Override
            public void onError(Call call, String errorMsg) {
                super.onError(call, errorMsg);
                // On failure only a toast is shown; the login data in GlobalData is left as it
                // was.
                Utils.showToast(MainActivity.this, errorMsg);
            }
        });
    }

    /**
     * Packs the profile fields into a map under the same keys the server JSON uses and stores it
     * as the login message; balance and isTriver are boxed to Double and Integer.
     */
    private void savePersonInfo(
            double balance
            , String headUrl
            , String phone
            , String onlinestate
            , String nickname
            , String sex
            , String autograph, String role
            , String isauth
            ,String income
            ,String userId
            ,String username
            ,int isTriver
            ,String platPhone
    ) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("balance",balance);
        map.put("headUrl",headUrl);
        map.put("phone",phone);
        map.put("onlinestate",onlinestate);
        map.put("nickname",nickname);
        map.put("sex",sex);
        map.put("autograph",autograph);
        map.put("role",role);
        map.put("isauth",isauth);
        map.put("income",income);
        map.put("userId",userId);
        map.put("username",username);
        map.put("isTriver",isTriver);
        map.put("platPhone",platPhone);
        GlobalData.getInstance().saveLoginMessage(map);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Both fragments go into one transaction; commit only schedules it, so the two getters
        // below may return null until the transaction has run.
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_left_menu, new MenuLeftFragment(), FRAGMENT_LEFT_MENU);
        ft.replace(R.id.fl_content, new ContentFragment(), FRAGMENT_CONTENT);
        ft.commit();
    }

    /**
     * 获取MenuLeft界面的Fragment
     */
    public MenuLeftFragment getLeftMenuFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // findFragmentByTag returns null when no fragment carries the tag, and the caller receives
        // that null.
        MenuLeftFragment fragment = (MenuLeftFragment) fm.findFragmentByTag(FRAGMENT_LEFT_MENU);
        return fragment;
    }

    /**
     * 获取主界面的Fragment
     */
    public ContentFragment getContentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ContentFragment fragment = (ContentFragment) fm.findFragmentByTag(FRAGMENT_CONTENT);
        return fragment;
    }

    /**
     * 下线通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void offlineNotice(final OfflineNotice offlineNotice) {
        //重置保存的数据
        GlobalData.getInstance().saveUserId("");
        // EventBus delivers this on the main thread (ThreadMode.MAIN), so the dialog can be shown
        // directly; along with the emptied user id, the phone and the stored login map are cleared
        // before the user sees the notice.
        GlobalData.getInstance().savePhone("");
        GlobalData.getInstance().saveLoginMessage(null);

        final MessageDialog messageDialog = new MessageDialog("下线通知", offlineNotice.getMessage(), null, "确定", null, true);
        messageDialog.show(getSupportFragmentManager(), "MessageDialog");
        // The action is attached after show; confirm only dismisses the dialog, and cancel does
        // nothing.
        messageDialog.setMessageDialogAction(new MessageDialog.MessageDialogAction() {
            @Override public void confirmOnClick() {
                messageDialog.dismiss();
            }

            @Override public void cancelOnClick() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode)
        {
            // An open menu is closed first, and false is returned for this press, so a back press
            // with the menu open never counts toward exiting.
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
                return false;
            } else {
                // Example: a press at 0 ms sets appExit, shows the toast and posts message 0 for
                // 2000 ms; a second press before then finishes, while one after it finds the flag
                // cleared and starts over.
                if (appExit) {
                    finish();
                } else {
                    appExit = true;
                    Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(0,2000);
                }
            }
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
