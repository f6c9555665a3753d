/*
 * Stand-in for the Application base of the maker's promotion library, which is not served.
 * The values that the app hands it set up the maker's ad and promotion services, which are not
 * part of this build, so the stand-in reads none of them.
 */
package net.fenvaro.android.xmlparser.application;

import android.app.Application;

public abstract class AbstractApplication extends Application {
    public abstract String a();

    public abstract boolean e();

    public abstract int g();

    public abstract String h();
}
