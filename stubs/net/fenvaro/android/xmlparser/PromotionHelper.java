/*
 * Stand-in for the promotion helper of the maker's promotion library. Gifts are never shown here;
 * the update check opens this app's store page.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.view.MenuItem;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class PromotionHelper {
    public static void checkUpdate(Activity activity) {
        PromotionUtils.openStore(activity, activity.getPackageName(), "");
    }

    public static boolean isGiftHidden() {
        return false;
    }

    public static void setupGiftMenuItem(Activity activity, MenuItem menuItem, GiftSwitchView giftView) {
        menuItem.setActionView(giftView);
    }
}
