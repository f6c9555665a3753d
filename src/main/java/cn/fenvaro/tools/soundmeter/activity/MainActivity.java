/*
 * Measuring runs as a cycle. onResume rereads the settings and calls startMeasuring, which needs
 * RECORD_AUDIO, a free microphone and a started SoundRecorder writing an .amr file; it then posts
 * onTick every 100 ms on a main-looper handler. Each tick turns the peak amplitude into decibels,
 * smooths it, folds it into the min, max, sum and count fields, and feeds the views and the
 * warning check. stopMeasuring ends the cycle and returns the file: onPause deletes it, while
 * saveRecord keeps or deletes it, stores the record as JSON and starts again. A non-null
 * soundRecorder marks a running measurement.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.fenvaro.tools.soundmeter.db.HistoryManager;
import cn.fenvaro.tools.soundmeter.model.HistoryItem;
import cn.fenvaro.tools.soundmeter.model.SoundRecord;
import cn.fenvaro.tools.soundmeter.utils.ActivityNavigator;
import cn.fenvaro.tools.soundmeter.utils.KeyboardUtils;
import cn.fenvaro.tools.soundmeter.utils.LevelSmoother;
import cn.fenvaro.tools.soundmeter.utils.MicrophoneChecker;
import cn.fenvaro.tools.soundmeter.utils.NotificationHelper;
import cn.fenvaro.tools.soundmeter.utils.RecordTitleUtils;
import cn.fenvaro.tools.soundmeter.utils.SoundRecorder;
import cn.fenvaro.tools.soundmeter.views.CoordinateAxisView;
import cn.fenvaro.tools.soundmeter.views.MySpectrumView;
import cn.fenvaro.tools.soundmeter.views.SoundDiscView;

import com.google.gson.Gson;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.io.File;

import net.fenvaro.android.xmlparser.PromotionHelper;
import net.fenvaro.android.xmlparser.utils.GiftUtils;
import net.fenvaro.android.xmlparser.widget.dialog.ExitBottomDialog;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Measures the microphone level from onResume to onPause, shows it on the needle, the curve and
 * the min/avg/max row, warns over the threshold and saves a measurement as a record.
 */
public class MainActivity extends BaseActivity {
    private static final int REQUEST_RECORD_AUDIO = 100;
    private static final int NOTIFICATION_ID = 1;
    /**
     * Sampling period: ten samples per second of non-silent input reach the statistics.
     */
    private static final long TICK_MS = 100;
    private static final long WARNING_INTERVAL_MS = 3000;

    /**
     * The smoothed level in dB; SoundDiscView reads it on every draw.
     */
    public float currentDb;

    private Toolbar toolbar;
    private View rootView;
    private SoundDiscView soundDiscView;
    private CoordinateAxisView coordinateAxisView;
    private MySpectrumView spectrumView;
    private TextView tvDb, tvMin, tvAvg, tvMax;
    private GiftSwitchView giftView;

    /**
     * Main-looper handler, so onTick runs on the UI thread, and removeCallbacks in stopMeasuring
     * leaves no tick pending once it returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private SoundRecorder soundRecorder;
    private boolean permissionAsked;
    /**
     * startTime is wall-clock time stored as the record's start; startClock uses elapsedRealtime
     * for durations and spectrum seconds, so clock changes do not skew them.
     */
    private long startTime;
    private long startClock;
    /**
     * 0 means no warning yet, which lets the first crossing fire at once.
     */
    private long lastWarningClock;
    /**
     * Running statistics over smoothed dB from non-silent ticks only.
     */
    private float minDb, maxDb, sumDb;
    private int count;

    private boolean warningEnabled, vibrateEnabled, voiceEnabled, mediaEnabled, viewRecordsEnabled;
    private float warningDb;
    private ToneGenerator toneGenerator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.main_root);
        toolbar = findViewById(R.id.toolbar);
        soundDiscView = findViewById(R.id.main_sound_disc);
        coordinateAxisView = findViewById(R.id.main_coordinate_axis);
        spectrumView = findViewById(R.id.main_spectrum);
        tvDb = findViewById(R.id.main_tv_db);
        tvMin = findViewById(R.id.main_tv_min);
        tvAvg = findViewById(R.id.main_tv_avg);
        tvMax = findViewById(R.id.main_tv_max);
        adContainer = findViewById(R.id.fl_google_ad);
        setSupportActionBar(toolbar);
        giftView = getLayoutInflater().inflate(R.layout.layout_toolbar_gift_item, null)
                .findViewById(R.id.iv_gift_cover);
        // Each of the three views gets this activity so it can read its state, such as currentDb,
        // while drawing.
        soundDiscView.setMainActivity(this);
        coordinateAxisView.setMainActivity(this);
        spectrumView.setMainActivity(this);
        findViewById(R.id.main_btn_save).setOnClickListener(this);
        findViewById(R.id.main_btn_records).setOnClickListener(this);
        findViewById(R.id.main_btn_settings).setOnClickListener(this);
        loadBannerAd();
        // Fills the labels before any tick; with count 0 every value shows 0.
        showStatistics();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isLight = preferences.getBoolean("isLight", true);
        rootView.setBackgroundResource(isLight ? R.color.light_background_content : R.color.dark_background_content);
        toolbar.setBackgroundResource(isLight ? R.color.light_background : R.color.dark_background);
        toolbar.setTitleTextColor(isLight ? Color.BLACK : Color.WHITE);
        int textColor = isLight ? Color.BLACK : Color.WHITE;
        for (TextView textView : new TextView[]{tvDb, tvMin, tvAvg, tvMax}) {
            textView.setTextColor(textColor);
        }
        coordinateAxisView.setIsLight(isLight);
        spectrumView.setIsLight(isLight);
        if (preferences.getBoolean("isScreenOn", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Reread on every resume, so changes made in SettingActivity apply on return, before
        // measuring restarts.
        warningEnabled = preferences.getBoolean("isEnableWarning", false);
        vibrateEnabled = preferences.getBoolean("isEnableVibrate", true);
        voiceEnabled = preferences.getBoolean("isEnableVoice", false);
        warningDb = preferences.getFloat("vibrate", 90);
        mediaEnabled = preferences.getBoolean("isMedia", false);
        viewRecordsEnabled = preferences.getBoolean("isViewRecordsAfterSaving", true);
        startMeasuring();
    }

    @Override
    protected void onPause() {
        super.onPause();
        File file = stopMeasuring();
        // A measurement that was not saved leaves no file behind.
        if (file != null) file.delete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        if (giftView != null) giftView.release();
    }

    /**
     * Starts a new measurement, asking for the microphone first where it is not granted yet.
     */
    private void startMeasuring() {
        // A running measurement is left alone, so a repeated resume or a late permission result
        // never starts a second recorder.
        if (soundRecorder != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Asked once a screen, so a refusal does not bring the request back on every resume.
            if (!permissionAsked) {
                permissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
            return;
        }
        if (!MicrophoneChecker.isMicrophoneAvailable()) {
            Toast.makeText(this, R.string.microphone_busy, Toast.LENGTH_SHORT).show();
            return;
        }
        SoundRecorder recorder = new SoundRecorder();
        // One new file per measurement, named by the current epoch milliseconds, in the app's
        // external music directory.
        recorder.setOutputFile(new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), System.currentTimeMillis() + ".amr"));
        // On a failed start, soundRecorder stays null and no tick is posted, so the screen stays
        // idle until the next resume.
        if (!recorder.start()) {
            Toast.makeText(this, R.string.microphone_busy, Toast.LENGTH_SHORT).show();
            return;
        }
        soundRecorder = recorder;
        startTime = System.currentTimeMillis();
        startClock = SystemClock.elapsedRealtime();
        resetStatistics();
        // The first sample is taken one tick, 100 ms, after start.
        handler.postDelayed(tick, TICK_MS);
    }

    /**
     * Stops the measurement and returns its audio file, or null when none was running.
     */
    private File stopMeasuring() {
        // Removed before the null check, so no tick survives even when no recorder is running.
        handler.removeCallbacks(tick);
        if (soundRecorder == null) {
            return null;
        }
        // The file is read before stop, and soundRecorder is cleared, so the caller decides
        // whether the file is kept.
        File file = soundRecorder.outputFile;
        soundRecorder.stop();
        soundRecorder = null;
        return file;
    }

    private void onTick() {
        // Only reached while soundRecorder is set, since stopMeasuring removes the pending tick
        // before clearing it.
        float amplitude = soundRecorder.getMaxAmplitude();
        // A zero amplitude skips statistics and drawing but still reschedules. Example: amplitude
        // 1000 gives 20 × log10(1000) = 60 dB before smoothing, and 32767 gives about 90.3 dB.
        if (amplitude > 0) {
            LevelSmoother.updateLevel(20 * (float) Math.log10(amplitude));
            currentDb = LevelSmoother.smoothedLevel;
            minDb = Math.min(minDb, currentDb);
            maxDb = Math.max(maxDb, currentDb);
            sumDb += currentDb;
            count++;
            showStatistics();
            soundDiscView.invalidateDelayed();
            long elapsed = SystemClock.elapsedRealtime() - startClock;
            // Scaled against 120 dB, so 60 dB is pushed as 0.5, along with the whole seconds since
            // the measurement began.
            spectrumView.pushValue(currentDb / 120f, (int) (elapsed / 1000));
            checkWarning();
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private void resetStatistics() {
        // Float.MAX_VALUE makes the first sample the minimum; showStatistics prints 0 instead
        // while count is 0, so this value is never displayed.
        minDb = Float.MAX_VALUE;
        maxDb = 0;
        sumDb = 0;
        count = 0;
        showStatistics();
    }

    private float getAverage() {
        // An empty measurement averages to 0 instead of dividing by zero.
        return count == 0 ? 0 : sumDb / count;
    }

    private void showStatistics() {
        // resetStatistics does not clear currentDb, so the large number keeps its last value after
        // a refresh or save until the next non-silent tick.
        tvDb.setText(getString(R.string.db_value, (int) currentDb));
        tvMin.setText(getString(R.string.min_value, count == 0 ? 0 : (int) minDb));
        tvAvg.setText(getString(R.string.avg_value, (int) getAverage()));
        tvMax.setText(getString(R.string.max_value, (int) maxDb));
    }

    private void refresh() {
        // Clears only the curve, needle and statistics; the recorder, startTime and startClock
        // keep running, so a later save counts duration from the measurement's start.
        spectrumView.reset();
        soundDiscView.requestZeroRotation();
        resetStatistics();
    }

    /**
     * At most once every 3 s while the level is at or over the threshold.
     */
    private void checkWarning() {
        long now = SystemClock.elapsedRealtime();
        // With the 90 dB default, a warning at 10.0 s blocks further warnings until 13.0 s, even
        // at 95 dB at 11.5 s; a level equal to the threshold counts as over it.
        if (!warningEnabled || currentDb < warningDb || (lastWarningClock != 0 && now - lastWarningClock < WARNING_INTERVAL_MS)) {
            return;
        }
        lastWarningClock = now;
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(500);
            }
        }
        if (voiceEnabled) {
            // Created on the first audible warning, at full alarm-stream volume, and reused;
            // onDestroy releases it.
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 300);
        }
        NotificationHelper.showNotification(this, getString(R.string.warning_title),
                getString(R.string.warning_message, (int) currentDb), R.mipmap.logo2,
                BitmapFactory.decodeResource(getResources(), R.mipmap.logo2), NOTIFICATION_ID,
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void showSaveDialog() {
        EditText editText = new EditText(this);
        editText.setHint(R.string.record_title_hint);
        // The title is trimmed before the duplicate check, so surrounding spaces do not make a new
        // title.
        new AlertDialog.Builder(this)
                .setTitle(R.string.save_record)
                .setView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> saveRecord(editText.getText().toString().trim()))
                .show();
        KeyboardUtils.showKeyboard(editText, this);
    }

    /**
     * Stores the measurement under title, then starts a new one. A title already used is refused;
     * an empty one is allowed.
     */
    private void saveRecord(String title) {
        // A refused title returns before anything is stopped, so the measurement keeps running and
        // the user can try again.
        if (RecordTitleUtils.containsRecordTitle(this, title)) {
            Toast.makeText(this, R.string.title_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken before stopping and from startClock, so it spans the whole measurement, including
        // any refresh.
        long duration = SystemClock.elapsedRealtime() - startClock;
        File file = stopMeasuring();
        SoundRecord record = new SoundRecord();
        record.setStartTime(startTime);
        record.setTitle(title);
        record.setDuration(duration);
        // An empty measurement stores 0 as its minimum instead of Float.MAX_VALUE.
        record.setMinValue(count == 0 ? 0 : minDb);
        record.setAvgValue(getAverage());
        record.setMaxValue(maxDb);
        String[] levels = getResources().getStringArray(R.array.sound_levels);
        // Each 20 dB of average moves one label up, capped at the last: an average of 55 gives
        // index 2, and any average of 20 × (length − 1) or more gives the last entry.
        record.setStatus(levels[Math.min((int) (getAverage() / 20), levels.length - 1)]);
        // The file is kept only when the media preference is on; otherwise it is deleted and the
        // record has no path, which HistoryActivity treats as having no audio.
        if (file != null) {
            if (mediaEnabled) {
                record.setPath(file.getAbsolutePath());
            } else {
                file.delete();
            }
        }
        HistoryItem historyItem = new HistoryItem();
        historyItem.setHistoryJson(new Gson().toJson(record));
        HistoryManager historyManager = HistoryManager.getInstance(this);
        historyManager.insert(historyItem);
        Toast.makeText(this, R.string.record_saved, Toast.LENGTH_SHORT).show();
        // Starts a fresh measurement; on success this resets the statistics and writes a new file.
        startMeasuring();
        if (viewRecordsEnabled) {
            // Newest first, so the new record is the first row under the header tip.
            int newId = historyManager.getAll().get(0).getId();
            ActivityNavigator.startActivityWithSelection(this, HistoryActivity.class, newId, new int[]{1});
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_btn_save) {
            showSaveDialog();
        } else if (id == R.id.main_btn_records) {
            ActivityNavigator.startActivity(this, HistoryActivity.class);
        } else if (id == R.id.main_btn_settings) {
            ActivityNavigator.startActivity(this, SettingActivity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only a grant of the first permission restarts measuring; a refusal leaves the screen
            // idle.
            startMeasuring();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem giftItem = menu.findItem(R.id.ml_menu_gift);
        if (GiftUtils.isGiftAvailable(this) && !PromotionHelper.isGiftHidden()) {
            giftItem.setVisible(true);
            PromotionHelper.setupGiftMenuItem(this, giftItem, giftView);
        } else {
            giftItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the exit dialog instead of finishing
        // the activity here.
        ExitBottomDialog.newInstance(preferences.getBoolean("APP_RATE", false), true)
                .show(getSupportFragmentManager(), ExitBottomDialog.CANONICAL_NAME);
    }
}
