/*
 * Tints a drawable through DrawableCompat so the tint also works on platform versions without
 * native drawable tinting.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {
    /**
     * Returns the wrapped drawable, tinted with color.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // wrap can return a different object from the one passed in, so callers must draw the
        // returned drawable for the tint to show.
        final Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }


}
