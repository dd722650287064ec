// Stand-in for the app store's update SDK: the check always finds no update and shows nothing.
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UpdateHelper {

    private static final String TAG = "UpdateHelper";
    private static UpdateHelper instance;
    private boolean debugMode;

    public static UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    /**
     * The context and the dialog colour serve only an update dialog, which never shows here.
     */
    public void init(Context context, int color) {
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void autoUpdate(final String packageName, final boolean isManual, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (debugMode) {
                    Log.d(TAG, "no update for " + packageName + (isManual ? " (manual check)" : " (auto check)"));
                }
            }
        }, delay);
    }
}
