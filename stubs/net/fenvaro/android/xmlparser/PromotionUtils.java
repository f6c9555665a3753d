/*
 * Stand-in for the promotion utilities of the maker's promotion library. Nothing is bought
 * (isPurchased answers false), ads are not turned off, and no gift list is ever fetched, so
 * getGifts() is empty. Store hand-offs open the store page through an intent.
 */
package net.fenvaro.android.xmlparser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.util.Pair;

import java.util.ArrayList;

public class PromotionUtils {
    public static String giftCachePath = "";
    private static boolean leavingApp;
    private static boolean interstitialShown;

    public static boolean isPurchased(Context context) {
        return false;
    }

    public static boolean isAdDisabled(Context context) {
        return false;
    }

    public static ArrayList<GiftEntity> getGifts() {
        return new ArrayList<>();
    }

    public static void setLeavingApp(boolean leaving) {
        leavingApp = leaving;
    }

    public static void setInterstitialShown(boolean shown) {
        interstitialShown = shown;
    }

    public static String getUtmSourceSuffix() {
        return "soundmeter";
    }

    public static void logEvent(Context context, String event, Pair<String, String> param) {
        Log.i("PromotionUtils", event + ": " + param.first + "=" + param.second);
    }

    /**
     * Opens the store page of packageName; referrer is appended to the page's query.
     */
    public static void openStore(Context context, String packageName, String referrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + referrer));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
