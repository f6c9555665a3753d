package cn.fenvaro.tools.soundmeter.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentUtils {
    /**
     * The system's permission screen for this app, or null where no such screen resolves.
     */
    public static Intent getPermissionSettingsIntent(Activity activity) {
        Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSIONS");
        intent.putExtra("android.intent.extra.PACKAGE_NAME", activity.getPackageName());
        return intent.resolveActivity(activity.getPackageManager()) != null ? intent : null;
    }

    /**
     * The app details screen of the system settings.
     */
    public static Intent getAppSettingsIntent(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }
}
