/*
 * Subclasses AbstractLaunchActivity and fills in its hooks: s sets the inherited k to 5, v returns
 * false, q supplies the permission array, and o returns MainActivity.
 */
package cn.fenvaro.tools.soundmeter.app;

import android.Manifest;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;

import net.fenvaro.android.xmlparser.activity.AbstractLaunchActivity;

public class LaunchActivity extends AbstractLaunchActivity {
    /**
     * Asks for storage read and write plus the camera; q returns this same array rather than a
     * copy.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    @Override
    protected void s() {
        k = 5;
    }

    @Override
    protected boolean v() {
        return false;
    }


    @Override
    protected String[] q() {
        return requiredPermissions;
    }

    @Override
    protected Class o() {

        return MainActivity.class;
    }

}
