/*
 * Starts an endless pulse on a view using a repeating scale animation.
 */
package com.dalrino.benbenuser.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationUtil {

    /**
     * Makes the view beat: it grows and shrinks about its bottom centre until cleared.
     */
    public static void beatingPoint(View view) {
        // Scales from 1 to 1.2 on both axes. The pivot is at half the view's own width and its
        // full height, so the view grows upward from its bottom edge.
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(500);
        // With REVERSE, each 500 ms cycle alternates between growing and shrinking, so one full
        // beat takes 1 s.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
