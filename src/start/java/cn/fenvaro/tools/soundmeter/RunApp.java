/*
 * Drives the app headlessly. The WAV file is reduced to one peak per 100 ms window, and the launch
 * and main screens are built with their microphone requests granted. The peaks are then queued for
 * FeedMediaRecorder, and the main looper is advanced so that each tick takes one.
 */
package cn.fenvaro.tools.soundmeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.app.LaunchActivity;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app under Robolectric as a user would, with the microphone fed from the 16-bit PCM
 * WAV file named by -Dwav: each 100 ms window's peak sample is one getMaxAmplitude() value.
 * Prints what the main screen shows and saves a picture of it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedMediaRecorder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws IOException {
        String wav = System.getProperty("wav");
        if (wav == null) throw new IllegalArgumentException("name a 16-bit PCM WAV file with -Dwav=FILE");
        List<Integer> peaks = readPeaks(new File(wav));

        Application app = RuntimeEnvironment.getApplication();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // setup() runs the launch screen through resume, where it requests a permission; the
        // shadow records the request so it can be granted and answered as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        grant(app, request);
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted(request));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity())
                .setup().get();
        // MainActivity requests the microphone from startMeasuring during resume; granting it and
        // calling back starts recording.
        request = shadowOf(main).getLastRequestedPermission();
        grant(app, request);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted(request));

        FeedMediaRecorder.levels.addAll(peaks);
        // Ticks come 100 ms apart, starting 100 ms in, so n peaks need n × 100 ms; the extra 50 ms
        // covers the last. Once the queue is empty, the shadow returns 0, which onTick skips, so
        // the labels keep their last values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100L * peaks.size() + 50));

        for (int id : new int[]{R.id.main_tv_db, R.id.main_tv_min, R.id.main_tv_avg, R.id.main_tv_max}) {
            System.out.println(((TextView) main.findViewById(id)).getText());
        }
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void grant(Application app, ShadowActivity.PermissionsRequest request) {
        shadowOf(app).grantPermissions(request.requestedPermissions);
    }

    private static int[] granted(ShadowActivity.PermissionsRequest request) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        return results;
    }

    /**
     * The peak absolute sample of each 100 ms window, over all channels.
     */
    static List<Integer> readPeaks(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) throw new IOException(file + " is not a WAV file");
            // The total RIFF size is skipped, and the form type is read but not checked.
            readIntLE(in);
            in.readFully(id);
            int channels = 0, sampleRate = 0, bits = 0;
            while (true) {
                in.readFully(id);
                String chunk = new String(id, "US-ASCII");
                int size = readIntLE(in);
                if (chunk.equals("fmt ")) {
                    // Chunks are padded to even length, so an odd size takes one more byte. In the
                    // fmt body, bytes 2–3 give channels, 4–7 the sample rate and 14–15 the bits
                    // per sample, all little-endian.
                    byte[] fmt = new byte[size + (size & 1)];
                    in.readFully(fmt);
                    channels = (fmt[2] & 0xff) | (fmt[3] & 0xff) << 8;
                    sampleRate = (fmt[4] & 0xff) | (fmt[5] & 0xff) << 8 | (fmt[6] & 0xff) << 16 | (fmt[7] & 0xff) << 24;
                    bits = (fmt[14] & 0xff) | (fmt[15] & 0xff) << 8;
                } else if (chunk.equals("data")) {
                    // The stream now sits at the first sample; the data size is ignored and
                    // samples are read to end of file. With no data chunk, readFully throws
                    // EOFException.
                    break;
                } else {
                    in.skipBytes(size + (size & 1));
                }
            }
            if (bits != 16 || channels < 1) throw new IOException(file + " is not 16-bit PCM");
            // A window counts samples of all channels: 44100 Hz stereo gives 2 × 4410 = 8820
            // samples per 100 ms.
            return peaks(in, channels * (sampleRate / 10));
        }
    }

    private static List<Integer> peaks(InputStream in, int samplesPerWindow) throws IOException {
        List<Integer> peaks = new ArrayList<>();
        int peak = 0, count = 0, low;
        while ((low = in.read()) >= 0) {
            int high = in.read();
            if (high < 0) break;
            // Little-endian sample, sign-extended by the short cast; -32768 has magnitude 32768
            // and is clamped to 32767.
            peak = Math.max(peak, Math.min(32767, Math.abs((short) (low | high << 8))));
            if (++count == samplesPerWindow) {
                peaks.add(peak);
                peak = 0;
                count = 0;
            }
        }
        // A trailing partial window still yields a peak; an odd last byte is dropped.
        if (count > 0) peaks.add(peak);
        return peaks;
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        // DataInputStream reads big-endian, so the bytes are reversed for RIFF's little-endian
        // fields.
        return Integer.reverseBytes(in.readInt());
    }
}
