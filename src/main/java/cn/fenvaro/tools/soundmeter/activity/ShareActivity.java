/*
 * Shows a summary card for one sound-level recording and lets the user share it as an image or
 * share the recorded audio file. onCreate binds the views, reads the light/dark preference and the
 * recording values from the launching Intent, and paints the on-screen card. For the image,
 * createShareBitmap repeats the same theming and values on a separate offscreen layout,
 * saveBitmapToFile writes it as WebP, and getShareUri turns the file into a shareable URI. Both
 * share rows go through onClick, which drops throttled taps and asks for storage permission when
 * both read and write are denied. Permission results come back to onRequestPermissionsResult,
 * which shows either a dialog that asks again or one that opens settings.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import cn.fenvaro.tools.soundmeter.utils.DisplayUtils;
import cn.fenvaro.tools.soundmeter.utils.DrawableUtils;
import cn.fenvaro.tools.soundmeter.utils.IntentUtils;
import cn.fenvaro.tools.soundmeter.utils.Permissions;
import cn.fenvaro.tools.soundmeter.utils.TimeFormatter;
import cn.fenvaro.tools.soundmeter.utils.Throttle;

import com.jaeger.library.StatusBarUtil;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.fenvaro.android.xmlparser.PromotionHelper;
import net.fenvaro.android.xmlparser.utils.GiftUtils;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Fields hold the bound views of activity_share and the recording values copied from the Intent;
 * initData reads these values for the screen and createShareBitmap reads them for the exported
 * image, so both show the same data.
 */
public class ShareActivity extends BaseActivity {
    private Toolbar toolbar;
    private ConstraintLayout clContent;
    private LinearLayout llContent;
    private LinearLayout llBottom;
    private LinearLayout llShareData;
    private TextView tvShareData;
    private ImageView ivShareData;
    private LinearLayout llShareAudioFile;
    private TextView tvShareAudioFile;
    private ImageView ivShareAudioFile;
    private TextView tvTitle;
    private TextView tvMin;
    private TextView tvMinDes;
    private TextView tvAvg;
    private TextView tvAvgDes;
    private TextView tvMax;
    private TextView tvMaxDes;
    private TextView tvStartTime;
    private TextView tvStartTimeDes;
    private TextView tvDuration;
    private TextView tvDurationDes;
    private TextView tvStatus;
    private TextView tvStatusDes;
    private TextView tvAppIntroDes;
    private View vDivider;
    /**
     * Audio file path from the share_path extra; when it is null the audio share row is hidden,
     * and it is only turned into a File when that row is clicked.
     */
    private String sharePath;
    private String shareTitle;
    private String status;
    /**
     * Theme flag from the isLight preference; it drives changeTheme and also the theming of the
     * exported bitmap.
     */
    private boolean isLight;
    private SharedPreferences sharedPreferences;
    /**
     * Sound levels from the Intent, shown with the fraction dropped by an int cast, so 63.9 shows
     * as 63.
     */
    private float minValue;
    private float avgValue;
    private float maxValue;
    /**
     * Gift toggle inflated from its own layout in findViews, handed to PromotionHelper when the
     * menu is built and released in onDestroy.
     */
    private GiftSwitchView giftSwitchView;
    /**
     * Recording start timestamp and length, both formatted by TimeFormatter; an absent extra
     * leaves the value at 0.
     */
    private long startTime;
    private long duration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // findViewById only finds views once setContentView has installed the layout, so binding
        // has to come after it.
        findViews();
        initView();
    }

    private void findViews() {
        toolbar = findViewById(R.id.share_toolbar);
        clContent = findViewById(R.id.share_cl_content);
        llContent = findViewById(R.id.share_ll_content);
        llBottom = findViewById(R.id.share_ll_bottom);
        llShareData = findViewById(R.id.share_ll_share_data);
        tvShareData = findViewById(R.id.share_tv_share_data);
        ivShareData = findViewById(R.id.share_iv_share_data);
        llShareAudioFile = findViewById(R.id.share_ll_share_audio_file);
        tvShareAudioFile = findViewById(R.id.share_tv_share_audio_file);
        ivShareAudioFile = findViewById(R.id.share_iv_share_audio_file);
        tvTitle = findViewById(R.id.share_tv_title);
        tvMin = findViewById(R.id.share_tv_min);
        tvMinDes = findViewById(R.id.share_tv_min_des);
        tvAvg = findViewById(R.id.share_tv_avg);
        tvAvgDes = findViewById(R.id.share_tv_avg_des);
        tvMax = findViewById(R.id.share_tv_max);
        tvMaxDes = findViewById(R.id.share_tv_max_des);
        tvStartTime = findViewById(R.id.share_tv_start_time);
        tvStartTimeDes = findViewById(R.id.share_tv_start_time_des);
        tvDuration = findViewById(R.id.share_tv_duration);
        tvDurationDes = findViewById(R.id.share_tv_duration_des);
        tvStatus = findViewById(R.id.share_tv_status);
        tvStatusDes = findViewById(R.id.share_tv_status_des);
        tvAppIntroDes = findViewById(R.id.share_tv_app_intro_des);
        vDivider = findViewById(R.id.share_v_divider);
        // adContainer is not declared in this class and is inherited; it is bound here, before
        // initView calls loadBannerAd.
        adContainer = findViewById(R.id.fl_google_ad);
        // Inflated with a null root, so the gift view has no parent in this activity's view
        // hierarchy; it only exists to be handed to the gift menu item later.
        giftSwitchView = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_gift_item, null)
                .findViewById(R.id.iv_gift_cover);
    }

    /**
     * init view
     */
    private void initView() {
        // Order matters: isLight must be loaded before changeTheme reads it, and getIntentData
        // must fill the fields before initData copies them into the views.
        loadPreferences();
        changeTheme();
        initToolbar();
        loadBannerAd();
        getIntentData();
        initData();
        // The activity itself is the click listener, so taps on both rows arrive in onClick and
        // are told apart by view id.
        llShareData.setOnClickListener(this);
        llShareAudioFile.setOnClickListener(this);
    }


    private void loadPreferences() {
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ShareActivity.this);
        // When the key has never been saved, the light theme is used.
        isLight = sharedPreferences.getBoolean("isLight", true);
    }

    private void changeTheme() {
        // Both branches set colours on the same views; a view added to the layout needs a colour
        // in each branch, or it keeps its XML colour when the theme changes.
        if (isLight) {
            StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
            StatusBarUtil.setLightMode(this);
            // Window status and navigation bar colours exist from Lollipop onward, hence the
            // version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.light_background));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.light_background_content));
                // setSystemUiVisibility replaces the whole flag set; here it asks for dark icons
                // on both the status bar and the navigation bar over the light background.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            toolbar.setTitleTextColor(Color.BLACK);
            // The back arrow is one mipmap tinted per theme instead of two separate icons.
            Drawable backDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null);
            toolbar.setNavigationIcon(DrawableUtils.tintDrawable(backDrawable, Color.BLACK));
            toolbar.setBackgroundColor(getResources().getColor(R.color.light_background));
            clContent.setBackgroundResource(R.color.light_background_content);
            llContent.setBackgroundResource(R.drawable.recorder_data_share_bg_white);
            llBottom.setBackgroundResource(R.color.light_background);
            tvShareData.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvShareAudioFile.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvTitle.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvMin.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvAvg.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvMax.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvStartTime.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvDuration.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvStatus.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvMinDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvAvgDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvMaxDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvStartTimeDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvDurationDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvStatusDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvAppIntroDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            ivShareData.setImageResource(R.drawable.ic_share_photo_black);
            ivShareAudioFile.setImageResource(R.drawable.ic_share_audio_black);
            vDivider.setBackgroundResource(R.color.light_divider);
        } else {
            StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
            StatusBarUtil.setLightMode(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.dark_background));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.dark_background_content));
                // Because this call replaces all flags, it also drops the light status and
                // navigation bar flags, so the icons stay light on the dark bars.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.dark_background));
            Drawable backDrawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null);
            toolbar.setNavigationIcon(DrawableUtils.tintDrawable(backDrawable, Color.WHITE));
            clContent.setBackgroundResource(R.color.dark_background_content);
            llContent.setBackgroundResource(R.drawable.recorder_data_share_bg_black);
            llBottom.setBackgroundResource(R.color.dark_background);
            tvShareData.setTextColor(getResources().getColor(R.color.white));
            tvShareAudioFile.setTextColor(getResources().getColor(R.color.white));
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            tvMin.setTextColor(getResources().getColor(R.color.white));
            tvAvg.setTextColor(getResources().getColor(R.color.white));
            tvMax.setTextColor(getResources().getColor(R.color.white));
            tvStartTime.setTextColor(getResources().getColor(R.color.white));
            tvDuration.setTextColor(getResources().getColor(R.color.white));
            tvStatus.setTextColor(getResources().getColor(R.color.white));
            tvMinDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvAvgDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvMaxDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvStartTimeDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvDurationDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvStatusDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvAppIntroDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            ivShareData.setImageResource(R.drawable.ic_share_photo_white);
            ivShareAudioFile.setImageResource(R.drawable.ic_share_audio_white);
            vDivider.setBackgroundResource(R.color.share_data_divider_dark);
            setTheme(R.style.AppThemeDark);
        }
    }

    private void initToolbar() {
        // The title is set on the toolbar before the toolbar becomes the action bar.
        toolbar.setTitle(getString(R.string.share));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called;
        // home-as-up shows the navigation icon that changeTheme tinted.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar arrow behaves the same as the system back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initData() {
        // With no audio path the audio share row is removed from the layout, so onClick never
        // builds a File from a null path.
        if (sharePath == null) {
            llShareAudioFile.setVisibility(View.GONE);
        }
        // A missing title or status extra is null, and TextView shows null text as empty.
        tvTitle.setText(shareTitle);
        // The cast truncates toward zero, e.g. 72.8 becomes 72, the same as the values drawn in
        // createShareBitmap.
        tvMin.setText(String.valueOf((int) minValue));
        tvAvg.setText(String.valueOf((int) avgValue));
        tvMax.setText(String.valueOf((int) maxValue));
        tvStartTime.setText(TimeFormatter.formatDateTime(startTime));
        tvDuration.setText(TimeFormatter.formatDuration(duration));
        tvStatus.setText(status);
    }

    private void getIntentData() {
        // These keys must match the extras the launching screen puts in; a missing float or long
        // extra reads as 0 and a missing string as null.
        sharePath = getIntent().getStringExtra("share_path");
        shareTitle = getIntent().getStringExtra("share_title");
        status = getIntent().getStringExtra("share_status");
        minValue = getIntent().getFloatExtra("share_min", 0);
        avgValue = getIntent().getFloatExtra("share_avg", 0);
        maxValue = getIntent().getFloatExtra("share_max", 0);
        startTime = getIntent().getLongExtra("share_start_time", 0);
        duration = getIntent().getLongExtra("share_duration", 0);
    }

    /**
     * Static helper that turns a path string into a File and removes the tree under it.
     */
    public static void deleteDirectory(String filePath) {
        deleteRecursively(new File(filePath));
    }

    /**
     * Returns at once for null or a path that does not exist. For a directory it deletes each
     * plain file, recurses into each subdirectory, then deletes the directory itself; e.g.
     * SoundMeter holding .nomedia and one .webp loses both files and then the folder.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {

                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteRecursively(f);
                }
            }


            // File.delete removes a directory only when it is empty, so this has to run after the
            // loop.
            file.delete();
        }

    }

    /**
     * Renders the card, saves it at full quality, and starts the chooser only when the saved file
     * exists; a null path or a missing file shows the sharing_failed toast and stops.
     */
    private void shareImage() {
        Bitmap bitmap = createShareBitmap();
        String path = saveBitmapToFile(bitmap, false);
        if (path == null) {
            Toast.makeText(this, R.string.sharing_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, R.string.sharing_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // getShareUri returns null and asks for storage permission when both read and write are
        // denied, so the stream extra can be null.
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(file));
        intent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.share));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooserIntent);
        }
    }

    /**
     * Builds the share image from a separate layout inflated without a parent, so it never appears
     * on screen; its views are locals that shadow the fields of the same names.
     */
    private Bitmap createShareBitmap() {
        View shareView = View.inflate(this, R.layout.recording_data_layout, null);
        ConstraintLayout clContent = shareView.findViewById(R.id.recording_data_cl_content);
        LinearLayout llContent = shareView.findViewById(R.id.recording_data_ll_content);
        LinearLayout llBottom = shareView.findViewById(R.id.recording_data_ll_bottom);
        TextView tvTitle = shareView.findViewById(R.id.recording_data_tv_title);
        TextView tvMin = shareView.findViewById(R.id.recording_data_tv_min);
        TextView tvMinDes = shareView.findViewById(R.id.recording_data_tv_min_des);
        TextView tvAvg = shareView.findViewById(R.id.recording_data_tv_avg);
        TextView tvAvgDes = shareView.findViewById(R.id.recording_data_tv_avg_des);
        TextView tvMax = shareView.findViewById(R.id.recording_data_tv_max);
        TextView tvMaxDes = shareView.findViewById(R.id.recording_data_tv_max_des);
        TextView tvStartTime = shareView.findViewById(R.id.recording_data_tv_start_time);
        TextView tvStartTimeDes = shareView.findViewById(R.id.recording_data_tv_start_time_des);
        TextView tvDuration = shareView.findViewById(R.id.recording_data_tv_duration);
        TextView tvDurationDes = shareView.findViewById(R.id.recording_data_tv_duration_des);
        TextView tvStatus = shareView.findViewById(R.id.recording_data_tv_status);
        TextView tvStatusDes = shareView.findViewById(R.id.recording_data_tv_status_des);
        TextView tvAppIntroDes = shareView.findViewById(R.id.recording_data_tv_app_intro_des);
        TextView tvQrCodeDes = shareView.findViewById(R.id.recording_data_tv_qr_code_des);
        ImageView ivGooglePlay = shareView.findViewById(R.id.recording_data_iv_google_play);
        View vDivider = shareView.findViewById(R.id.recording_data_v_divider);
        //设置主题
        if (isLight) {
            // Same light/dark split as changeTheme, but for the exported layout, which adds the
            // QR-code text and the store badge; some colours differ, e.g. the dark card background
            // is share_data_bg_black instead of dark_background_content.
            clContent.setBackgroundResource(R.color.light_background_content);
            llContent.setBackgroundResource(R.drawable.recorder_data_share_bg_white);
            llBottom.setBackgroundResource(R.color.white);
            tvTitle.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvMin.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvAvg.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvMax.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvStartTime.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvDuration.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvStatus.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            tvMinDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvAvgDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvMaxDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvStartTimeDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvDurationDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvStatusDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvAppIntroDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            tvQrCodeDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_white));
            ivGooglePlay.setImageResource(R.drawable.ic_google_play);
            vDivider.setBackgroundResource(R.color.light_divider);
        } else {
            clContent.setBackgroundResource(R.color.share_data_bg_black);
            llContent.setBackgroundResource(R.drawable.recorder_data_share_bg_black);
            llBottom.setBackgroundResource(R.color.share_data_bg_bottom_black);
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            tvMin.setTextColor(getResources().getColor(R.color.white));
            tvAvg.setTextColor(getResources().getColor(R.color.white));
            tvMax.setTextColor(getResources().getColor(R.color.white));
            tvStartTime.setTextColor(getResources().getColor(R.color.white));
            tvDuration.setTextColor(getResources().getColor(R.color.white));
            tvStatus.setTextColor(getResources().getColor(R.color.white));
            tvMinDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvAvgDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvMaxDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvStartTimeDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvDurationDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvStatusDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvAppIntroDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            tvQrCodeDes.setTextColor(getResources().getColor(R.color.share_data_gray_text_dark));
            ivGooglePlay.setImageResource(R.drawable.ic_google_play_white);
            vDivider.setBackgroundResource(R.color.dark_divider);
        }
        // Same values and formatting as initData, so the image matches what the screen shows.
        tvTitle.setText(shareTitle);
        tvMin.setText(String.valueOf((int) minValue));
        tvAvg.setText(String.valueOf((int) avgValue));
        tvMax.setText(String.valueOf((int) maxValue));
        tvStartTime.setText(TimeFormatter.formatDateTime(startTime));
        tvDuration.setText(TimeFormatter.formatDuration(duration));
        tvStatus.setText(status);

        // A detached view has no size until it is measured and laid out by hand.
        int width = DisplayUtils.getScreenWidth(this);
        int height = DisplayUtils.getScreenHeight(this);
        // The image is 90% of the screen height, e.g. 2000 px becomes 1800 px; EXACTLY forces the
        // view to these sizes whatever its XML dimensions say.
        height = (int) (height * 0.9);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        shareView.measure(widthMeasureSpec, heightMeasureSpec);
        // Laying out at the origin makes getWidth and getHeight equal the measured sizes used for
        // the bitmap below.
        shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 × 1800 image takes about 7.8 MB.
        Bitmap bitmap = Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the whole laid-out hierarchy into the bitmap through the canvas.
        shareView.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a time-named WebP under SoundMeter in the app's external Pictures
     * directory and returns its absolute path, or null on any failure. The folder is wiped and
     * recreated on each call, so only the latest image stays there. interior true gives quality 80
     * and false gives 100; shareImage passes false.
     */
    public String saveBitmapToFile(Bitmap bitmap, Boolean interior) {
        //Get image storage directory
        File dir = null;
        FileOutputStream out = null;
        try {
            // getExternalFilesDir returns null when shared storage is unavailable, and then
            // nothing is written.
            if (getExternalFilesDir(Environment.DIRECTORY_PICTURES) == null) {
                return null;
            }
            String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + File.separator + "SoundMeter" + File.separator;
            dir = new File(path);
            // Deleting the old folder leaves only the new image on disk; the File object is
            // rebuilt for the fresh directory.
            if (dir.exists()) {
                deleteDirectory(dir.getAbsolutePath());
                dir = new File(path);
            }
            //Create the directory
            dir.mkdir();
            // Create an empty ".nomedia" file in the directory
            File noMediaFile = new File(path + "/" + ".nomedia");
            // A .nomedia file tells media scanners to skip the folder, so these images stay out of
            // gallery apps; if creating it fails, that is only logged and saving continues.
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            long currentTime = System.currentTimeMillis();
            // The name comes from the current time with hyphens instead of colons in the time
            // part, which keeps it a valid file name; because of the wipe above, two saves in the
            // same second never meet in the folder.
            String fileName = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date(currentTime)) + ".webp";
            String fullName = dir.getAbsolutePath() + File.separator + fileName;
            File file = new File(fullName);
            out = new FileOutputStream(file);

            //Judging the quality of output pictures
            if (interior) {
                // WebP quality runs from 0 to 100; the interior case trades some quality for a
                // smaller file.
                bitmap.compress(Bitmap.CompressFormat.WEBP, 80, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
            }
            out.flush();
            out.close();

            // The path is returned only after the stream has been flushed and closed.
            return fullName;
        } catch (Exception e) {
            // Any failure, such as an open or compress error, is logged and ends in a null return.
            e.printStackTrace();
            // A failed compress or flush still closes the file.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Does nothing for a null URI, which is what getShareUri returns when it asks for permission
     * instead.
     */
    public void shareAudio(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("audio/*");
            // NEW_TASK starts the chooser in a new task, and the read grant lets the receiving app
            // open the content URI that FileProvider gives on Nougat and later.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }
    }

    /**
     * On Marshmallow and later, returns null and requests storage permission with code 101 only
     * when both write and read are denied; one granted permission is enough to go on.
     */
    public Uri getShareUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_DENIED
                    && readPermission == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(ShareActivity.this, Permissions.permissions, 101);
                return null;
            }
        }
        Uri uri;
        // Before Nougat a plain file URI is passed; from Nougat on, a content URI from
        // FileProvider is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            // The authority is the package name plus .fileprovider and must match a provider
            // declared for this app; getUriForFile throws IllegalArgumentException for a file
            // outside that provider's configured paths.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        return uri;
    }

    @Override
    public void onClick(View v) {
        // The base class handler runs for every click, including taps that are then throttled.
        super.onClick(v);
        // A tap that Throttle reports as throttled is dropped before any permission check or share
        // work.
        if (Throttle.isThrottled()) {
            return;
        }
        // Same both-denied check as getShareUri; when it triggers, the tap ends there and the user
        // has to tap again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_DENIED
                    && readPermission == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(ShareActivity.this, Permissions.permissions, 101);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.share_ll_share_data:
                shareImage();
                break;
            case R.id.share_ll_share_audio_file:
                // sharePath is non-null here because initData hides this row when it is null.
                shareAudio(getShareUri(new File(sharePath)));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        // True means the system still allows asking, so the dialog requests again;
                        // false, e.g. after the user chose not to be asked again, leads to the
                        // dialog that opens settings instead.
                        boolean showTip = ActivityCompat.shouldShowRequestPermissionRationale(ShareActivity.this, permission);
                        if (showTip) {
                            showPermissionDialog();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);
                            builder.setTitle(getString(R.string.hint));
                            builder.setIcon(R.mipmap.logo2);
                            builder.setMessage(getString(R.string.storage_or_read_permission));
                            builder.setPositiveButton(getString(R.string.apply), (dialog, which) -> openAppSettings(dialog, which));
                            builder.setNegativeButton(getString(R.string.cancel), null);
                            // The dialog is not cancelable, so it closes only through its buttons.
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prefers the permission settings intent and falls back to the app settings screen when that
     * helper returns null; a failure to start either one is only logged.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = IntentUtils.getPermissionSettingsIntent(ShareActivity.this);
        if (intent == null) {
            intent = IntentUtils.getAppSettingsIntent(ShareActivity.this);
        }
        try {
            startActivityForResult(intent, 260);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog shown while the system still allows asking; its positive button requests again
     * through requestStoragePermission.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);
        builder.setTitle(getString(R.string.hint));
        builder.setIcon(R.mipmap.logo2);
        builder.setMessage(getString(R.string.storage_or_read_permission));
        builder.setPositiveButton(getString(R.string.apply), (dialog, which) -> requestStoragePermission(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Requests again only when both permissions are still denied, using code 260 instead of 101.
     */
    private void requestStoragePermission(DialogInterface dialog, int which) {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readPermission == PackageManager.PERMISSION_DENIED &&
                writePermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(ShareActivity.this,
                    Permissions.permissions, 260);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared main menu and hides its refresh item on this screen.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_refresh).setVisible(false);
        MenuItem menuItem = menu.findItem(R.id.ml_menu_gift);
        // The gift item shows only when a gift is available and promotions have not hidden it;
        // PromotionHelper then binds it to giftSwitchView.
        if (GiftUtils.isGiftAvailable(this) && !PromotionHelper.isGiftHidden()) {
            menuItem.setVisible(true);
            PromotionHelper.setupGiftMenuItem(this, menuItem, giftSwitchView);
        } else {
            menuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // giftSwitchView is created in findViews, so this check only matters if the activity is
        // destroyed before binding.
        if (giftSwitchView != null) {
            giftSwitchView.release();
        }
    }
}
