/*
 * Settings screen for the sound meter: it reads stored on/off flags and a warning decibel
 * threshold from the inherited preferences, shows them in switch rows, and writes each change
 * straight back when a row or its switch is tapped. onCreate inflates the layout, then bindViews
 * fills the view fields, then initComponents loads the preferences, styles the screen for the
 * light or dark theme and syncs the switches. That order matters because applyTheme,
 * refreshSwitches and updateWarningState all read fields set by the earlier steps. The warning
 * switch is tied to the vibrate and voice rows: it enables or disables them, and toggling them
 * recomputes it.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.fenvaro.tools.soundmeter.utils.DrawableUtils;

import com.jaeger.library.StatusBarUtil;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionHelper;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.utils.GiftUtils;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Clicks from every row are routed to onClick through setOnClickListener(this), and preferences
 * and adContainer are inherited from BaseActivity, not declared here. Each boolean field holds the
 * in-memory copy of one stored flag and must stay in step with both its preference key and its
 * switch.
 */
public class SettingActivity extends BaseActivity {
    //Define preference.

    private boolean screenOnEnabled, warningEnabled, vibrateEnabled, voiceEnabled, mediaEnabled, viewRecordsEnabled, lightTheme;
    //Define UI controls.
    private Toolbar toolbar;
    private ScrollView scrollView;
    /**
     * Each layout is the whole tappable row; where a row also has a switch, both views go to the
     * same branch in onClick, so either one flips the setting once.
     */
    private LinearLayout keepScreenOnLayout, saveAudioLayout, warningLayout, warningDbLayout, vibrateLayout, voiceLayout, viewRecordsLayout;
    private TextView keepScreenOnTitle, keepScreenOnSubtitle, saveAudioTitle, saveAudioSubtitle, warningTitle, warningSubtitle, viewRecordsTitle, viewRecordsSubtitle,
            warningDbTitle, warningDbSubtitle, warningDbValue, vibrateTitle, vibrateSubtitle, voiceTitle, voiceSubtitle, privacyPolicyText, checkUpdateText, feedbackText;
    private Switch keepScreenOnSwitch, saveAudioSwitch, warningSwitch, vibrateSwitch, voiceSwitch, viewRecordsSwitch;
    /**
     * The nine dividers take no input; applyTheme only recolors them for the light or dark theme.
     */
    private View dividerOne, dividerTwo, dividerThree, dividerFour, dividerFive, dividerSix, dividerSeven, dividerEight, dividerNine;
    //Selected index in the warning dB dialog.
    private int selectedDbIndex = 7;

    /**
     * Setup Toolbar.
     */
    private void setupToolbar() {
        //Init toolbar.
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null after setSupportActionBar above, so these two lines
        // must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.action_settings));
        // The up arrow runs onNavigationClick, which behaves like the system back button.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // The inflated view gets no parent here; only the GiftSwitchView inside it is kept, for
        // onCreateOptionsMenu to pass to the gift menu item and for onDestroy to release.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_gift_item, null);
        giftView = view.findViewById(R.id.iv_gift_cover);
    }

    /**
     * Null until setupToolbar runs, which is why onDestroy checks it before calling release.
     */
    private GiftSwitchView giftView;

    /**
     * Show setting dialog for warning dB.
     */
    private void showWarningDbDialog() {
        // Position i in this array is 20 + 10 * i dB, e.g. 7 gives 90dB; saveWarningDb uses the
        // same index-to-value mapping, so the two must be changed together.
        String[] options = new String[11];
        options[0] = "20" + "dB";
        options[1] = "30" + "dB";
        options[2] = "40" + "dB";
        options[3] = "50" + "dB";
        options[4] = "60" + "dB";
        options[5] = "70" + "dB";
        options[6] = "80" + "dB";
        options[7] = "90" + "dB";
        options[8] = "100" + "dB";
        options[9] = "110" + "dB";
        options[10] = "120" + "dB";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // selectedDbIndex pre-checks the row that matches the stored "index" preference, which
        // refreshSwitches loaded.
        builder.setTitle(getString(R.string.select_warning_db))
                .setSingleChoiceItems(options, selectedDbIndex, (dialog, which) -> {
                    // Tapping a row only records which one is chosen; nothing is written to
                    // preferences until OK is pressed.
                    onDbSelected(dialog, which);
                })
                .setNegativeButton(getString(android.R.string.cancel), (dialog, i) -> {
                    // Cancel closes the dialog without writing anything to preferences.
                    dialog.dismiss();
                }).setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
            // OK saves the recorded choice and closes the dialog.
            onDbConfirmed(dialog, which);
        })
                .create()
                .show();
    }

    /**
     * Init components.
     */
    private void initComponents() {
        // bindViews has already run in onCreate, so the view fields and adContainer are set before
        // any step here touches them.
        loadBannerAd();
        // Must come before applyTheme, refreshSwitches and updateWarningState, which all read the
        // flags loaded here, lightTheme above all.
        loadPreferences();
        // 判断主题
        applyTheme();
        // 初始化标题
        setupToolbar();
        // Sets the screen-on, save-audio, warning and view-records switches; the vibrate and voice
        // switches are set by updateWarningState on the next line, since their state depends on
        // the warning flag.
        refreshSwitches();
        updateWarningState(warningEnabled);
        //Setup onclick.
        saveAudioLayout.setOnClickListener(this);
        saveAudioSwitch.setOnClickListener(this);
        keepScreenOnLayout.setOnClickListener(this);
        keepScreenOnSwitch.setOnClickListener(this);
        warningLayout.setOnClickListener(this);
        warningSwitch.setOnClickListener(this);
        warningDbLayout.setOnClickListener(this);
        vibrateLayout.setOnClickListener(this);
        vibrateSwitch.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        voiceSwitch.setOnClickListener(this);
        viewRecordsLayout.setOnClickListener(this);
        viewRecordsSwitch.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        checkUpdateText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
    }

    /**
     * Load preferences.
     */
    private void loadPreferences() {
        //Load preferences.
        screenOnEnabled = preferences.getBoolean("isScreenOn", true);
        // Defaults apply when a key was never written: screen-on and view-records start on, media,
        // warning and voice start off. The key strings must match those written in onClick
        // exactly.
        mediaEnabled = preferences.getBoolean("isMedia", false);
        warningEnabled = preferences.getBoolean("isEnableWarning", false);
        // Vibrate defaults to on, so the first time warning is turned on it already has an active
        // channel.
        vibrateEnabled = preferences.getBoolean("isEnableVibrate", true);
        voiceEnabled = preferences.getBoolean("isEnableVoice", false);
        viewRecordsEnabled = preferences.getBoolean("isViewRecordsAfterSaving", true);
        lightTheme = preferences.getBoolean("isLight", true);
    }

    /**
     * Refresh switches on UI.
     */
    private void refreshSwitches() {

        // The threshold is kept as a float under "vibrate" and shown without decimals. For
        // example, with nothing stored the default 90 becomes "90.0", is cut at the dot to "90",
        // and is shown as "90dB".
        String vibrate = String.valueOf(preferences.getFloat("vibrate", 90));
        if (vibrate.contains(".")) {
            vibrate = vibrate.substring(0, vibrate.indexOf("."));
        }
        warningDbValue.setText(vibrate + "dB"); // Load warning dB again.

        // Update setting button.
        selectedDbIndex = preferences.getInt("index", 7); // Load index again.
        // Each switch gets the flag read by loadPreferences, so this must run after it.
        keepScreenOnSwitch.setChecked(screenOnEnabled);
        saveAudioSwitch.setChecked(mediaEnabled);
        warningSwitch.setChecked(warningEnabled);
        viewRecordsSwitch.setChecked(viewRecordsEnabled);
    }

    /**
     * Must run after setContentView, because every id looked up here belongs to the
     * acticity_setting layout.
     */
    private void bindViews() {
        scrollView = findViewById(R.id.setting_scrollv_contain);
        saveAudioLayout = findViewById(R.id.setting_ll_save_audio_files);
        saveAudioSwitch = findViewById(R.id.setting_sw_save_audio_files);
        saveAudioTitle = findViewById(R.id.setting_tv_save_audio_files);
        saveAudioSubtitle = findViewById(R.id.setting_tv_save_audio_files_intro);
        keepScreenOnLayout = findViewById(R.id.setting_ll_keep_screen_on);
        keepScreenOnSwitch = findViewById(R.id.setting_sw_keep_screen_on);
        keepScreenOnTitle = findViewById(R.id.setting_tv_keep_screen_on);
        keepScreenOnSubtitle = findViewById(R.id.setting_tv_keep_screen_on_intro);
        warningLayout = findViewById(R.id.setting_ll_enable_warning);
        warningSwitch = findViewById(R.id.setting_sw_enable_warning);
        warningTitle = findViewById(R.id.setting_tv_enable_warning);
        warningSubtitle = findViewById(R.id.setting_tv_enable_warning_intro);
        warningDbLayout = findViewById(R.id.setting_ll_warning_db_value);
        warningDbValue = findViewById(R.id.setting_tv_warning_db_value);
        warningDbTitle = findViewById(R.id.setting_tv_warning_db_value_title);
        warningDbSubtitle = findViewById(R.id.setting_tv_warning_db_value_title_sub);
        vibrateLayout = findViewById(R.id.setting_ll_enable_vibrate);
        vibrateSwitch = findViewById(R.id.setting_sw_enable_vibrate);
        vibrateTitle = findViewById(R.id.setting_tv_enable_vibrate);
        vibrateSubtitle = findViewById(R.id.setting_tv_enable_vibrate_sub);
        voiceLayout = findViewById(R.id.setting_ll_enable_voice);
        voiceSwitch = findViewById(R.id.setting_sw_enable_voice);
        voiceTitle = findViewById(R.id.setting_tv_enable_voice);
        voiceSubtitle = findViewById(R.id.setting_tv_enable_voice_sub);
        viewRecordsLayout = findViewById(R.id.setting_ll_view_records_after_saving);
        viewRecordsSwitch = findViewById(R.id.setting_sw_view_records_after_saving);
        viewRecordsTitle = findViewById(R.id.setting_tv_view_records_after_saving);
        viewRecordsSubtitle = findViewById(R.id.setting_tv_view_records_after_saving_sub);
        privacyPolicyText = findViewById(R.id.setting_tv_privacy_policy);
        checkUpdateText = findViewById(R.id.setting_tv_check_update);
        feedbackText = findViewById(R.id.setting_tv_feedback);
        dividerOne = findViewById(R.id.setting_v_divider_one);
        dividerTwo = findViewById(R.id.setting_v_divider_two);
        dividerThree = findViewById(R.id.setting_v_divider_three);
        dividerFour = findViewById(R.id.setting_v_divider_four);
        dividerFive = findViewById(R.id.setting_v_divider_five);
        dividerSix = findViewById(R.id.setting_v_divider_six);
        dividerSeven = findViewById(R.id.setting_v_divider_seven);
        dividerEight = findViewById(R.id.setting_v_divider_eight);
        dividerNine = findViewById(R.id.setting_v_divider_nine);
        toolbar = findViewById(R.id.toolbar);
        // adContainer is an inherited field; it is filled here together with the rest of the view
        // fields.
        adContainer = findViewById(R.id.fl_google_ad);
    }

    /**
     * Goes back when the toolbar navigation icon is clicked.
     */
    private void onNavigationClick(View v) {
        // Handles the toolbar's up arrow the same way as the system back key.
        onBackPressed();
    }

    /**
     * Called for each tap on a dialog row; which is the tapped position from 0 to 10.
     */
    private void onDbSelected(DialogInterface dialogInterface, int i) {
        // Only the in-memory choice changes here; onDbConfirmed is what persists it.
        selectedDbIndex = i;

    }

    /**
     * For the positive button, i is the button constant and not a list position, so the saved
     * value comes from selectedDbIndex.
     */
    private void onDbConfirmed(DialogInterface dialogInterface, int i) {
        //Save warning dB from selection.
        saveWarningDb(selectedDbIndex);
        dialogInterface.dismiss();
    }

    /**
     * Save warning dB.
     *
     * @param num index of the selected warning dB option.
     */
    private void saveWarningDb(int num) {
        // The index is stored first and the matching dB value second, e.g. index 3 stores
        // "index"=3, "vibrate"=50f and shows "50dB"; refreshSwitches reads both keys back on the
        // next launch.
        preferences.edit().putInt("index", num).apply();
        switch (num) {
            case 0:
                preferences.edit().putFloat("vibrate", 20).apply();
                warningDbValue.setText("20dB");
                break;

            case 1:
                preferences.edit().putFloat("vibrate", 30).apply();
                warningDbValue.setText("30dB");
                break;

            case 2:
                preferences.edit().putFloat("vibrate", 40).apply();
                warningDbValue.setText("40dB");
                break;

            case 3:
                preferences.edit().putFloat("vibrate", 50).apply();
                warningDbValue.setText("50dB");
                break;

            case 4:
                preferences.edit().putFloat("vibrate", 60).apply();
                warningDbValue.setText("60dB");
                break;

            case 5:
                preferences.edit().putFloat("vibrate", 70).apply();
                warningDbValue.setText("70dB");
                break;

            case 6:
                preferences.edit().putFloat("vibrate", 80).apply();
                warningDbValue.setText("80dB");
                break;

            case 7:
                preferences.edit().putFloat("vibrate", 90).apply();
                warningDbValue.setText("90dB");
                break;

            case 8:
                preferences.edit().putFloat("vibrate", 100).apply();
                warningDbValue.setText("100dB");
                break;

            case 9:
                preferences.edit().putFloat("vibrate", 110).apply();
                warningDbValue.setText("110dB");
                break;

            case 10:
                preferences.edit().putFloat("vibrate", 120).apply();
                warningDbValue.setText("120dB");
                break;
            // An index outside 0..10 still has its "index" stored above, but the stored threshold
            // and the label stay unchanged.
            default:
                break;
        }
    }

    /**
     * Refresh UI state.
     *
     * @param onOff if enable warning.
     */
    private void updateWarningState(boolean onOff) {
        // With warning off, the threshold, vibrate and voice rows and their switches stop taking
        // taps, so onClick never sees them.
        warningDbLayout.setEnabled(onOff);
        vibrateLayout.setEnabled(onOff);
        voiceLayout.setEnabled(onOff);
        vibrateSwitch.setEnabled(onOff);
        voiceSwitch.setEnabled(onOff);
        // Each title and value turns the enabled color when warning is on and the muted sub-text
        // color when off; subtitles move one step dimmer. Only the title color differs between
        // themes: white in dark, setting_white_text_enable_color in light.
        if (lightTheme) {
            warningDbTitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.setting_white_text_enable_color : R.color.setting_sub_white_text_enable_color));
            warningDbSubtitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            vibrateTitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.setting_white_text_enable_color : R.color.setting_sub_white_text_enable_color));
            vibrateSubtitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            voiceTitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.setting_white_text_enable_color : R.color.setting_sub_white_text_enable_color));
            voiceSubtitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            warningDbValue.setTextColor(ContextCompat.getColor(this, onOff ? R.color.setting_white_text_enable_color : R.color.setting_sub_white_text_enable_color));
        } else {
            warningDbTitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.white : R.color.setting_sub_white_text_enable_color));
            warningDbSubtitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            vibrateTitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.white : R.color.setting_sub_white_text_enable_color));
            vibrateSubtitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            voiceTitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.white : R.color.setting_sub_white_text_enable_color));
            voiceSubtitle.setTextColor(ContextCompat.getColor(this, onOff ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            warningDbValue.setTextColor(ContextCompat.getColor(this, onOff ? R.color.white : R.color.setting_sub_white_text_enable_color));
        }
        // The switches show on only while warning is on, but vibrateEnabled and voiceEnabled keep
        // their values. With vibrate true and warning turned off, the vibrate switch shows off;
        // turning warning back on shows it checked again.
        vibrateSwitch.setChecked(onOff && vibrateEnabled);
        voiceSwitch.setChecked(onOff && voiceEnabled);


    }

    /**
     * 根据主题加载界面样式
     */
    private void applyTheme() {
        // Styles the window bars, toolbar, backgrounds, titles and dividers from lightTheme, so
        // loadPreferences and bindViews must have run first.
        if (lightTheme) { // 显示浅色界面
            //设置透明状态栏
            StatusBarUtil.setTranslucentForImageView(this, 0, null);
            StatusBarUtil.setLightMode(this);
            // Window.setStatusBarColor and setNavigationBarColor exist from API 21, so older
            // devices skip these calls and keep the default bar colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.light_background));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.light_background_content));
                // setSystemUiVisibility replaces all current flags with just these two light-bar
                // flags.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            toolbar.setTitleTextColor(Color.BLACK);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null);
            // The same back icon is used in both themes, tinted black here and white in the dark
            // branch.
            toolbar.setNavigationIcon(DrawableUtils.tintDrawable(drawable, Color.BLACK));
            toolbar.setBackgroundColor(getResources().getColor(R.color.light_background));
            scrollView.setBackgroundResource(R.color.light_background_content);
            saveAudioTitle.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            keepScreenOnTitle.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            warningTitle.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            viewRecordsTitle.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            privacyPolicyText.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            checkUpdateText.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            feedbackText.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            saveAudioSubtitle.setTextColor(getResources().getColor(R.color.setting_sub_white_text_enable_color));
            keepScreenOnSubtitle.setTextColor(getResources().getColor(R.color.setting_sub_white_text_enable_color));
            warningSubtitle.setTextColor(getResources().getColor(R.color.setting_sub_white_text_enable_color));
            viewRecordsSubtitle.setTextColor(getResources().getColor(R.color.setting_sub_white_text_enable_color));
            dividerOne.setBackgroundResource(R.color.light_divider);
            dividerTwo.setBackgroundResource(R.color.light_divider);
            dividerThree.setBackgroundResource(R.color.light_divider);
            dividerFour.setBackgroundResource(R.color.light_divider);
            dividerFive.setBackgroundResource(R.color.light_divider);
            dividerSix.setBackgroundResource(R.color.light_divider);
            dividerSeven.setBackgroundResource(R.color.light_divider);
            dividerEight.setBackgroundResource(R.color.light_divider);
            dividerNine.setBackgroundResource(R.color.light_divider);
        } else { // 显示深色主题
            StatusBarUtil.setTranslucentForImageView(this, 0, null);
            // setDarkMode asks for light status bar icons to suit the dark background.
            StatusBarUtil.setDarkMode(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.dark_background));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.dark_background_content));
                // These flags replace any light-bar flags, so the bars show light icons on the
                // dark colors.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.dark_background));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null);
            toolbar.setNavigationIcon(DrawableUtils.tintDrawable(drawable, Color.WHITE));
            scrollView.setBackgroundResource(R.color.dark_background_content);
            saveAudioTitle.setTextColor(Color.WHITE);
            keepScreenOnTitle.setTextColor(Color.WHITE);
            warningTitle.setTextColor(Color.WHITE);
            viewRecordsTitle.setTextColor(Color.WHITE);
            privacyPolicyText.setTextColor(Color.WHITE);
            checkUpdateText.setTextColor(Color.WHITE);
            feedbackText.setTextColor(Color.WHITE);
            saveAudioSubtitle.setTextColor(getResources().getColor(R.color.setting_sub_drak_text_enable_color));
            keepScreenOnSubtitle.setTextColor(getResources().getColor(R.color.setting_sub_drak_text_enable_color));
            warningSubtitle.setTextColor(getResources().getColor(R.color.setting_sub_drak_text_enable_color));
            viewRecordsSubtitle.setTextColor(getResources().getColor(R.color.setting_sub_drak_text_enable_color));
            dividerOne.setBackgroundResource(R.color.dark_divider);
            dividerTwo.setBackgroundResource(R.color.dark_divider);
            dividerThree.setBackgroundResource(R.color.dark_divider);
            dividerFour.setBackgroundResource(R.color.dark_divider);
            dividerFive.setBackgroundResource(R.color.dark_divider);
            dividerSix.setBackgroundResource(R.color.dark_divider);
            dividerSeven.setBackgroundResource(R.color.dark_divider);
            dividerEight.setBackgroundResource(R.color.dark_divider);
            dividerNine.setBackgroundResource(R.color.dark_divider);
            // Only the dark branch switches the activity theme, to AppThemeDark; the light branch
            // leaves the theme declared for the activity.
            setTheme(R.style.AppThemeDark);
        }
    }

    /**
     * Rows that are not tied to the warning group are matched by object identity first. The
     * warning, vibrate and voice rows fall through to the id switch below, since each of them also
     * has to update the other two.
     */
    @Override
    public void onClick(View view) {
        //Process layout click event.
        if (view == keepScreenOnLayout || view == keepScreenOnSwitch) {
            // A tap on the Switch has already flipped its checked state; setChecked with the
            // flipped field makes a tap on the switch and a tap on the row end in the same state.
            screenOnEnabled = !screenOnEnabled;
            preferences.edit().putBoolean("isScreenOn", screenOnEnabled).apply();
            keepScreenOnSwitch.setChecked(screenOnEnabled);
        } else if (view == saveAudioLayout || view == saveAudioSwitch) {
            mediaEnabled = !mediaEnabled;
            preferences.edit().putBoolean("isMedia", mediaEnabled).apply();
            saveAudioSwitch.setChecked(mediaEnabled);
        } else if (view == warningDbLayout) {
            // The dialog only appears while warning is on, since updateWarningState disables this
            // row otherwise.
            showWarningDbDialog();
        } else if (view == privacyPolicyText) {
            // Opens the privacy policy page through the shared helper activity.
            PrivacyActivity.start(this, null, false);
        } else if (view == checkUpdateText) {
            // Runs the update check from the shared promotion helper on this activity.
            PromotionHelper.checkUpdate(this);
        } else if (view == feedbackText) {
            // 1 selects the light feedback theme, 2 the dark one.
            FeedbackActivity.start(this, lightTheme ? 1 : 2);
        } else if (view == viewRecordsLayout || view == viewRecordsSwitch) {
            // Same flip, save and sync pattern as the screen-on row, stored under
            // "isViewRecordsAfterSaving".
            viewRecordsEnabled = !viewRecordsEnabled;
            preferences.edit().putBoolean("isViewRecordsAfterSaving", viewRecordsEnabled).apply();
            viewRecordsSwitch.setChecked(viewRecordsEnabled);
        } else {
            // Both the row and its switch share a case, so either one produces one toggle.
            switch (view.getId()) {
                case R.id.setting_ll_enable_warning:
                case R.id.setting_sw_enable_warning:
                    // Warning must always have at least one channel. If vibrate and voice are both
                    // off, vibrate is turned on and saved first. This check runs on every tap,
                    // whether warning is being turned on or off.
                    if (!vibrateEnabled && !voiceEnabled) {
                        vibrateEnabled = true;
                        preferences.edit().putBoolean("isEnableVibrate", vibrateEnabled).apply();
                    }
                    // For example, starting from warning, vibrate and voice all off, one tap
                    // stores vibrate=true and warning=true, and updateWarningState then shows the
                    // vibrate switch checked.
                    warningEnabled = !warningEnabled;
                    warningSwitch.setChecked(warningEnabled);
                    preferences.edit().putBoolean("isEnableWarning", warningEnabled).apply();
                    updateWarningState(warningEnabled);
                    break;

                case R.id.setting_ll_enable_vibrate:
                case R.id.setting_sw_enable_vibrate:
                    vibrateEnabled = !vibrateEnabled;
                    vibrateSwitch.setChecked(vibrateEnabled);
                    // The subtitle is reset to the same fixed string whatever the new state.
                    vibrateSubtitle.setText(getString(R.string.enable_vibrate));
                    preferences.edit().putBoolean("isEnableVibrate", vibrateEnabled).apply();
                    // Warning follows the two channels. Turning off vibrate while voice is off
                    // turns warning off too, which also disables both rows through
                    // updateWarningState.
                    warningEnabled = vibrateEnabled || voiceEnabled;
                    warningSwitch.setChecked(warningEnabled);
                    updateWarningState(warningEnabled);
                    preferences.edit().putBoolean("isEnableWarning", warningEnabled).apply();
                    break;

                case R.id.setting_ll_enable_voice:
                case R.id.setting_sw_enable_voice:
                    voiceEnabled = !voiceEnabled;
                    voiceSwitch.setChecked(voiceEnabled);
                    // Like the vibrate case, the subtitle is reset to a fixed string.
                    voiceSubtitle.setText(getString(R.string.enable_voice));
                    preferences.edit().putBoolean("isEnableVoice", voiceEnabled).apply();
                    // Same rule as vibrate: warning stays on only while vibrate or voice is on.
                    warningEnabled = vibrateEnabled || voiceEnabled;
                    warningSwitch.setChecked(warningEnabled);
                    updateWarningState(warningEnabled);
                    // The derived warning flag is saved after the UI update, so all three flags
                    // stay stored consistently.
                    preferences.edit().putBoolean("isEnableWarning", warningEnabled).apply();
                    break;

                // Taps from any other registered view are ignored.
                default:
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // BaseActivity's onCreate runs first, before any layout or view work here.
        super.onCreate(savedInstanceState);
        // Init view.
        setContentView(R.layout.acticity_setting);
        // Views are bound before initComponents, because every step there dereferences the view
        // fields.
        bindViews();
        // Loads preferences, applies the theme, sets up the toolbar, syncs the switches and
        // attaches the click listeners.
        initComponents();
    }

    /**
     * Reuses the main menu resource and trims it down for this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The refresh action has no use on the settings screen, so it is hidden.
        menu.findItem(R.id.action_refresh).setVisible(false);

        final MenuItem giftItem = menu.findItem(R.id.ml_menu_gift);
        // The gift item shows only when a gift is available and it has not been hidden; giftView
        // is filled by setupToolbar, which onCreate has already run by then.
        if (GiftUtils.isGiftAvailable(this) && !PromotionHelper.isGiftHidden()) {
            giftItem.setVisible(true);
            PromotionHelper.setupGiftMenuItem(this, giftItem, giftView);
        } else {
            giftItem.setVisible(false);
        }

        // The result from the base class decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // giftView stays null if setupToolbar never ran, so it is checked before release.
        if (giftView != null) giftView.release();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds nothing to the base class behavior; the menu is fully set up in
        // onCreateOptionsMenu.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded on resume; preferences are only read once, in onCreate.
        super.onResume();
    }

}
