/*
 * Sets or clears a dark status-bar icon flag on an activity's window through reflection on vendor
 * fields of WindowManager.LayoutParams.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class StatusBarUtils {
    /**
     * Uses Flyme's hidden window flags through reflection, as BaseActivity does for MIUI. Returns
     * false where the window has no such flags.
     */
    public static boolean setFlymeStatusBarDarkMode(Activity activity, boolean darkModeEnable) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag bit is a static field, read with a null receiver; the flag word comes from
            // this window's attributes, and only that bit changes.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, darkModeEnable ? value | bit : value & ~bit);
            // The changed attributes take effect only once written back to the window.
            activity.getWindow().setAttributes(lp);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
