package cn.fenvaro.tools.soundmeter.utils;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.a_2;

public class DrawableUtils {
    /**
     * Returns the drawable from a_2.r, with a_2.n applied using color.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        final Drawable wrapped = a_2.r(drawable);
        a_2.n(wrapped, color);
        return wrapped;
    }


}
