/*
 * A full-screen start page that requests the start-page image, loads its imgUrl into iv_start, and
 * then opens the main screen. When the request reports onResult, a Runnable waits 3000 ms and
 * sends message 101, and handleMessage starts MainActivity and closes this page; onDestroy drops
 * both pending items.
 */
package com.dalrino.benbenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalrino.benbenuser.MainActivity;
import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.base.BaseActivity;
import com.dalrino.benbenuser.network.HttpUtils;
import com.dalrino.benbenuser.request.RequestManager;
import com.dalrino.benbenuser.request.result.ResultData;
import com.dalrino.benbenuser.util.ImgTools;
import com.dalrino.benbenuser.util.ViewID;

import okhttp3.Call;

public class AdvertisingActivity extends BaseActivity implements Handler.Callback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_advertising);
        initViews();
        init();
    }

    @ViewID(id = R.id.iv_start)
    private ImageView iv_start;
    /**
     * This activity is the handler's callback, so message 101 reaches handleMessage below.
     */
    Handler handler = new Handler(this);

    @Override
    protected void init() {
        super.init();
        getStartPageNetWork();
    }

    private void getStartPageNetWork() {
        RequestManager.getStartPage("0", new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                String imgUrl = resultData.getJsonObject().optString("imgUrl");
                Log.e("imgUrl",imgUrl);
                ImgTools.getInstance()
                        .getImgFromNetByUrl(imgUrl,iv_start);
            }

           @Override
            public void onError(Call call, String errorMsg) {
                super.onError(call, errorMsg);
            }
            @Override
            public void onResult() {
                super.onResult();
                // The 3000 ms wait is queued on the same handler whose queue onDestroy clears, so
                // a page destroyed early neither runs the Runnable nor sends 101.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(101);
                    }
                }, 3000);
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A start page closed before its delay is over opens no main screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                // Starts the main screen first, then plays the transition and closes this page so
                // back does not return to it.
                startActivity(new Intent(this, MainActivity.class));
                startSlideRightInAnim();
                finishWithAnim();
                break;
        }
        return false;
    }
}
