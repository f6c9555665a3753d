/*
 * Stand-in for the layout utilities of the maker's promotion library.
 */
package net.fenvaro.android.xmlparser.utils;

import android.content.Context;
import android.view.View;

public class LayoutUtils {
    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
