/*
 * Stand-in for the ad settings of the maker's promotion library. Nothing is bought here, so the
 * app is never ad-free.
 */
package net.fenvaro.android.xmlparser;

import android.content.Context;

public class AdSettings {
    public static boolean isAdFree(Context context) {
        return false;
    }
}
