/*
 * A bottom exit dialog that combines a five-star rating prompt, a featured gift app card, a grid
 * of more gifts and an optional native exit ad supplied by AdHelper. Arguments written by
 * newInstance are read in onCreate. onViewCreated wires the views, the ad, the star icons and a
 * dismiss broadcast receiver, and onClick routes every tap by view id. The isRated flag is shared
 * state: it picks the starting layout, and once a rating is submitted showRatedState turns the
 * rate button into a Cancel button that only closes the dialog. onDestroy unregisters the receiver
 * and empties the exit layout, which also detaches the ad view.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.GiftIconLoader;
import net.fenvaro.android.xmlparser.PromotionAdListener;
import net.fenvaro.android.xmlparser.PromotionUtils;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.gift.GiftAdapter;
import net.fenvaro.android.xmlparser.gift.GiftConfig;
import net.fenvaro.android.xmlparser.utils.LayoutUtils;
import net.fenvaro.android.xmlparser.utils.RateUtils;
import net.fenvaro.android.xmlparser.widget.view.MarqueeButton;
import net.fenvaro.promotionsdk.R;

public class ExitBottomDialog extends DialogFragment implements View.OnClickListener {
    public static final String CANONICAL_NAME = ExitBottomDialog.class.getCanonicalName();

    private LottieAnimationView animationView;
    private ConstraintLayout layoutExit;
    private Group groupRate;
    private ImageSwitcher starSwitcher;
    /**
     * Maps a zero-based star index to its rating drawable; it is only filled on the unrated path.
     */
    private SparseIntArray starIcons;
    /**
     * The list order gives each star its index (0 for one star through 4 for five stars); onClick
     * relies on it through indexOf.
     */
    private List<View> starViews;
    private MarqueeButton rateButton;
    private ConstraintLayout layoutGift, layoutRatedGift;
    /**
     * Starts from the "is_rated" argument and becomes true once a rating is submitted, after which
     * the rate button acts as Cancel.
     */
    private boolean isRated = false;
    /**
     * Only when true does the exit button try to show an interstitial before finishing the
     * activity.
     */
    private boolean showAd = false;
    private BroadcastReceiver dismissReceiver;
    private SharedPreferences preferences;
    private ArrayList<GiftEntity> gifts;
    private GiftEntity gift;

    /**
     * The bundle keys "is_rated" and "show" must match the keys read in onCreate.
     */
    public static ExitBottomDialog newInstance(boolean isRated, boolean showAd) {
        ExitBottomDialog dialog = new ExitBottomDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_rated", isRated);
        bundle.putBoolean("show", showAd);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setNavigationBarColor needs API 21, so the whole block, including
        // cancel-on-touch-outside, runs only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);

            Window window = getDialog().getWindow();
            if (window != null) {
                int statusBarColor = ContextCompat.getColor(getDialog().getContext(),
                        R.color.promotion_exit_dialog_background_color);
                // Translucent navigation bar first, opaque from Android M on
                window.setNavigationBarColor(ColorUtils.setAlphaComponent(statusBarColor, 51));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.setNavigationBarColor(statusBarColor);
                }
            }
        }
        return inflater.inflate(R.layout.layout_dialog_bottom_exit_rate, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance dismisses itself instead of restoring, and the arguments are then
        // not read, so isRated and showAd stay false.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
            return;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            isRated = bundle.getBoolean("is_rated");
            showAd = bundle.getBoolean("show");
        }
        // The style must be set here in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.Promotion_Dialog_Bottom_Exit);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout frameContent = view.findViewById(R.id.layout_content);
        layoutExit = view.findViewById(R.id.layout_exit);
        groupRate = view.findViewById(R.id.group_rate);
        Group groupStar = view.findViewById(R.id.group_star);
        starSwitcher = view.findViewById(R.id.is_star);

        AppCompatImageView ivStar1 = view.findViewById(R.id.iv_1_star);

        AppCompatImageView ivStar2 = view.findViewById(R.id.iv_2_star);

        AppCompatImageView ivStar3 = view.findViewById(R.id.iv_3_star);

        AppCompatImageView ivStar4 = view.findViewById(R.id.iv_4_star);

        AppCompatImageView ivStar5 = view.findViewById(R.id.iv_5_star);

        animationView = view.findViewById(R.id.animation_view);
        layoutGift = view.findViewById(R.id.layout_gift);
        AppCompatTextView tvTitle = view.findViewById(R.id.tv_title);
        AppCompatTextView tvDescription = view.findViewById(R.id.tv_description);
        AppCompatImageView ivIcon = view.findViewById(R.id.iv_icon);
        MarqueeButton btnInstall = view.findViewById(R.id.btn_install);
        rateButton = view.findViewById(R.id.btn_rate);
        MarqueeButton btnExit = view.findViewById(R.id.btn_exit);
        layoutRatedGift = view.findViewById(R.id.layout_rated_gift);
        RecyclerView rvGift = view.findViewById(R.id.rv_gift);

        boolean isPurchased = PromotionUtils.isPurchased(requireContext());

        // The ad is only offered when ads are not disabled and nothing was purchased. A layout
        // AdHelper already holds is shown at once; otherwise a load is started.
        if (!PromotionUtils.isAdDisabled(requireContext())
                && !isPurchased) {
            if (AdHelper.getInstance().getExitAdLayout() != null) {
                showAdView();
            } else {
                AdHelper.getInstance().loadExitAd(requireActivity(), new PromotionAdListener() {
                    private void showAdIfLoaded() {
                        if (AdHelper.getInstance().getExitAdLayout() != null) {
                            showAdView();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // On failure the exit ad held by AdHelper is released.
                        AdHelper.getInstance().destroyExitAd();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Posting to the main looper makes the view changes run on the UI thread,
                        // and showAdIfLoaded checks again that a layout is present.
                        new Handler(Looper.getMainLooper()).post(this::showAdIfLoaded);
                    }
                });
            }
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        gifts = PromotionUtils.getGifts();
        // The factory must be set before setImageResource, because the switcher builds its two
        // child image views from it.
        starSwitcher.setFactory(this::createImageView);
        starSwitcher.setImageResource(R.drawable.ic_rating_5_star);
        starSwitcher.setInAnimation(requireContext(), R.anim.anim_exit_dialog_enter_switch_image);
        starSwitcher.setOutAnimation(requireContext(), R.anim.anim_exit_dialog_exit_switch_image);
        // The rated path skips the star and gift card setup, so starViews, starIcons and gift stay
        // null; no star or gift listeners are set, so onClick never reaches those branches.
        if (isRated) {
            showRatedState();
        } else {
            groupRate.setVisibility(View.VISIBLE);
            layoutRatedGift.setVisibility(View.GONE);
            // Mirrors the intro animation for right-to-left layouts.
            if (LayoutUtils.isRtl(requireContext()))
                animationView.setScaleX(-1f);
            // The gift card is shown only when nothing was purchased and at least one gift exists.
            layoutGift.setVisibility(!isPurchased && gifts != null && !gifts.isEmpty() ? View.VISIBLE : View.GONE);
            starViews = new ArrayList<>(Arrays.asList(ivStar1, ivStar2, ivStar3, ivStar4, ivStar5));
            starIcons = new SparseIntArray();
            starIcons.put(0, R.drawable.ic_rating_1_star);
            starIcons.put(1, R.drawable.ic_rating_2_star);
            starIcons.put(2, R.drawable.ic_rating_3_star);
            starIcons.put(3, R.drawable.ic_rating_4_star);
            starIcons.put(4, R.drawable.ic_rating_5_star);

            if (gifts != null && !gifts.isEmpty()) {
                // The first gift in the list is the featured one on the card.
                gift = gifts.get(0);
                // The gift title is passed for both title arguments, while the description call
                // passes the long and the short description.
                GiftConfig.setTitle(tvTitle, GiftConfig.getTitles(requireContext()),
                        gift.getTitle(),
                        gift.getTitle());

                GiftConfig.setDescription(tvDescription, GiftConfig.getDescriptions(requireContext()),
                        gift.getDescription(),
                        gift.getShortDescription());
                // Cached icon is returned directly, otherwise it arrives through the callback
                Bitmap bitmap = new GiftIconLoader().loadIcon(PromotionUtils.giftCachePath, gift, (packageName, loadedIcon) -> {
                    if (loadedIcon != null) {
                        ivIcon.setImageBitmap(loadedIcon);
                    }
                });
                if (bitmap != null) {
                    ivIcon.setImageBitmap(bitmap);
                }
            }
            // When the intro animation finishes, it is hidden and the selectable stars are
            // revealed in its place.
            animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animationView.setVisibility(View.INVISIBLE);
                    groupStar.setVisibility(View.VISIBLE);
                }
            });

            for (View starView : starViews)
                starView.setOnClickListener(this);

            layoutGift.setOnClickListener(this);
            btnInstall.setOnClickListener(this);
        }
        // The gift grid is set up on both paths, but its container layoutRatedGift is visible only
        // in the rated state.
        rvGift.setHasFixedSize(true);
        rvGift.setLayoutManager(new GridLayoutManager(requireContext(), 4,
                GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        GiftAdapter adapter = new GiftAdapter(requireContext(),
                gifts,
                R.layout.item_exit_fullscreen_gift,
                8,
                false);
        rvGift.setAdapter(adapter);
        adapter.setOnGiftItemClickListener(this::openGiftDownload);
        frameContent.setOnClickListener(this);
        // layoutExit gets a listener but has no branch in onClick, so taps on it do nothing and do
        // not count as a tap on layout_content.
        layoutExit.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        // Lets other parts of the app close this dialog
        String action = requireContext().getPackageName() + ".DISMISS_RATE";
        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), action))
                    dismissAllowingStateLoss();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        // This registration is paired with the unregister call in onDestroy.
        requireContext().registerReceiver(dismissReceiver, filter);
    }

    /**
     * Does nothing when the fragment is detached or the ad layout holds no children. Callers check
     * that the layout is non-null before calling.
     */
    private void showAdView() {
        if (getContext() != null) {
            FrameLayout adView = AdHelper.getInstance().getExitAdLayout();
            if (adView.getChildCount() == 0) return;
            // A view can have only one parent, and addView throws if the ad is still attached
            // elsewhere, so it is detached first.
            if (adView.getParent() != null)
                ((ViewGroup) adView.getParent()).removeView(adView);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            // The ad is placed above layout_rate and spans the full width between the parent's
            // edges.
            params.bottomToTop = R.id.layout_rate;
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutExit.addView(adView, params);
            // Gives the exit area a solid background once an ad is shown.
            layoutExit.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.promotion_exit_dialog_background_color));
        }
    }

    /**
     * Builds each switcher child so that it fills the ImageSwitcher.
     */
    private View createImageView() {
        ImageView imageView = new AppCompatImageView(requireContext());
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * Marks the app as being left, then opens the store page for the tapped gift. The referrer is
     * URL-encoded: %3D is '=' and %26 is '&', so it decodes to
     * utm_source=…&utm_medium=click_download.
     */
    private void openGiftDownload(GiftEntity gift) {
        PromotionUtils.setLeavingApp(true);
        PromotionUtils.openStore(requireActivity(),
                gift.getPackageName(),
                "&referrer=utm_source%3Dacmeapps_exit_bottom_ad_" + PromotionUtils.getUtmSourceSuffix() + "%26utm_medium%3Dclick_download");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered at most once and then cleared, and the step is skipped when
        // no activity is attached.
        if (dismissReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(dismissReceiver);
            dismissReceiver = null;
        }
        if (layoutExit != null) {
            // Removing all children also detaches the ad view, so it can be added to a later
            // dialog.
            layoutExit.removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_1_star
                || id == R.id.iv_2_star
                || id == R.id.iv_3_star
                || id == R.id.iv_4_star
                || id == R.id.iv_5_star) {
            // The rate button becomes usable once any star has been picked.
            rateButton.setEnabled(true);
            // A tap during the intro animation stops it and hides it at once.
            if (animationView.isAnimating()) {
                animationView.setVisibility(View.INVISIBLE);
                animationView.cancelAnimation();
            }
            // Example: tapping the third star gives index 2, so stars 0 to 2 are selected,
            // ic_rating_3_star is shown, and 2 is stored as the button's tag.
            int starPosition = starViews.indexOf(v);
            for (int i = 0; i < starViews.size(); i++)
                starViews.get(i).setSelected(i <= starPosition);
            starSwitcher.setImageResource(starIcons.get(starPosition));
            rateButton.setTag(starPosition);
        } else if (id == R.id.layout_gift
                || id == R.id.btn_install) {
            // gift is null when there are no gifts, and then the tap does nothing.
            if (gift != null) {
                PromotionUtils.setLeavingApp(true);
                PromotionUtils.openStore(requireActivity(),
                        gift.getPackageName(),
                        "&referrer=utm_source%3Dacmeapps_exit_bottom_ad_" + PromotionUtils.getUtmSourceSuffix() + "%26utm_medium%3Dclick_download");
            }
        } else if (id == R.id.btn_rate) {
            // Before a rating the button submits it. Afterwards it behaves as the Cancel button
            // set up by showRatedState.
            if (!isRated) {
                if (rateButton.getTag() != null) {
                    // The tag holds the zero-based star index, and the logged value is one-based.
                    int rate = (int) rateButton.getTag();
                    PromotionUtils.logEvent(requireContext(), "rate_star", new Pair<>("rate_star_with_anim", (rate + 1) + ""));
                    // With five stars, indexes 0 to 3 (one to four stars) are recorded in the app
                    // with a toast. Only index 4 opens the store rating page.
                    if (rate < starViews.size() - 1) {
                        isRated = true;
                        Toast.makeText(requireContext(), R.string.rate_submitted, Toast.LENGTH_SHORT).show();
                        preferences.edit().putBoolean("APP_RATE", true).apply();
                    } else if (rate == starViews.size() - 1) {
                        // Full rating leads to the store rating page
                        PromotionUtils.setLeavingApp(true);
                        isRated = true;
                        RateUtils.openRateOnMarket(requireContext());
                        Toast.makeText(requireContext(), R.string.fenvaro_rate_feedback_message,
                                Toast.LENGTH_SHORT).show();
                        preferences.edit().putBoolean("APP_RATE", true).apply();
                    }
                }
                // This also runs when no star was chosen. With no gifts, or after a purchase, the
                // dialog closes and the activity finishes; otherwise the gift grid is shown in the
                // rated state.
                if (gifts == null
                        || gifts.isEmpty()
                        || PromotionUtils.isPurchased(requireContext())) {
                    dismissAllowingStateLoss();
                    requireActivity().finish();
                } else {
                    showRatedState();
                }
            } else {
                // In the rated state the button only closes the dialog and leaves the activity
                // open.
                dismissAllowingStateLoss();
            }
        } else if (id == R.id.layout_content) {
            // A tap on the content frame closes the dialog without finishing the activity.
            dismissAllowingStateLoss();
        } else if (id == R.id.btn_exit) {
            // The dialog is dismissed first. If an interstitial is actually shown, the method
            // returns without finishing the activity; in every other case the activity finishes.
            dismissAllowingStateLoss();
            if (showAd) {
                if (AdHelper.getInstance().isInterstitialLoaded()) {
                    boolean shown = AdHelper.getInstance().showInterstitial();
                    PromotionUtils.setInterstitialShown(shown);
                    if (shown) return;
                }
            }
            requireActivity().finish();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the hidden rating and gift views. This only
     * restyles views; the button's behavior follows the isRated flag.
     */
    private void showRatedState() {
        layoutGift.setVisibility(View.INVISIBLE);
        groupRate.setVisibility(View.INVISIBLE);
        layoutRatedGift.setVisibility(View.VISIBLE);
        rateButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.drawable_bg_exit_activity_exit_btn));
        rateButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.promotion_exit_dialog_text_color_secondary));
        rateButton.setText(android.R.string.cancel);
        rateButton.setContentDescription(getString(android.R.string.cancel));
        rateButton.setEnabled(true);
    }
}
