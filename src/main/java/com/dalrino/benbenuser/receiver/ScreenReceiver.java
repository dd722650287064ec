/*
 * Reacts to a received broadcast by checking whether the app has a task whose top and base
 * activities both belong to its package. If it does, and the channel of the shared connection held
 * by CoreService is inactive, it posts a ReConnectNetty event on the default EventBus for
 * subscribers to handle.
 */
package com.dalrino.benbenuser.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrino.benbenuser.eventbus.ReConnectNetty;
import com.dalrino.benbenuser.netty.CoreService;

import io.netty.buffer.ByteBuf;
import io.reactivex.netty.channel.ObservableConnection;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 接收屏幕解锁
 */

public class ScreenReceiver extends BroadcastReceiver {
    private static final String MY_PKG_NAME = "com.dalrino.benbenuser";
    private boolean isAppRunning = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("receiver","解锁");
        ObservableConnection<ByteBuf, ByteBuf> mConnection = CoreService.mConnection;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only up to 100 running tasks are inspected, and the loop stops at the first one that
        // matches the package on both ends.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info:runningTaskInfos) {
            if(info.topActivity.getPackageName().equals(MY_PKG_NAME)
                    && info.baseActivity.getPackageName().equals(MY_PKG_NAME)){
                isAppRunning = true;
                break;
            }
        }
        if(isAppRunning && !mConnection.getChannel().isActive()){
            Log.e("receiver","Netty重连");
            EventBus.getDefault().post(new ReConnectNetty());
        }
    }
}
