/*
 * Checks that SettingActivity's rows toggle values in the default SharedPreferences under fixed
 * keys. Switching the warning on or off also pulls its vibrate and voice outputs along. The chosen
 * warning level is stored as both a value and a list index. MainActivity picks up the
 * keep-screen-on choice when it resumes. A second test covers the dark theme, the privacy, update
 * and feedback links, and the menu items hidden on this screen.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.activity.SettingActivity;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsAndTheWarningLevelAreStoredAndMainActivityFollowsThem() {
        // The controller is kept so MainActivity can be paused and resumed later to pick up the
        // changed preference.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.main_btn_settings).performClick();
        Intent intent = nextStarted(main);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();

        settings.findViewById(R.id.setting_ll_keep_screen_on).performClick();
        // Each row click flips its key; the reads use the opposite default so a missing key fails
        // the check.
        assertFalse(preferences().getBoolean("isScreenOn", true));
        assertFalse(((Switch) settings.findViewById(R.id.setting_sw_keep_screen_on)).isChecked());
        settings.findViewById(R.id.setting_ll_save_audio_files).performClick();
        assertTrue(preferences().getBoolean("isMedia", false));
        settings.findViewById(R.id.setting_ll_view_records_after_saving).performClick();
        assertFalse(preferences().getBoolean("isViewRecordsAfterSaving", true));

        // Enabling the warning also turns vibrate on as its first output.
        settings.findViewById(R.id.setting_ll_enable_warning).performClick();
        assertTrue(preferences().getBoolean("isEnableWarning", false));
        assertTrue(((Switch) settings.findViewById(R.id.setting_sw_enable_vibrate)).isChecked());
        settings.findViewById(R.id.setting_ll_enable_voice).performClick();
        assertTrue(preferences().getBoolean("isEnableVoice", false));
        // With vibrate off, voice is left as the only output.
        settings.findViewById(R.id.setting_ll_enable_vibrate).performClick();
        assertFalse(preferences().getBoolean("isEnableVibrate", true));
        // Turning off the last output turns the warning off too.
        settings.findViewById(R.id.setting_ll_enable_voice).performClick();
        assertFalse(preferences().getBoolean("isEnableWarning", true));

        settings.findViewById(R.id.setting_ll_warning_db_value).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list position 3 (id 3); nothing is stored until the positive button confirms it.
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 3 maps to 50 dB, stored under the key "vibrate" together with index 3.
        assertEquals(50, preferences().getFloat("vibrate", 0), 0);
        assertEquals(3, preferences().getInt("index", 0));
        assertEquals("50dB", ((TextView) settings.findViewById(R.id.setting_tv_warning_db_value)).getText().toString());

        // Pausing and resuming MainActivity makes it reread the preference; keep-screen-on is now
        // off, so the window flag must be cleared.
        mainController.pause().resume();
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void darkThemeLinksAndHiddenGift() {
        // commit() writes synchronously, so the activity built next reads the dark setting.
        preferences().edit().putBoolean("isLight", false).commit();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        // In the dark theme, row labels are drawn white.
        assertEquals(android.graphics.Color.WHITE,
                ((TextView) settings.findViewById(R.id.setting_tv_keep_screen_on)).getCurrentTextColor());

        settings.findViewById(R.id.setting_tv_privacy_policy).performClick();
        assertEquals(PrivacyActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.findViewById(R.id.setting_tv_check_update).performClick();
        // The update link opens the market details page for the app's own package.
        assertEquals("market://details?id=" + settings.getPackageName(), nextStarted(settings).getDataString());
        settings.findViewById(R.id.setting_tv_feedback).performClick();
        Intent feedback = nextStarted(settings);
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // With the light theme off, the feedback screen gets 2 as its theme extra.
        assertEquals(2, feedback.getIntExtra("theme", 0));

        Menu menu = shadowOf(settings).getOptionsMenu();
        // The gift and refresh items from the shared menu are hidden on the settings screen.
        assertFalse(menu.findItem(R.id.ml_menu_gift).isVisible());
        assertFalse(menu.findItem(R.id.action_refresh).isVisible());
    }
}
