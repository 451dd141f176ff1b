package com.valvidex.notificationapps.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Tints drawables with one colour.
 */
public class ColorUtil {

    public static Drawable colorIt(Context context, int color, int drawableRes) {
        return colorIt(color, ContextCompat.getDrawable(context, drawableRes));
    }

    /**
     * Tints the drawable itself; mutate keeps the tint off other drawables that share its state.
     */
    public static Drawable colorIt(int color, Drawable drawable) {
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }
}
