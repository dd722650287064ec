package com.dalrino.benbenuser.netty;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.netty.buffer.ByteBuf;
import io.reactivex.netty.channel.ObservableConnection;

// Filled by a later issue.
public class CoreService extends Service {

    public static ObservableConnection<ByteBuf, ByteBuf> mConnection;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
