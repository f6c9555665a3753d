/*
 * Stand-in for the launch screen base of the maker's promotion library, which is not served.
 * It asks for the permissions that q() names, then opens o() and closes itself.
 */
package net.fenvaro.android.xmlparser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLaunchActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 1;

    /**
     * Seconds the maker's launch screen waits for a splash ad; no ad loads here, so nothing waits.
     */
    protected int k;

    /** Sets up the fields above before the launch screen starts. */
    protected abstract void s();

    /** Whether the maker's launch screen shows a splash ad; none is ever shown here. */
    protected abstract boolean v();

    /** The permissions asked for before the app opens. */
    protected abstract String[] q();

    /** The activity opened once the permissions are answered. */
    protected abstract Class o();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s();
        List<String> missing = new ArrayList<>();
        for (String permission : q()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            openMain();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            openMain();
        }
    }

    private void openMain() {
        startActivity(new Intent(this, o()));
        finish();
    }
}
