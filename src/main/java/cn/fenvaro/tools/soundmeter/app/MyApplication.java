/*
 * Application subclass that installs MultiDex as soon as the base context is attached, then
 * answers AbstractApplication's hook methods with fixed values.
 */
package cn.fenvaro.tools.soundmeter.app;

import android.content.Context;

import androidx.multidex.MultiDex;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class MyApplication extends AbstractApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext, before classes from secondary dex files
        // are loaded; in onCreate it would come too late.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public String a() {
        return "SoundMeter1";
    }

    @Override
    public boolean e() {
        return false;
    }

    @Override
    public int g() {
        return 0;
    }

    @Override
    public String h() {
        return "";
    }
}
