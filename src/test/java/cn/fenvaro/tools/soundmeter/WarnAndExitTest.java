/*
 * Robolectric tests of the loud-level warning and of the exit dialog that Back shows. The shadow
 * FeedMediaRecorder plays the microphone and reads its levels from a static list, which
 * MeasureTest.feed fills. Each test starts MainActivity through MeasureTest.startMain. The warning
 * tests first write the preferences the activity reads. Pending main-looper work is run with
 * idle() before any posted effect is checked.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.utils.NotificationClickReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import net.fenvaro.android.xmlparser.widget.dialog.ExitBottomDialog;
import net.fenvaro.promotionsdk.R;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedMediaRecorder.class)
public class WarnAndExitTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearMicrophone() {
        // levels is static, so without this clear the levels left over from one test would still
        // be read in the next.
        FeedMediaRecorder.levels.clear();
    }

    private void warning(boolean on) {
        // commit writes synchronously, so these values are stored before the activity is started.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isEnableWarning", on)
                .putBoolean("isEnableVoice", true).putFloat("vibrate", 50).commit();
    }

    private List<Notification> notifications() {
        // Robolectric's shadow NotificationManager lists every notification posted so far in the
        // current test.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void overTheThresholdItVibratesBeepsAndNotifiesAndTheTapBringsMainBack() throws Exception {
        warning(true);
        MeasureTest.startMain();
        // At level 100 nothing is expected. At 1000 the test expects a 500 ms vibration, one tone
        // and one notification.
        MeasureTest.feed(100, 20);
        assertTrue(notifications().isEmpty());
        MeasureTest.feed(1000, 20);
        assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(1, notifications().size());

        // Sending the notification's PendingIntent and idling the main looper lets the broadcast
        // run. The tap goes through NotificationClickReceiver, which is expected to start
        // MainActivity.
        notifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(NotificationClickReceiver.class.getName(),
                shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // At most once every 3 s: the first warning came on the 4th loud tick.
        MeasureTest.feed(1000, 10);
        // Ten more loud ticks still leave a single tone, and ten after that bring the second.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        MeasureTest.feed(1000, 10);
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void withWarningOffNothingHappens() {
        warning(false);
        MeasureTest.startMain();
        // Forty loud ticks give no vibration and no notification when isEnableWarning is false.
        MeasureTest.feed(1000, 40);
        assertEquals(0, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(notifications().isEmpty());
    }

    private static ExitBottomDialog back(MainActivity main) {
        // idle() lets the fragment transaction run, so the dialog can be found under its tag. If
        // no dialog is shown, the lookup gives null.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return (ExitBottomDialog) main.getSupportFragmentManager().findFragmentByTag(ExitBottomDialog.CANONICAL_NAME);
    }

    @Test
    public void backShowsTheExitDialogWhereThreeStarsAreStoredAsARating() {
        MainActivity main = MeasureTest.startMain();
        ExitBottomDialog dialog = back(main);
        assertTrue(dialog.getDialog().isShowing());
        // The rate button stays disabled until a star is picked.
        assertFalse(dialog.requireView().findViewById(R.id.btn_rate).isEnabled());
        dialog.requireView().findViewById(R.id.iv_3_star).performClick();
        // Picking the third star also selects the second but not the fourth, so every star up to
        // the chosen one is selected.
        assertTrue(dialog.requireView().findViewById(R.id.iv_2_star).isSelected());
        assertFalse(dialog.requireView().findViewById(R.id.iv_4_star).isSelected());
        dialog.requireView().findViewById(R.id.btn_rate).performClick();
        // A three-star rating stores APP_RATE, shows the rate_submitted toast and finishes the
        // activity.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("APP_RATE", false));
        assertEquals(main.getString(R.string.rate_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitFinishesAndFiveStarsOpenTheStore() {
        MainActivity main = MeasureTest.startMain();
        ExitBottomDialog dialog = back(main);
        dialog.requireView().findViewById(R.id.iv_5_star).performClick();
        dialog.requireView().findViewById(R.id.btn_rate).performClick();
        // With five stars, Rate instead opens the store page of this app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        main = MeasureTest.startMain();
        dialog = back(main);
        // A tap on layout_content dismisses the dialog once idle() runs. Back then shows it again,
        // and Exit finishes the activity.
        dialog.requireView().findViewById(R.id.layout_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        dialog = back(main);
        dialog.requireView().findViewById(R.id.btn_exit).performClick();
        assertTrue(main.isFinishing());
    }
}
