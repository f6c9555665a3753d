/*
 * Base activity that gives its subclasses a transparent status bar and an optional banner ad.
 * onCreate chooses the status-bar handling by manufacturer and API level. Two manufacturers get a
 * dark-mode call. Android M and later draw content under a transparent bar, and older versions get
 * a tint overlay through applyStatusBarTint. Subclasses assign adContainer and then call
 * loadBannerAd, which adds a row and asks the ad helper for a banner; onDestroy detaches and
 * releases those views. The default shared preferences are loaded into the public preferences
 * field during onCreate.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.fenvaro.tools.soundmeter.utils.StatusBarUtils;

import com.google.android.gms.ads.AdView;

import net.fenvaro.android.xmlparser.AdSettings;
import net.fenvaro.android.xmlparser.ads.AdHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public SharedPreferences preferences;

    public FrameLayout adContainer;
    private LinearLayout adLayout;
    private AdView adView;

    /**
     * Sets or clears only the translucent-status bit and keeps every other window flag. It writes
     * the changed attributes back so the window applies them.
     */
    private void setTranslucentFlag(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int flagBit = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= flagBit;
        } else {
            winParams.flags &= ~flagBit;
        }
        win.setAttributes(winParams);
    }

    // Uses MIUI's hidden window API through reflection
    protected boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkModeEnable) {
        // Returns true only when every reflective step succeeds; a missing class, field or method
        // is caught, printed and reported as false.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag;
            @SuppressLint("PrivateApi")
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is passed as both value and mask, so enabling sets the bit and disabling
            // writes 0 under the same mask to clear it.
            setExtraFlags.invoke(activity.getWindow(), darkModeEnable ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Used below Android M: the translucent flag is turned on first, then a tint view filled with
     * the given color resource is shown behind the status bar.
     */
    public void applyStatusBarTint(@ColorRes int tintColorRes) {
        setTranslucentFlag(true);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(tintColorRes);
    }

    /**
     * Does nothing for ad-free users. Otherwise adContainer must already be set by the subclass,
     * or addView throws a NullPointerException. A full-width, wrap-height row is added, and the
     * banner view from the ad helper is kept so onDestroy can release it.
     */
    public void loadBannerAd() {
        if (AdSettings.isAdFree(this))
            return;

        adLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adLayout.setLayoutParams(layoutParams);
        adContainer.addView(adLayout);
        adView = AdHelper.getInstance().createBannerAdView(getApplicationContext(), adContainer);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Only IllegalStateException and NullPointerException are caught and printed; if one is
        // thrown before the preferences are loaded, preferences stays null.
        try {
            super.onCreate(savedInstanceState);
            if ("Xiaomi".equals(Build.MANUFACTURER)) {
                setMiuiStatusBarDarkMode(this, true);
            }
            if ("Meizu".equals(Build.MANUFACTURER)) {
                StatusBarUtils.setFlymeStatusBarDarkMode(this, true);
            }
            // From Android M the window draws its own bar background. The translucent flag is
            // cleared, content is laid out under the status bar with stable insets, and the bar
            // color is made transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


                window.setStatusBarColor(Color.TRANSPARENT);
            }

            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                applyStatusBarTint(android.R.color.transparent);
            }
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The container is emptied first, then the row, then the banner has its listener removed
        // before destroy so no callback reaches the finished activity. Each reference is nulled so
        // the views can be collected.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout = null;
        }
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Does nothing here; subclasses override it to handle clicks on views that use this activity
     * as their listener.
     */
    @Override
    public void onClick(View v) {

    }
}
