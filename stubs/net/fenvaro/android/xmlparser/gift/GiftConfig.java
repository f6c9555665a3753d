/*
 * Stand-in for the gift text settings of the maker's promotion library: no translated titles or
 * descriptions are held, so a gift shows its own text.
 */
package net.fenvaro.android.xmlparser.gift;

import android.content.Context;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class GiftConfig {
    public static Map<String, String> getTitles(Context context) {
        return new HashMap<>();
    }

    public static Map<String, String> getDescriptions(Context context) {
        return new HashMap<>();
    }

    public static void setTitle(TextView view, Map<String, String> titles, String key, String title) {
        view.setText(titles.containsKey(key) ? titles.get(key) : title);
    }

    public static void setDescription(TextView view, Map<String, String> descriptions, String key, String description) {
        view.setText(descriptions.containsKey(key) ? descriptions.get(key) : description);
    }
}
