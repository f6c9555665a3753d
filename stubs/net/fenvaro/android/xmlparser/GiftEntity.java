/*
 * Stand-in for the promoted app entry of the maker's promotion library.
 */
package net.fenvaro.android.xmlparser;

public class GiftEntity {
    private String packageName;
    private String title;
    private String description;
    private String shortDescription;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }
}
