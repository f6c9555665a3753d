package cn.fenvaro.tools.soundmeter.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils2 {

    public static float getDensity(Context context) {
        // An Activity is swapped for its application context. Density comes from the default
        // display.
        Context context2 = context instanceof Activity ? context.getApplicationContext() : context;
        WindowManager windowManager = (WindowManager) context2.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }
}
