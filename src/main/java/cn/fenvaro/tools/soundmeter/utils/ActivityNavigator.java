/*
 * Opens another activity for a result, always with the same request code and a bottom-to-top enter
 * animation.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.app.Activity;
import android.content.Intent;

import fenvaro.app.tools.soundmeter.noisedetector.R;

public class ActivityNavigator {
    /**
     * Public and not final, so any code can change the request code used by every later launch.
     */
    public static int requestCode = 123;

    public static void startActivity(Activity activityContext, Class targetActivity) {
        Intent intent = new Intent(activityContext, targetActivity);
        // hasSelectedId tells the target whether the id and jump_to_selected_item_position extras
        // are present; only startActivityWithSelection sets it to true.
        intent.putExtra("hasSelectedId", false);
        activityContext.startActivityForResult(intent, requestCode);
        // overridePendingTransition has to come right after the start call to apply to this
        // launch.
        activityContext.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent);
    }

    public static void startActivityWithSelection(Activity activityContext, Class targetActivity, int id, int[] jumpToPositions) {
        Intent intent = new Intent(activityContext, targetActivity);
        intent.putExtra("id", id);
        intent.putExtra("jump_to_selected_item_position", jumpToPositions);
        intent.putExtra("hasSelectedId", true);
        activityContext.startActivityForResult(intent, requestCode);
        activityContext.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent);
    }
}
