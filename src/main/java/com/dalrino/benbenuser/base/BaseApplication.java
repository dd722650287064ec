/*
 * Holds the running Application in a static field set by onCreate; getInstance returns null until
 * then.
 */
package com.dalrino.benbenuser.base;

import android.app.Application;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }
}
