/*
 * Stand-in for the gift utilities of the maker's promotion library: a gift is available only when
 * the gift list holds one, and the stand-in's list is always empty.
 */
package net.fenvaro.android.xmlparser.utils;

import android.content.Context;

import net.fenvaro.android.xmlparser.PromotionUtils;

public class GiftUtils {
    public static boolean isGiftAvailable(Context context) {
        return !PromotionUtils.getGifts().isEmpty();
    }
}
