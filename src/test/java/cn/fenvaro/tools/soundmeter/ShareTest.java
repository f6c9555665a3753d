/*
 * Starts ShareActivity with a fixed set of extras and checks how it formats them. Sharing the data
 * renders an image and sends it through a chooser as a content URI, and sharing the recording does
 * the same for the audio file. Other tests cover the audio option hidden without a path, the
 * storage-permission refusal flow, deleteRecursively and saveBitmapToFile without an external
 * folder. Throttle's static lastTime is reset before each test, so the first click is not treated
 * as following a recent one.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.fenvaro.tools.soundmeter.activity.ShareActivity;
import cn.fenvaro.tools.soundmeter.utils.Throttle;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Before
    public void resetThrottle() {
        ReflectionHelpers.setStaticField(Throttle.class, "lastTime", 0L);
    }

    /**
     * Fixed values make the rounding and duration checks traceable; the audio path extra is added
     * only when given.
     */
    private static ShareActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("share_title", "Kitchen").putExtra("share_status", "Loud")
                .putExtra("share_min", 41.7f).putExtra("share_avg", 65.8f).putExtra("share_max", 80.2f)
                .putExtra("share_start_time", 0L).putExtra("share_duration", 65000L);
        if (path != null) intent.putExtra("share_path", path);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static String text(ShareActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent chosen(ShareActivity activity) {
        // Fails unless the next start is a chooser, then unwraps the intent wrapped inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesTheDataAsAnImageAndTheAudioFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName viewer = new ComponentName("other.app", "other.app.Receive");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
        File audio = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MUSIC), "a.amr");
        // An empty real file is enough, because only its path and existence reach the share.
        audio.createNewFile();
        ShareActivity share = start(audio.getAbsolutePath());
        assertEquals("Kitchen", text(share, R.id.share_tv_title));
        // Values are truncated, not rounded: 41.7 shows as 41, 65.8 as 65, 80.2 as 80.
        assertEquals("41", text(share, R.id.share_tv_min));
        assertEquals("65", text(share, R.id.share_tv_avg));
        assertEquals("80", text(share, R.id.share_tv_max));
        // 65000 ms is 1 minute 5 seconds, shown as 00:01:05.
        assertEquals("00:01:05", text(share, R.id.share_tv_duration));
        assertEquals("Loud", text(share, R.id.share_tv_status));

        share.findViewById(R.id.share_ll_share_data).performClick();
        Intent image = chosen(share);
        assertEquals("image/*", image.getType());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Exactly one .webp is written under Pictures/SoundMeter in the app's external files
        // folder.
        File[] saved = new File(share.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SoundMeter")
                .listFiles((dir, name) -> name.endsWith(".webp"));
        assertEquals(1, saved.length);

        // The audio click comes right after the data click, so the throttle is cleared again to
        // let it through.
        resetThrottle();
        share.findViewById(R.id.share_ll_share_audio_file).performClick();
        Intent sound = chosen(share);
        assertEquals("audio/*", sound.getType());
        assertEquals("content", ((Uri) sound.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void withoutAPathTheAudioButtonIsHidden() {
        assertEquals(View.GONE, start(null).findViewById(R.id.share_ll_share_audio_file).getVisibility());
    }

    @Test
    public void bothStoragePermissionsRefusedAskAndThenLeadToSettings() {
        // No storage permission is granted here, so the share click must ask first.
        ShareActivity share = start(null);
        share.findViewById(R.id.share_ll_share_data).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(share).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        // Robolectric records the system permission request as a started activity with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(share).getNextStartedActivity().getAction());

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Both permissions are denied, and no rationale is needed by default.
        share.onRequestPermissionsResult(101, request.requestedPermissions, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In that case the dialog's positive button opens the app-details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(share).getNextStartedActivity().getAction());

        // Once a rationale is due for READ_EXTERNAL_STORAGE, the same denial leads to a new
        // request with code 260.
        shadowOf(share.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        share.onRequestPermissionsResult(101, request.requestedPermissions, denied);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(260, shadowOf(share).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deleteRecursivelyRemovesFoldersButNotAPlainFile() throws IOException {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
        new File(root, "a/b").mkdirs();
        File file = new File(root, "a/b/c.txt");
        file.createNewFile();
        // Given a plain file, the method leaves it in place.
        ShareActivity.deleteRecursively(file);
        assertTrue(file.exists());
        // Given a folder, it removes the whole tree, including the file inside.
        ShareActivity.deleteRecursively(root);
        assertFalse(root.exists());
    }

    @Test
    public void saveBitmapToFileWithoutExternalFolderGivesNull() {
        // A bare anonymous subclass whose external files folder is always null, enough to reach
        // the bitmap save without a lifecycle.
        ShareActivity share = new ShareActivity() {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        assertNull(share.saveBitmapToFile(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), false));
    }
}
