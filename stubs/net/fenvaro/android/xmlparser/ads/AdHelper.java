/*
 * Stand-in for the ad helper of the maker's promotion library. The ad service is not part of this
 * build: banners stay empty, the exit ad always fails to load and no interstitial is ever ready.
 */
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import net.fenvaro.android.xmlparser.PromotionAdListener;

public class AdHelper {
    private static final AdHelper instance = new AdHelper();

    public static AdHelper getInstance() {
        return instance;
    }

    public AdView createBannerAdView(Context context, FrameLayout container) {
        return new AdView(context);
    }

    public FrameLayout getExitAdLayout() {
        return null;
    }

    public void loadExitAd(Activity activity, PromotionAdListener listener) {
        listener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad service"));
    }

    public void destroyExitAd() {
    }

    public boolean isInterstitialLoaded() {
        return false;
    }

    public boolean showInterstitial() {
        return false;
    }
}
