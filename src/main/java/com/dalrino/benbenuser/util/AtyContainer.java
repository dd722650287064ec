/*
 * Keeps one shared list of activities registered through addActivity. finishAllActivity finishes
 * them all at once and then empties the list.
 */
package com.dalrino.benbenuser.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities that finishAllActivity closes together.
 */
public class AtyContainer {

    private static AtyContainer instance = new AtyContainer();

    /**
     * Entries leave only through finishAllActivity. Adding the same activity twice keeps both
     * entries.
     */
    private List<Activity> activities = new ArrayList<>();

    private AtyContainer() {
    }

    public static AtyContainer getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Cleared after the loop rather than during it, because removing inside the for-each would
        // throw ConcurrentModificationException.
        activities.clear();
    }
}
