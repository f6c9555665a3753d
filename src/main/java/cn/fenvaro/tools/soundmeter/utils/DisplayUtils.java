/*
 * Static screen-metric helpers: density comes from the default display, width and height from the
 * context's resources, and dpToPx is built on that density.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    public static float getDensity(Context context) {
        // An Activity is swapped for its application context. Density comes from the default
        // display.
        Context serviceContext = context instanceof Activity ? context.getApplicationContext() : context;
        WindowManager windowManager = (WindowManager) serviceContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float dpToPx(Context context, float dp) {
        // Example: density 2.75 turns 16 dp into 44 px; the result is not rounded.
        return dp * getDensity(context);
    }
}
