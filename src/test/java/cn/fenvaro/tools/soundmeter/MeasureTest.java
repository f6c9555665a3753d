/*
 * Runs MainActivity's measuring loop under Robolectric, with FeedMediaRecorder shadowing
 * MediaRecorder and supplying queued amplitudes as the main looper advances. The tests check that
 * levels reach the dB readout, MIN/AVG/MAX and the spectrum, and that refresh resets them. They
 * also check that nothing records without RECORD_AUDIO, and that recorders which fail to start are
 * released. The two nested shadows imitate a microphone held elsewhere, once for MediaRecorder and
 * once for AudioRecord.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.utils.AudioRecordChecker;
import cn.fenvaro.tools.soundmeter.utils.LevelSmoother;
import cn.fenvaro.tools.soundmeter.views.MySpectrumView;
import cn.fenvaro.tools.soundmeter.views.SoundDiscView;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedMediaRecorder.class)
public class MeasureTest {
    @Before
    public void clearMicrophone() {
        // The amplitude queue is static and outlives each test instance, so leftovers from an
        // earlier test would otherwise feed this one.
        FeedMediaRecorder.levels.clear();
    }

    /** Starts MainActivity with the microphone granted and the smoother at its first value. */
    static MainActivity startMain() {
        // The smoother's level is static too; pinning it at 40 makes every test start from the
        // same smoothed value.
        ReflectionHelpers.setStaticField(LevelSmoother.class, "currentLevel", 40f);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // setup() runs create, start and resume, so with the permission already granted the
        // recorder is running when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Feeds one amplitude a tick for count ticks of 100 ms. */
    static void feed(int amplitude, int count) {
        FeedMediaRecorder.levels.addAll(Collections.nCopies(count, amplitude));
        // Idles by 100 ms per queued value, so feed(1000, 60) advances 6000 ms and consumes 60
        // amplitudes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100L * count));
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void levelsMoveTheNeedleCurveAndStatisticsUntilRefresh() {
        MainActivity main = startMain();
        feed(1000, 60);
        // Sixty ticks at amplitude 1000 let the smoothed reading settle within half a dB of 60.
        assertEquals(60, main.currentDb, 0.5);
        assertEquals("60 dB", text(main, R.id.main_tv_db));
        assertEquals("MAX 60", text(main, R.id.main_tv_max));
        MySpectrumView spectrum = main.findViewById(R.id.main_spectrum);
        // Keeps this same list reference so the refresh check further down can see it cleared in
        // place.
        List<?> points = ReflectionHelpers.getField(spectrum, "points");
        assertTrue(points.size() > 50);

        feed(100, 60);
        // Amplitude 100 brings the reading down near 40, while MAX keeps the earlier peak.
        assertEquals(40, main.currentDb, 0.5);
        assertEquals("MIN 39", text(main, R.id.main_tv_min)); // equal levels still step down 0.1
        assertEquals("MAX 60", text(main, R.id.main_tv_max));

        // Refresh goes through the options-menu handler, not a button.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The list is not emptied but left with one point.
        assertEquals(1, points.size());
        assertEquals("MIN 0", text(main, R.id.main_tv_min));
        assertEquals("AVG 0", text(main, R.id.main_tv_avg));
        assertEquals("MAX 0", text(main, R.id.main_tv_max));
        // zeroRotation is read by reflection to confirm the disc needle was reset with the
        // statistics.
        assertTrue(ReflectionHelpers.<Boolean>getField((SoundDiscView) main.findViewById(R.id.main_sound_disc), "zeroRotation"));
    }

    @Test
    public void withoutTheMicrophonePermissionItAsksAndDoesNotMeasure() {
        // No permission is granted here, and startMain is bypassed on purpose.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // A null soundRecorder shows that no recorder was created while the request was pending.
        assertNull(ReflectionHelpers.getField(main, "soundRecorder"));
    }

    /** A microphone that another app holds: the recorder is set up, then start() fails. */
    @Implements(MediaRecorder.class)
    public static class BusyMediaRecorder extends FeedMediaRecorder {
        /**
         * Captures the instance whose start() threw, so the test can inspect its state afterwards.
         */
        static BusyMediaRecorder last;

        @Implementation
        protected void start() {
            last = this;
            throw new IllegalStateException("busy");
        }
    }

    /** The same for AudioRecord: it is built, but recording does not start. */
    @Implements(AudioRecord.class)
    public static class BusyAudioRecord {
        static AudioRecord last;
        @RealObject AudioRecord realRecord;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int format) {
            return 4096;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            last = realRecord;
            // A negative native result makes startRecording fail, while last keeps the real object
            // for the state check.
            return -1;
        }
    }

    @Test
    @Config(shadows = BusyMediaRecorder.class)
    public void aRecorderThatFailsToStartIsReleased() {
        MainActivity main = startMain();
        assertEquals(main.getString(R.string.microphone_busy), ShadowToast.getTextOfLatestToast());
        // The failing recorder must end released, not merely stopped, so the microphone is handed
        // back.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, BusyMediaRecorder.last.getState());
    }

    @Test
    @Config(shadows = BusyAudioRecord.class)
    public void aBusyProbeReleasesItsRecorder() {
        // The probe reports the microphone unavailable and leaves its AudioRecord uninitialized,
        // that is, released.
        assertFalse(AudioRecordChecker.probeMicrophone());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, BusyAudioRecord.last.getState());
    }
}
