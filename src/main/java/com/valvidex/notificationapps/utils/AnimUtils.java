package com.valvidex.notificationapps.utils;

import android.view.View;

/**
 * Fades views in and out.
 */
public class AnimUtils {

    public static void fadeIn(int duration, View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration);
    }

    /**
     * The view is GONE once the fade has ended; a fade in started before that cancels it.
     */
    public static void fadeOut(int duration, final View view) {
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
