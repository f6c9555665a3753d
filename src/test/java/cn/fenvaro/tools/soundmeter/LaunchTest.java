/*
 * Checks that LaunchActivity, once set up, asks for the two storage permissions and the camera in
 * a single request. Granting all three through the result callback must then start MainActivity
 * and finish the launcher.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.app.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void asksForItsPermissionsThenOpensMainActivity() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The recorded request carries the request code, which has to be passed back to
        // onRequestPermissionsResult below.
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request.requestedPermissions);

        // Grants at the application shadow before the callback, so any permission check made
        // inside the callback also sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        // Finishing matters because the launcher must not stay on the back stack behind
        // MainActivity.
        assertTrue(launch.isFinishing());
    }
}
