/*
 * Stand-in for the rating utilities of the maker's promotion library: rating opens this app's
 * store page.
 */
package net.fenvaro.android.xmlparser.utils;

import android.content.Context;

import net.fenvaro.android.xmlparser.PromotionUtils;

public class RateUtils {
    public static void openRateOnMarket(Context context) {
        PromotionUtils.openStore(context, context.getPackageName(), "");
    }
}
