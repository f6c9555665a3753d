/*
 * Shared, public and mutable array of the two external storage permissions.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.Manifest;

public class Permissions {
    public static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
