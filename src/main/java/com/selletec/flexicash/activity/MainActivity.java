package com.selletec.flexicash.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.R;
import com.selletec.flexicash.adapters.StringExpandableAdapter;
import com.selletec.flexicash.adapters.TabPagerAdapter;
import com.selletec.flexicash.fragment.ConvertFragment;
import com.selletec.flexicash.fragment.HomeFragment;
import com.selletec.flexicash.fragment.NotificationFragment;
import com.selletec.flexicash.fragment.ProfileFragment;
import com.selletec.flexicash.fragment.TipsFragment;
import com.selletec.flexicash.fragment.WithdrawFragment;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.CustomToast;
import com.selletec.flexicash.helper.DatedSnackbar;
import com.selletec.flexicash.helper.DialogHelper;
import com.selletec.flexicash.helper.Keys;
import com.selletec.flexicash.login.Login;
import com.selletec.flexicash.ViewModel.contracts.ActivityView;
import com.selletec.flexicash.ViewModel.withdrawal.WithdrawalData;
import com.selletec.flexicash.ViewModel.mainactivity.adflags.AdFlags;
import com.selletec.flexicash.ViewModel.mainactivity.adflags.RewardState;
import com.selletec.flexicash.ViewModel.mainactivity.contract.DisplayContract;
import com.selletec.flexicash.ViewModel.mainactivity.model.UserInfo;
import com.selletec.flexicash.ViewModel.mainactivity.presenter.MainPresenter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        RewardedVideoAdListener, ActivityView, DisplayContract.DisplayView,
        SlidingUpPanelLayout.PanelSlideListener,
        NavigationView.OnNavigationItemSelectedListener {

    public static int points = 0;
    public static int bonusPoints = 0;
    public static int referralCount = 0;
    public static int totalEarned = 0;
    public static int rewardValue = 0;
    public static int rewardBonus = 0;
    public static int earnedPoints = 0;
    public static String referralKey = "unique key";
    public static String userEmail = "user@user.com";
    public static MainPresenter presenter;
    public static int minPoint = 1000;
    public static int minBalance = 50;
    public static String pendingTip = "";
    public FirebaseRemoteConfig remoteConfig;

    Resources resources;
    AdFlags adFlags;
    String[] rewardIds;
    String interstitialId;
    String fbAdId;
    RewardState buttonFlags;
    int countdown;
    int minClickDuration;
    int maxClickDuration;
    int adLoadRetry;
    int rewardRetries;
    int adCheckDelay;
    int interstitialMinTime;
    int interstitialMaxTime;
    int fbInterstitialMinTime;
    int fbInterstitialMaxTime;
    int rewardMinTime;
    int rewardMaxTime;
    PriorityQueue<DatedSnackbar> snackbarQueue;
    private ViewPager viewPager;
    private boolean panelCollapsed = true;
    TabPagerAdapter pagerAdapter;
    ImageView arrowImage;
    ProgressBar progressBar;
    private Button oneButton;
    private Button fbOneButton;
    private Button fiveButton;
    private Button droidButton;
    private Button selfButton;
    private Button bonusButton;
    private Button fbBonusButton;
    private ExpandableListView tipsList;
    private StringExpandableAdapter tipsAdapter;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;
    SlidingUpPanelLayout slidingPanel;
    TextView pointsText;
    private AnimatedVectorDrawableCompat upArrowAnim;
    private AnimatedVectorDrawableCompat downArrowAnim;
    ArrayList<Boolean> expandedFlags = new ArrayList<>();
    ArrayList<String> tipTypes = new ArrayList<>();
    public int rewardIndex = 0;
    private boolean fbAdShowing = false;
    private boolean fbAdReady = true;
    private boolean interstitialReady = true;
    private boolean rewardReady = true;

    private Handler countdownHandler;
    Handler interstitialHandler;
    Handler fbInterstitialHandler;
    Handler rewardHandler;
    Handler retryHandler;
    Snackbar currentSnackbar;
    Date adShownTime;
    Date currentTime;

    private AppPreferences session;
    private AlertDialog updateDialog;


    /**
     * Registers this install for the messaging topics on every start; the last call targets a
     * different method, so that topic is handled apart from the other four.
     */
    private void subscribeTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic("flexicash_force_updateui_earn_money");
        FirebaseMessaging.getInstance().subscribeToTopic("flexicash_updateui_earn_money");
        FirebaseMessaging.getInstance().subscribeToTopic("flexicash_onlylogged");
        FirebaseMessaging.getInstance().subscribeToTopic("flexicash_alluser");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("flexicash_onlyopened");
    }

    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        String adUnit;
        if (AppConstants.adsEnabled) {
            adUnit = AppConstants.interstitialAdUnit;
        } else {
            adUnit = getInterstitialId();
        }
        interstitialAd.setAdUnitId(adUnit);
        // Whether the ad loads right away is decided by remote config. When it is off, the ad
        // loads only when showAdButtons or updateButtons asks for it.
        if (remoteConfig.getBoolean("loadadinui")) {
            loadInterstitial();
        }
        final Handler handler = new Handler();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Each failure counts toward adLoadRetry. Below the limit, a delayed tick retries
                // through the server; at the limit, the loading indicator is hidden and no more
                // loads are tried until a successful load resets the count.
                interstitialLoadCount++;
                interstitialReady = true;
                if (interstitialLoadCount < adLoadRetry) {
                    scheduleAdRetry();
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onAdLoaded() {
                // A successful load resets the failure count and holds the buttons back for a
                // random delay before they can appear.
                interstitialLoadCount = 0;
                scheduleInterstitial();
            }

            @Override
            public void onAdClosed() {
                // The ready flag is set again first so that reloadAfterClose is allowed to load
                // the next ad.
                interstitialReady = true;
                // The reload waits one second after close, while the close is reported right away.
                handler.postDelayed(() -> reloadAfterClose(), 1000L);
                reportAdClick();
            }

            private void reloadAfterClose() {
                if (remoteConfig.getBoolean("loadadinui")) {
                    loadInterstitial();
                }
                sendTick();
            }

            @Override
            public void onAdLeftApplication() {
                // The open time is saved for the close handler, which uses it to judge whether the
                // ad was watched long enough.
                adShownTime = Calendar.getInstance().getTime();
                startCountdown();
                adFlags.setInterstitialShown(true);
            }
        });
        oneButton.setOnClickListener(MainActivity.this);
        bonusButton.setOnClickListener(MainActivity.this);
        fbOneButton.setOnClickListener(MainActivity.this);
        fbBonusButton.setOnClickListener(MainActivity.this);
        droidButton.setOnClickListener(MainActivity.this);
        selfButton.setOnClickListener(MainActivity.this);
    }

    private com.facebook.ads.InterstitialAd fbInterstitial;

    private void setupFbInterstitial() {
        String adUnit;
        if (AppConstants.adsEnabled) {
            adUnit = AppConstants.videoPlacement + "#" + Keys.getFbAd();
        } else {
            adUnit = Keys.getFbAd();
        }
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, adUnit);
        fbInterstitial.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                scheduleFbInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Any error frees the Facebook load slot so that a later showFbInterstitial can
                // try again.
                fbAdReady = true;
                // For this error code the ad is reloaded at once and the server is not asked.
                if (adError.getErrorCode() == 6004) {
                    fbInterstitial.loadAd();
                    return;
                }
                // For this error code nothing is retried: no reload and no delayed tick.
                if (adError.getErrorCode() == 1002) {
                    // No need to do anything.
                    return;
                }
                scheduleAdRetry();
            }

            @Override
            public void onAdClicked(Ad ad) {
                adShownTime = Calendar.getInstance().getTime();
                startCountdown();
                adFlags.setFbShown(true);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                fbAdShowing = true;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Close clears both flags before reporting, so a follow-up load is allowed
                // straight away.
                fbAdShowing = false;
                fbAdReady = true;
                sendTick();
                reportFbAdClick();
            }
        });
    }

    private void scheduleInterstitial() {
        // Only one delayed refresh is pending at a time, and none is set up before the first
        // button state arrives from the server.
        if (buttonFlags != null && interstitialHandler == null) {
            interstitialHandler = new Handler();
            // randomInt gives seconds, multiplied by 1000 for postDelayed. With a range of 10 to
            // 20 this waits 10,000 to 20,000 ms.
            interstitialHandler.postDelayed(MainActivity.this::refreshButtonsDelayed,
                    AppConstants.randomInt(
                            interstitialMinTime, interstitialMaxTime) * 1000);
        }
    }

    private void scheduleFbInterstitial() {
        if (buttonFlags != null && fbInterstitialHandler == null) {
            fbInterstitialHandler = new Handler();
            fbInterstitialHandler.postDelayed(MainActivity.this::onInterstitialDelayed,
                    AppConstants.randomInt(
                            fbInterstitialMinTime, fbInterstitialMaxTime) * 1000);
        }
    }

    private void showFbInterstitial() {
        // Loads only when no ad is loaded, none is on screen and no load is in flight. The ready
        // flag is the in-flight lock, freed again by onError, close or the delayed callback.
        if (!fbInterstitial.isAdLoaded() && !fbAdShowing && fbAdReady) {
            progressBar.setVisibility(View.VISIBLE);
            fbAdReady = false;
            fbInterstitial.loadAd();
            fbOneButton.setVisibility(View.GONE);
            fbBonusButton.setVisibility(View.GONE);
        }
    }

    private void sendTick() {
        presenter.requestAvailableSlots(AppConstants.appName + "/tick?", -1);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void loadInterstitial() {
        // Skips the load if the ad is already loaded or loading, if another load is in flight, or
        // once adLoadRetry failures have been counted.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded() &&
                interstitialReady && interstitialLoadCount < adLoadRetry) {
            progressBar.setVisibility(View.VISIBLE);
            interstitialReady = false;
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // Both AdMob buttons stay hidden while a load is running; they come back only through
            // a later flag update.
            oneButton.setVisibility(View.GONE);
            bonusButton.setVisibility(View.GONE);
        }
    }

    private void reportFbAdClick() {
        // A shown flag means this close follows a bonus impression. It is cleared first so that a
        // second close event cannot report the same impression twice.
        if (adFlags.isFbShown()) {
            adFlags.setFbShown(false);
            currentTime = Calendar.getInstance().getTime();
            // Both times must be set. If the shown callback never fired, nothing is reported here
            // and the bonus flag is left untouched.
            if (currentTime != null && adShownTime != null) {
                long diff = currentTime.getTime() - adShownTime.getTime();
                // Integer division drops the remainder, so 29.9 s counts as 29 and stays below a
                // 30-second duration.
                long seconds = diff / 1000;
                // Whole seconds between the ad opening and closing decide the report. If the ad
                // was shown at 0 s and closed at 40 s with clickDuration 30, then 40 >= 30 and
                // type 0 is sent; closed at 20 s, type 3 is sent.
                if (seconds >= clickDuration) {
                    buttonFlags.setFbBonus(false);
                    presenter.requestSlotAction(AppConstants.appName +
                            "/activity?type=" + AppConstants.bonusTypes[0]
                            + "&platform=" + AppConstants.networks[1], 0);
                } else {
                    buttonFlags.setFbBonus(false);
                    presenter.requestSlotAction(AppConstants.appName +
                            "/activity?type=" + AppConstants.bonusTypes[3]
                            + "&platform=" + AppConstants.networks[1], 3);
                }
            }
        } else if (buttonFlags.isFbOneEnabled()) {
            buttonFlags.setFbImpression(false);
            presenter.requestSlotAction(AppConstants.appName +
                    "/activity?type=" + AppConstants.bonusTypes[2]
                    + "&platform=" + AppConstants.networks[1], 2);
        } else {
            presenter.requestAllowed = true;
            sendTick();
        }
    }

    private void reportAdClick() {
        // Same rule as the Facebook path, except the network index is 0. The flag is cleared
        // before reporting so that one impression produces at most one request.
        if (adFlags.isInterstitialShown()) {
            adFlags.setInterstitialShown(false);
            currentTime = Calendar.getInstance().getTime();
            if (currentTime != null && adShownTime != null) {
                long diff = currentTime.getTime() - adShownTime.getTime();
                long seconds = diff / 1000;
                if (seconds >= clickDuration) {
                    buttonFlags.setGBonus(false);
                    presenter.requestSlotAction(AppConstants.appName +
                            "/activity?type=" + AppConstants.bonusTypes[0] +
                            "&platform=" + AppConstants.networks[0], 0);
                } else {
                    buttonFlags.setGBonus(false);
                    presenter.requestSlotAction(AppConstants.appName +
                            "/activity?type=" + AppConstants.bonusTypes[3] +
                            "&platform=" + AppConstants.networks[0], 3);
                }
            }
        } else if (buttonFlags.isOneEnabled()) {
            buttonFlags.setGImpression(false);
            presenter.requestSlotAction(AppConstants.appName +
                    "/activity?type=" + AppConstants.bonusTypes[2] +
                    "&platform=" + AppConstants.networks[0], 2);
        } else {
            // Allows the presenter to issue requests again. hideAdButtons turned this off when the
            // ad was opened.
            presenter.requestAllowed = true;
            sendTick();
        }
    }

    private void reportRewardClick() {
        // The reward flag is set in onRewarded. If the video was closed before the reward was
        // granted, only a tick is sent and nothing is credited.
        if (adFlags.isRewardEarned()) {
            adFlags.setRewardEarned(false);
            buttonFlags.setVideoBonus(false);
            presenter.requestSlotAction(AppConstants.appName +
                    "/activity?type=" + AppConstants.bonusTypes[1] +
                    "&platform=" + AppConstants.networks[0], 1);
        } else {
            presenter.requestAllowed = true;
            sendTick();
        }
    }


    //show refer dialog UI
    private void showReferDialog() {
        AlertDialog dialog = DialogHelper.inflateDialog(this, R.layout.refer);
        // The content views are looked up after show, so they exist. If the activity is finishing,
        // the dialog is not shown, but the lookups still run on it.
        if (!isFinishing()) {
            dialog.show();
        }
        TextView keyText = dialog.findViewById(R.id.referkey);
        assert keyText != null;
        keyText.setText(referralKey);
        ImageView copyImg = dialog.findViewById(R.id.copyuniquekey);
        assert copyImg != null;
        copyImg.setOnClickListener(v -> copyReferralKey(dialog, v));
        TextView suggestionText = dialog.findViewById(R.id.errordetails);
        assert suggestionText != null;
        suggestionText.setText(remoteConfig.getString("refertips"));
        ImageView fbImg = dialog.findViewById(R.id.fb);
        assert fbImg != null;
        fbImg.setOnClickListener(v -> shareReferralFacebook(dialog, v));
        ImageView msImg = dialog.findViewById(R.id.messenger);
        assert msImg != null;
        msImg.setOnClickListener(v -> shareReferralMessenger(dialog, v));
        ImageView waImg = dialog.findViewById(R.id.whatsapp);
        assert waImg != null;
        waImg.setOnClickListener(v -> shareReferralWhatsapp(dialog, v));
        ImageView imImg = dialog.findViewById(R.id.imo);
        assert imImg != null;
        imImg.setOnClickListener(v -> shareReferralImo(dialog, v));
        ImageView moreImg = dialog.findViewById(R.id.more);
        assert moreImg != null;
        moreImg.setOnClickListener(v -> shareReferralGeneric(dialog, v));
    }

    private void hideLoading() {
        // Only hide the progress bar when no ad is currently loading.
        if (interstitialReady && fbAdReady && rewardReady) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void scheduleRewardRetry() {
        // Only one delayed reward-button check is pending at a time.
        if (rewardHandler == null) {
            rewardHandler = new Handler();
            rewardHandler.postDelayed(MainActivity.this::showRewardButton,
                    AppConstants.randomInt(rewardMinTime, rewardMaxTime) * 1000);
        }
    }

    private void setupPager(ViewPager pager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new HomeFragment(), EMPTY);
        pagerAdapter.addFragment(new NotificationFragment(), EMPTY);
        pagerAdapter.addFragment(new ConvertFragment(), EMPTY);
        pagerAdapter.addFragment(new WithdrawFragment(), EMPTY);
        pagerAdapter.addFragment(new ProfileFragment(), EMPTY);
        pagerAdapter.addFragment(new TipsFragment(), EMPTY);
        pager.setAdapter(pagerAdapter);
    }

    private void shareReferralGeneric(AlertDialog dialog, View v) {
        presenter.shareViaChooser(
                String.format(remoteConfig.getString("refermsg"),
                        remoteConfig.getString("appurl"),
                        referralKey));
        dialog.dismiss();
    }

    private void retryAction(View v) {
        presenter.retryAction();
        currentSnackbar.dismiss();
    }

    private static void retryPasswordChange(Object object, View view) {
        presenter.retryPasswordChange();
        ((Snackbar) object).dismiss();
    }

    private static void showTipPage(TipsFragment tipsFragment, String tip) {
        tipsFragment.expandMatchingTip(tip);
    }

    private void initRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        if (remoteConfig.getBoolean("loadadinui")) {
            loadRewardedAd();
        }
        fiveButton.setOnClickListener(MainActivity.this);
    }

    private void loadRewardedAd() {
        // Same rule as the interstitial: no load while one is loaded or in flight, and none after
        // rewardRetries failures.
        if (!rewardedAd.isLoaded() && rewardReady && rewardLoadCount < rewardRetries) {
            fiveButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            rewardReady = false;
            // Each load picks the next reward unit id in turn.
            String adUnit = nextRewardId();
            rewardedAd.loadAd(adUnit, new AdRequest.Builder().build());
        }
    }

    private void consumePendingAction() {
        // Full point takes precedence. Both flags are cleared whichever one was set.
        if (session.isFullPointPending()) {
            presenter.showMessageToast("user will get full point");
        } else if (session.isBonusPointPending()) {
            presenter.showMessageToast("user will get only bonus 6 poiint");
        }
        session.setBonusPointPending(false);
        session.setFullPointPending(false);
    }

    private void cancelHandlers() {
        if (interstitialHandler != null) {
            interstitialHandler.removeCallbacksAndMessages(null);
        }

        if (fbInterstitialHandler != null) {
            fbInterstitialHandler.removeCallbacksAndMessages(null);
        }

        if (rewardHandler != null) {
            rewardHandler.removeCallbacksAndMessages(null);
        }

        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
        }

        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
    }

    private void openBrowser() {
        startActivity(new Intent(this, BrowserActivity.class));
    }

    @Override
    public void onDestroy() {
        // Pending ad delays, the retry tick and the ad countdown are dropped first so no callback
        // touches views after the screen is gone.
        cancelHandlers();
        presenter.dismissCurrentDialog();
        presenter.doNothing();
        rewardedAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Handles pending session flags when a new intent is received.
     *
     * @param intent Intent received from activity switch
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (session.hasPendingBell()) {
            session.setBellPending(false);
            presenter.showBellDialog();
        } else if (session.hasPendingInfo()) {
            session.setInfoPending(false);
            presenter.showInfoDialog();
        } else if (session.hasPendingGift()) {
            presenter.playAnimation("gift.json",
                    0,
                    1500);
        }
        super.onNewIntent(intent);
    }

    private void clearRetryHandler() {
        retryHandler = null;
        sendTick();
    }

    private void showRewardButton() {
        // Frees the delay slot first so that a later showAdButtons can show the button directly.
        rewardHandler = null;
        if (buttonFlags.isRewardEnabled()) {
            if (rewardedAd.isLoaded()) {
                fiveButton.setVisibility(View.VISIBLE);
            }
        }
        rewardReady = true;
        hideLoading();
    }

    private void clearBackPressed() {
        backPressed = false;
    }

    private void onInterstitialDelayed() {
        // Clears the slot and the load lock before re-evaluating the Facebook buttons.
        fbInterstitialHandler = null;
        fbAdReady = true;
        updateButtonVisibility(buttonFlags);
    }

    private void refreshButtonsDelayed() {
        // Clears the slot and the load lock before re-evaluating the AdMob buttons.
        interstitialHandler = null;
        interstitialReady = true;
        updateButtons(buttonFlags);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void shareReferralImo(AlertDialog dialog, View v) {
        presenter.shareFallback(
                String.format(remoteConfig.getString("refermsg"),
                        remoteConfig.getString("appurl"),
                        referralKey));
        dialog.dismiss();
    }

    private void retryAvailableSlots(View v) {
        presenter.retryAvailableSlots();
        currentSnackbar.dismiss();
    }

    private void consumeReward(RewardItem rewardItem) {
        rewardItem.getAmount();
    }

    private static void retryWithdraw(Object object, View view) {
        presenter.retryWithdraw();
        ((Snackbar) object).dismiss();
    }

    private void retrySlotRequest(View v) {
        presenter.retrySlotRequest();
        currentSnackbar.dismiss();
    }

    private static void retryConvert(Object object, View view) {
        presenter.retryConvert();
        ((Snackbar) object).dismiss();
    }

    private void shareReferralWhatsapp(AlertDialog dialog, View v) {
        presenter.shareToWhatsApp(
                String.format(remoteConfig.getString("refermsg"),
                        remoteConfig.getString("appurl"),
                        referralKey));
        dialog.dismiss();
    }

    private static void retryAction(Object object, View view) {
        presenter.retryAction();
        ((Snackbar) object).dismiss();
    }

    private void shareReferralMessenger(AlertDialog dialog, View v) {
        presenter.shareToMessenger(
                String.format(remoteConfig.getString("refermsg"),
                        remoteConfig.getString("appurl"),
                        referralKey));
        dialog.dismiss();
    }

    private static void retryAvailableSlots(Object object, View view) {
        presenter.retryAvailableSlots();
        ((Snackbar) object).dismiss();
    }

    private void shareReferralFacebook(AlertDialog dialog, View v) {
        presenter.shareViaApp(
                String.format(remoteConfig.getString("refermsg"),
                        remoteConfig.getString("appurl"),
                        referralKey));
        dialog.dismiss();
    }

    private void copyReferralKey(AlertDialog dialog, View v) {
        presenter.copyToClipboard(referralKey, resources.getString(R.string.referkeycopied));
        dialog.dismiss();
    }

    @Override
    public void hideProgressLater() {
        // The progress bar is hidden 5 s later regardless of load state, unlike hideLoading.
        new Handler().postDelayed(MainActivity.this::hideProgressBar, 5000L);
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
            }
        }
    }

    public void expandFirstTip() {
        try {
            for (int i = 0; i < expandedFlags.size(); i++) {
                if (expandedFlags.get(i)) {
                    tipsList.expandGroup(i);
                    return;
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void closeDrawerAndPanel() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START) || !panelCollapsed) {
            drawer.closeDrawer(GravityCompat.START);
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        }
    }

    public void saveCurrentPage() {
        lastPage = viewPager.getCurrentItem();
    }

    public void showNextSnackbar() {
        // The next queued snackbar shows only when the current one exists and is no longer
        // visible. With no current snackbar at all, the queue is not drained.
        if (currentSnackbar != null && !currentSnackbar.isShown() && !snackbarQueue.isEmpty()) {
            currentSnackbar = snackbarQueue.remove().snackbar;
            currentSnackbar.show();
        }
    }

    public void collapsePanel() {
        if (slidingPanel.getPanelState() != PanelState.COLLAPSED) {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        }
    }

    public void hidePanel() {
        if (slidingPanel.getPanelState() != PanelState.HIDDEN) {
            slidingPanel.setPanelState(PanelState.HIDDEN);
        }
    }

    public void hideAdButtons() {
        presenter.requestAllowed = false;
        oneButton.setVisibility(View.GONE);
        fiveButton.setVisibility(View.GONE);
        bonusButton.setVisibility(View.GONE);
        fbOneButton.setVisibility(View.GONE);
        fbBonusButton.setVisibility(View.GONE);
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String nextRewardId() {
        // The list is parsed again from remote config on every call and goes through
        // setRewardIds, so an empty or unparsable list keeps the ids loaded earlier.
        try {
            JSONArray jsonArray = new JSONArray(remoteConfig.getString("reward"));
            String[] ids = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                ids[i] = jsonArray.getString(i);
            }
            setRewardIds(ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The index walks through the list one id per call and wraps back to the first id once it
        // runs past the end.
        if (rewardIndex < rewardIds.length) {
            rewardIndex++;
            return rewardIds[rewardIndex - 1];
        } else {
            this.rewardIndex = 0;
            return rewardIds[this.rewardIndex];
        }
    }

    void startCountdown() {
        // Each shown ad draws a new random wait between minClickDuration and maxClickDuration. It
        // is stored in clickDuration so the close handler can compare the real viewing time
        // against it.
        countdown = AppConstants.randomInt(minClickDuration, maxClickDuration);
        clickDuration = countdown;
        // Runs the first tick right away, not after one second, so a wait that is a multiple of 10
        // shows its toast the moment the ad opens.
        countdownTask.run();
    }

    void resumeCountdown() {
        // Setting the counter to -1 before posting makes the next run of countdownTask do nothing
        // and not repost itself. Coming back to the screen therefore stops any countdown that was
        // still running.
        countdown = -1;
        // Removes any queued tick first so that only one chain of countdownTask can be live at a
        // time.
        countdownHandler.removeCallbacks(countdownTask);
        countdownHandler.postDelayed(countdownTask, 1L);
    }

    int clickDuration;
    /**
     * Ticks once a second while countdown is 0 or more. With a wait of 25 it toasts at 20 and 10,
     * counts down to 0, shows "waitover", calls vibrate and stops at -1.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Show the remaining wait time every 10 seconds.
                if (countdown > 0) {
                    // Only multiples of 10 show a toast, so a 25-second wait reports 20 and 10 but
                    // not 25.
                    if ((countdown % 10) == 0) {
                        presenter.showMessageToast(String.format(remoteConfig.getString("waitmsg"), countdown));
                    }
                    countdown--;
                } else if (countdown == 0) {
                    presenter.showMessageToast(remoteConfig.getString("waitover"));
                    countdown--;
                    presenter.vibrate();
                }
            } finally {
                // The repost sits in finally so that an exception from the toast or the config
                // lookup does not break the chain while time is still left.
                if (countdown >= 0) {
                    countdownHandler.postDelayed(countdownTask, 1000);
                }
            }
        }
    };

    /**
     * Runs when back btn is clicked.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer or panel takes the first back press. It closes both and returns to the
        // page saved before a jump, if there is one.
        if (drawer.isDrawerOpen(GravityCompat.START) || !panelCollapsed) {
            drawer.closeDrawer(GravityCompat.START);
            slidingPanel.setPanelState(PanelState.COLLAPSED);
            if (restorePage) {
                viewPager.setCurrentItem(lastPage);
                restorePage = false;
            }
            return;
        }
        //Handle double press BACK to exit
        if (!restorePage) {
            if (backPressed) {
                super.onBackPressed();
                return;
            }

            this.backPressed = true;
            CustomToast.makeText(this,
                    "Press BACK again to exit",
                    CustomToast.lastStyle).show();

            // Clears the first press after 2 s, so a later single press only shows the toast
            // again.
            new Handler().postDelayed(MainActivity.this::clearBackPressed, 2000L);
        } else {
            viewPager.setCurrentItem(lastPage);
            restorePage = false;
        }
    }

    private static final String EMPTY = "";
    int lastPage = 0;
    boolean restorePage = false;

    /**
     * Runs when sliding panel has been slide
     *
     * @param panel       SlidingUpPanelLayout object
     * @param slideOffset slide offset
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Past halfway counts as open. The arrow animates only when the state crosses 0.5, not on
        // every slide event.
        if (slideOffset > 0.5) {
            if (panelCollapsed) {
                panelCollapsed = false;
                arrowImage.setImageDrawable(upArrowAnim);
                upArrowAnim.start();
            }
        } else {
            if (!panelCollapsed) {
                panelCollapsed = true;
                arrowImage.setImageDrawable(downArrowAnim);
                downArrowAnim.start();
            }
        }
    }

    /**
     * Runs when sliding panel state has been changed.
     *
     * @param panel         SlidingUpPanelLayout object
     * @param previousState PanelState
     * @param newState      PanelState
     */
    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {

    }

    private boolean backPressed = false;
    private int interstitialLoadCount = 0;
    private int rewardLoadCount = 0;

    /**
     * Runs when activity has been initialized
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Start setting up of the screen
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Reference UI elements

        session = new AppPreferences(this, this);
        // Every button starts disabled until the server's slot response arrives through
        // showAdButtons.
        buttonFlags = new RewardState(false, false, false, false, false, false);
        resources = getResources();
        subscribeTopics();
        adFlags = new AdFlags(false, false, false, false);
        tipsList = findViewById(R.id.expend);
        tipsList.setGroupIndicator(null);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        slidingPanel = findViewById(R.id.sliding_layout);
        pointsText = findViewById(R.id.point);
        // Shows the static point value carried over from an earlier instance until fresh user info
        // arrives.
        pointsText.setText(resources.getString(R.string.point, points));
        arrowImage = findViewById(R.id.arrow);
        upArrowAnim = AnimatedVectorDrawableCompat.create(this, R.drawable.up_arrow_animation);
        downArrowAnim = AnimatedVectorDrawableCompat.create(this, R.drawable.down_arrow_animation);
        arrowImage.setImageDrawable(upArrowAnim);
        oneButton = findViewById(R.id.one);
        fbOneButton = findViewById(R.id.onefb);
        fiveButton = findViewById(R.id.five);
        droidButton = findViewById(R.id.droid);
        selfButton = findViewById(R.id.selfdroid);
        bonusButton = findViewById(R.id.bonus);
        fbBonusButton = findViewById(R.id.fbbonus);
        snackbarQueue = new PriorityQueue<>();
        progressBar = findViewById(R.id.progress);
        viewPager = findViewById(R.id.viewpager);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // The presenter has to exist before remoteConfig is read from it and before the ad and tip
        // setup that calls it.
        presenter = new MainPresenter(this, session);

        remoteConfig = presenter.getRemoteConfig();
        //Initialize AdMob.
        String appID;
        // The same flag that switches ad units also switches where the AdMob app id comes from: a
        // constant or remote config.
        if (AppConstants.adsEnabled) {
            appID = AppConstants.admobAppId;
        } else {
            appID = remoteConfig.getString("appid");
        }
        MobileAds.initialize(this, appID);

        slidingPanel.addPanelSlideListener(this);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        // Keeps all six pages alive so switching tabs does not rebuild fragments and lose their
        // state.
        viewPager.setOffscreenPageLimit(5);

        setupPager(viewPager);

        //Ping server
        presenter.requestSlots(
                AppConstants.appName
                        + "/connect?firebase="
                        + session.getFirebaseToken());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Case 0 has no break, so it falls into default and also hides the keyboard.
                // Moving the cases or adding a break changes what page 0 does.
                switch (i) {
                    case 0:
                        setTitle(resources.getString(R.string.app_name));
                    default:
                        hideKeyboard();
                        break;
                    case 1:
                        setTitle(resources.getString(R.string.title_notifications));
                        hideKeyboard();
                        pagerAdapter.startPlay();
                        break;
                    case 2:
                        setTitle(resources.getString(R.string.title_convert));
                        hideKeyboard();
                        restorePage = false;
                        pagerAdapter.startIntro();
                        break;
                    case 3:
                        setTitle(resources.getString(R.string.title_withdraw));
                        hideKeyboard();
                        restorePage = false;
                        pagerAdapter.startDetail();
                        break;
                    case 4:
                        setTitle(resources.getString(R.string.title_dashboard));
                        hideKeyboard();
                        restorePage = false;
                        pagerAdapter.startActionStage();
                        break;
                    case 5:
                        setTitle(resources.getString(R.string.title_tips));
                        hideKeyboard();
                        restorePage = false;
                        pagerAdapter.startSummary();
                        break;
                }
                // Any manual page change clears the back-to-previous-page state, including on page
                // 0 and page 1, which do not clear it inside the switch.
                restorePage = false;
            }
        });
        rewardIds = Keys.getRewardList();
        interstitialId = remoteConfig.getString("interstitial");
        fbAdId = remoteConfig.getString("fbad");

        // Only one pending item is handled per start, in the order bell, info, gift. The gift flag
        // is not cleared here.
        if (session.hasPendingBell()) {
            session.setBellPending(false);
            presenter.showBellDialog();
        } else if (session.hasPendingInfo()) {
            session.setInfoPending(false);
            presenter.showInfoDialog();
        } else if (session.hasPendingGift()) {
            presenter.playAnimation("gift.json", 0, 5000);
        }
        // These config values are parsed without a fallback, so a missing or non-numeric value
        // throws here and creation fails. They must be read before the ads are set up, because
        // loading the ads reads the retry limits and times.
        this.minClickDuration = Integer.parseInt(remoteConfig.getString("minclkduration"));
        this.maxClickDuration = Integer.parseInt(remoteConfig.getString("maxclkduration"));
        // Picks the first wait even before any ad has been shown, so the tips built in
        // applyRemoteConfig can format a real duration.
        this.countdown = AppConstants.randomInt(minClickDuration, maxClickDuration);
        clickDuration = this.countdown;
        this.adLoadRetry = Integer.parseInt(remoteConfig.getString("adloadretry"));
        this.rewardRetries = Integer.parseInt(remoteConfig.getString("rewardretry"));
        this.adCheckDelay = Integer.parseInt(remoteConfig.getString("adcheckdelay"));
        this.interstitialMinTime = Integer.parseInt(remoteConfig.getString("interstitialmintime"));
        this.interstitialMaxTime = Integer.parseInt(remoteConfig.getString("interstitialmaxtime"));

        this.fbInterstitialMinTime = Integer.parseInt(remoteConfig.getString("fbinterstitialmintime"));
        this.fbInterstitialMaxTime = Integer.parseInt(remoteConfig.getString("fbinterstitialmaxtime"));

        this.rewardMinTime = Integer.parseInt(remoteConfig.getString("rewardmintime"));
        this.rewardMaxTime = Integer.parseInt(remoteConfig.getString("rewardmaxtime"));
        // Must exist before any ad callback starts the countdown, and before onResume runs
        // resumeCountdown.
        countdownHandler = new Handler();

        initRewardedAd();

        // The Facebook ad is built before setupInterstitialAd. That method wires the click
        // listeners that read fbInterstitial, and showAdButtons uses it without a null check.
        setupFbInterstitial();
        setupInterstitialAd();
        presenter.getInstalledAppCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Runs when navigation drawer option is clicked.
     *
     * @param item activity MenuItem object
     * @return boolean
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.dashboard) {
            viewPager.setCurrentItem(4);
        } else if (id == R.id.group) {
            joinGroup();
        } else if (id == R.id.convert) {
            viewPager.setCurrentItem(2);
        } else if (id == R.id.withdraw) {
            viewPager.setCurrentItem(3);
        } else if (id == R.id.payment) {
            Intent intent = new Intent(this, Payment.class);
            intent.putExtra("show_pending_banner", remoteConfig.getBoolean("show_pending_banner"));
            intent.putExtra("show_paid_banner", remoteConfig.getBoolean("show_paid_banner"));
            intent.putExtra("showfbbanner", remoteConfig.getBoolean("showfbbanner"));
            intent.putExtra("pending_banner", remoteConfig.getString("pending_banner"));
            intent.putExtra("paid_banner", remoteConfig.getString("paid_banner"));
            intent.putExtra("fbbanner", remoteConfig.getString("fbbanner"));
            startActivity(intent);
        } else if (id == R.id.notifications) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.refer) {
            openReferDialog();
        } else if (id == R.id.rate) {
            presenter.showRatingDialog();
        } else if (id == R.id.share) {
            presenter.shareViaChooser(String.format(remoteConfig.getString("refermsg"), remoteConfig.getString("appurl"), referralKey));
        } else if (id == R.id.logout) {
            logout();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the "one" and "bonus" cases break out of the switch. They fall through to open the
        // in-app browser and then show the AdMob interstitial, while every other case returns
        // first.
        switch (view.getId()) {
            case R.id.bonus:
                // The button is hidden before the readiness check, so a second tap cannot start
                // the same flow twice.
                bonusButton.setVisibility(View.GONE);
                // Only a loaded interstitial starts the task. If it is not loaded, the tap just
                // hides the button until the next flag update shows it again.
                if (interstitialAd.isLoaded()) {
                    hideAdButtons();
                    presenter.startBonusTask();
                    break;
                }
                return;
            case R.id.droid:
                presenter.showDroidBonusDialog();
                return;
            case R.id.fbbonus:
                fbBonusButton.setVisibility(View.GONE);
                if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                    // Any error while opening the browser or showing the Facebook ad reloads that
                    // ad and sends a tick to resync the buttons. The error is not passed on.
                    try {
                        hideAdButtons();
                        presenter.startBonusTask();
                        openBrowser();
                        fbInterstitial.show();
                        return;
                    } catch (Exception e) {
                        fbInterstitial.loadAd();
                        sendTick();
                        return;
                    }
                }
                return;
            case R.id.five:
                fiveButton.setVisibility(View.GONE);
                if (rewardedAd.isLoaded()) {
                    session.incrementRewardClicks();
                    hideAdButtons();
                    // The click count is kept in the session, so every third reward tap (3, 6, 9,
                    // ...) shows the video without opening the browser first.
                    if (session.getRewardClicks() % 3 != 0) {
                        openBrowser();
                    }
                    // The reward video is shown after the browser opens, so it appears on top of
                    // it.
                    rewardedAd.show();
                }
                return;
            case R.id.one:
                oneButton.setVisibility(View.GONE);
                if (interstitialAd.isLoaded()) {
                    hideAdButtons();
                    presenter.startClickTask();
                    break;
                }
                return;
            case R.id.onefb:
                fbOneButton.setVisibility(View.GONE);
                if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                    hideAdButtons();
                    presenter.startClickTask();
                    openBrowser();
                    fbInterstitial.show();
                }
                return;
            case R.id.selfdroid:
                presenter.enableReceiver();
                presenter.openPlayStore(getString(R.string.appurl));
                return;
            default:
                return;
        }
        // Opening the browser first puts the interstitial over the browser, not over this screen.
        openBrowser();
        interstitialAd.show();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Frees the load slot before reloading, so loadRewardedAd is not blocked by its own flag.
        this.rewardReady = true;
        if (remoteConfig.getBoolean("loadadinui")) {
            loadRewardedAd();
        }
        // Sends a tick before reporting, so a credited reward is followed by a second request from
        // reportRewardClick.
        sendTick();
        reportRewardClick();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A successful load resets the failure count, and the button appears only after the random
        // reward delay.
        rewardLoadCount = 0;
        scheduleRewardRetry();
    }

    /**
     * Runs when a reward item is given to the user
     *
     * @param rewardItem RewardItem object
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        consumeReward(rewardItem);
        adFlags.setRewardEarned(true);
    }

    /**
     * Runs when reward video fails to load.
     *
     * @param i Integer
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Counts toward rewardRetries in the same way interstitial failures count toward
        // adLoadRetry.
        rewardLoadCount++;
        this.rewardReady = true;
        if (rewardLoadCount < rewardRetries) {
            scheduleAdRetry();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onWithdrawSuccess(int earned, int bonus) {
        if (session.shouldAskRating()) {
            presenter.showRatingDialog();
        }
        earnedPoints = earned;
        totalEarned += earnedPoints;
        bonusPoints = bonus;
        viewPager.setCurrentItem(3);
        pagerAdapter.requestRefresh();
    }

    @Override
    public void onPointsConverted(int newRewardValue, int newRewardBonus, int newPoints, int newBonusPoints) {
        rewardValue = newRewardValue;
        rewardBonus = newRewardBonus;
        points = newPoints;
        pointsText.setText(resources.getString(R.string.point, points));
        bonusPoints = newBonusPoints;
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(2);
    }

    /**
     * Runs when an item in options menu is selected.
     *
     * @param item activity MenuItem object
     * @return Boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.tips:
                viewPager.setCurrentItem(5);
                return true;
            case R.id.support:
                presenter.showSupportDialog();
                return true;
            case R.id.info:
                if (slidingPanel != null) {
                    slidingPanel.setPanelState(PanelState.ANCHORED);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when user returns to activity
     */
    @Override
    public void onResume() {
        // Stops any countdown left from before leaving the screen; see resumeCountdown.
        resumeCountdown();
        presenter.disableReceiver();
        presenter.restartUsageTimer();
        // Shows the pending-point message at most once, because both flags are cleared right
        // after.
        consumePendingAction();

        try {
            // The reward SDK resume call is wrapped so that a failure there cannot block the rest
            // of onResume.
            rewardedAd.resume(this);
        } catch (Exception ignored) {

        }

        // currentTime is only updated when an ad close is reported, so this measures how long the
        // last ad stayed open, not the time away from the app.
        if (currentTime != null && adShownTime != null) {
            long diff = currentTime.getTime() - adShownTime.getTime();
            // The % 60 keeps only the minute part of the hour. 65 minutes gives 5 and sends no
            // tick, while 7 minutes gives 7 and does.
            long diffMinutes = diff / (60 * 1000) % 60;
            if (diffMinutes > 5) {
                sendTick();
            }
        }

        super.onResume();
    }

    /**
     * Runs when user leaves activity
     */
    @Override
    public void onPause() {
        rewardedAd.pause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void showSpinner() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Removes session
     */
    @Override
    public void logout() {
        // Logout clears the session and leaves the logged-in topic before opening Login and
        // closing this screen.
        session.clearSession();
        FirebaseMessaging.getInstance().unsubscribeFromTopic("flexicash_onlylogged");
        startActivity(new Intent(this, Login.class));
        finish();
    }

    @Override
    public void anchorPanel() {
        if (slidingPanel != null) {
            slidingPanel.setPanelState(PanelState.ANCHORED);
        }
    }

    @Override
    public void scheduleAdRetry() {
        // The loading indicator is hidden after 5 s in any case. A server tick is retried after
        // adCheckDelay, which is in milliseconds because it is passed straight to postDelayed.
        new Handler().postDelayed(MainActivity.this::hideLoading, 5000L);
        // Only one retry tick is pending at a time; clearRetryHandler frees the slot when it
        // fires.
        if (retryHandler == null) {
            retryHandler = new Handler();
            retryHandler.postDelayed(MainActivity.this::clearRetryHandler, adCheckDelay);
        }
    }

    /**
     * Builds the update dialog only while the activity is not finishing.
     */
    @Override
    public void showUpdateView() {
        // Shows the update dialog; onConfigUpdated and showUpdateFailed dismiss it.
        if (!isFinishing()) {
            @SuppressLint("InflateParams") View messageView = getLayoutInflater().inflate(R.layout.loadview, null);
            TextView textView = messageView.findViewById(R.id.loadingtext);
            textView.setText(R.string.updateappview);
            updateDialog = new AlertDialog.Builder(this)
                    .setView(messageView)
                    .show();
            updateDialog.setCancelable(false);
        }
    }

    /**
     * Returns lottie animation view.
     *
     * @return LottieAnimationView object
     */
    @Override
    public LottieAnimationView getAnimationView() {
        return findViewById(R.id.animation);
    }

    @Override
    public int getClickDuration() {
        return clickDuration;
    }

    @Override
    public void setRewardIds(String[] ids) {
        // A null or empty list keeps the reward ids loaded earlier.
        if (ids != null && ids.length > 0) {
            this.rewardIds = ids;
        }
    }

    /**
     * Returns Firebase remote config object.
     *
     * @return FirebaseRemoteConfig object
     */
    @Override
    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Returns activity object.
     *
     * @return activity
     */
    @Override
    public AppCompatActivity getActivity() {
        return MainActivity.this;
    }

    /**
     * Returns application context object.
     *
     * @return Context
     */
    @Override
    public Context getContext() {
        return this.getApplicationContext();
    }

    /**
     * Returns the presenter, or a new one if none exists yet.
     *
     * @return MainPresenter object
     */
    @Override
    public MainPresenter getMainListener() {
        // Falls back to a new presenter, which is returned but not stored in the static field.
        if (presenter != null) {
            return presenter;
        }
        return new MainPresenter(this, session);
    }

    @Override
    public AppPreferences getUserSession() {
        if (session != null) {
            return session;
        }
        // Creates the session lazily and keeps it for later calls.
        return session = new AppPreferences(this, this);
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Shows Dialog object.
     * Uses safety check to prevent exception.
     *
     * @param dialog AlertDialog object.
     */
    @Override
    public void showAlertDialog(AlertDialog dialog) {
        if (dialog != null && !this.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void dismissDialog(AlertDialog dialog) {
        if (dialog != null && !isFinishing()) {
            // Hidden and dismissed only while the activity is alive, so a dialog is never touched
            // on a finishing window.
            dialog.hide();
            dialog.dismiss();
        }
    }

    @Override
    public void showSlotRequestError(Object object, int pos) {
        // A new snackbar replaces the current one unless one is still on screen and pos is not 1.
        // In that case it is dropped, not queued.
        if (object instanceof Snackbar) {
            if (currentSnackbar != null && currentSnackbar.isShown() && pos != 1) {
                return;
            }
            currentSnackbar = (Snackbar) object;
            currentSnackbar.setAction("Connect", this::retrySlotRequest);
            currentSnackbar.show();
        }
    }


    @Override
    public void onPasswordChanged(String result) {
        presenter.showSuccessNotice(result);
        if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof ProfileFragment) {
            ((ProfileFragment) pagerAdapter.
                    getItem(viewPager.getCurrentItem())).hideResetPass();
        }
    }

    @Override
    public void showToast(CustomToast toast) {
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Updates user information on Dashboard
     *
     * @param something Object
     */
    @Override
    public void showUserInfo(Object something) {
        if (something != null) {
            UserInfo userInfo = (UserInfo) something;
            referralKey = userInfo.getReferralKey();
            session.setReferralKey(referralKey);
            points = userInfo.getPoints();
            pointsText.setText(resources.getString(R.string.point, points));
            bonusPoints = userInfo.getBonusPoints();
            userEmail = userInfo.getEmail();
            referralCount = userInfo.getReferralCount();
            totalEarned = userInfo.getTotalEarned();
            session.setUserEmail(userEmail);
            pagerAdapter.notifyDataSetChanged();
            showNextSnackbar();
        }

    }

    @Override
    public void openReferDialog() {
        showReferDialog();
        saveCurrentPage();
        closeDrawerAndPanel();
        restorePage = true;
    }

    /**
     * Chooses which ad buttons to show from the button flags.
     *
     * @param something Object
     */
    @Override
    public void showAdButtons(Object something) {
        // A null object changes no button, but the snackbar queue is still advanced.
        if (something != null) {
            buttonFlags = (RewardState) something;
            // Droid, bonus and one are mutually exclusive, in that order of precedence. The two
            // that are not chosen are always hidden.
            if (buttonFlags.isDroidEnabled()) {
                if (interstitialAd.isLoaded()) {
                    hideLoading();
                    // While a delayed refresh is pending, the button stays hidden and the existing
                    // delay is kept; the button appears when refreshButtonsDelayed runs.
                    if (interstitialHandler == null) {
                        droidButton.setVisibility(View.VISIBLE);
                    } else {
                        scheduleInterstitial();
                    }

                } else if (!interstitialAd.isLoading()) {
                    loadInterstitial();
                }
                bonusButton.setVisibility(View.GONE);
                oneButton.setVisibility(View.GONE);
            } else if (buttonFlags.isBonusEnabled()) {
                if (interstitialAd.isLoaded()) {
                    hideLoading();
                    if (interstitialHandler == null) {
                        bonusButton.setVisibility(View.VISIBLE);
                    } else {
                        scheduleInterstitial();
                    }
                } else if (!interstitialAd.isLoading()) {
                    loadInterstitial();
                }
                droidButton.setVisibility(View.GONE);
                oneButton.setVisibility(View.GONE);
            } else if (buttonFlags.isOneEnabled()) {
                if (interstitialAd.isLoaded()) {
                    hideLoading();
                    if (interstitialHandler == null) {
                        oneButton.setVisibility(View.VISIBLE);
                    } else {
                        scheduleInterstitial();
                    }
                } else if (!interstitialAd.isLoading()) {
                    loadInterstitial();
                }
                droidButton.setVisibility(View.GONE);
                bonusButton.setVisibility(View.GONE);
            } else {
                droidButton.setVisibility(View.GONE);
                oneButton.setVisibility(View.GONE);
                bonusButton.setVisibility(View.GONE);
            }
            // The Facebook buttons follow the same rule: the bonus button wins over the
            // single-click button.
            if (buttonFlags.isFbBonusEnabled()) {
                if (fbInterstitial.isAdLoaded()) {
                    hideLoading();
                    if (fbInterstitialHandler == null) {
                        fbBonusButton.setVisibility(View.VISIBLE);
                    } else {
                        scheduleFbInterstitial();
                    }
                } else {
                    showFbInterstitial();
                }
                fbOneButton.setVisibility(View.GONE);
            } else if (buttonFlags.isFbOneEnabled()) {
                if (fbInterstitial.isAdLoaded()) {
                    hideLoading();
                    if (fbInterstitialHandler == null) {
                        fbOneButton.setVisibility(View.VISIBLE);
                    } else {
                        scheduleFbInterstitial();
                    }
                } else {
                    showFbInterstitial();
                }
                fbBonusButton.setVisibility(View.GONE);
            } else {
                fbOneButton.setVisibility(View.GONE);
                fbBonusButton.setVisibility(View.GONE);
            }
            // The reward button is handled on its own and can appear next to either family of
            // buttons.
            if (buttonFlags.isRewardEnabled()) {
                if (rewardedAd.isLoaded()) {
                    hideLoading();
                    if (rewardHandler == null) {
                        fiveButton.setVisibility(View.VISIBLE);
                    } else {
                        scheduleRewardRetry();
                    }
                } else {
                    loadRewardedAd();
                }
            } else {
                fiveButton.setVisibility(View.GONE);
            }
            // The self button is only ever shown here, never hidden, so once shown it stays
            // visible.
            if (buttonFlags.isSelfDroidEnabled()) {
                selfButton.setVisibility(View.VISIBLE);
            }
        }

        showNextSnackbar();
    }

    /**
     * Shows or hides the Facebook ad buttons from the button flags.
     *
     * @param something RewardState object
     */
    public void updateButtonVisibility(RewardState something) {

        // Unlike showAdButtons, this ignores pending delay handlers. It is called when the delay has
        // run out.
        if (something.isFbBonusEnabled()) {
            if (fbInterstitial.isAdLoaded()) {
                hideLoading();
                fbBonusButton.setVisibility(View.VISIBLE);
            } else {
                showFbInterstitial();
            }
            fbOneButton.setVisibility(View.GONE);
        } else if (something.isFbOneEnabled()) {
            if (fbInterstitial.isAdLoaded()) {
                hideLoading();
                fbOneButton.setVisibility(View.VISIBLE);
            } else {
                showFbInterstitial();
            }
            fbBonusButton.setVisibility(View.GONE);
        } else {
            fbOneButton.setVisibility(View.GONE);
            fbBonusButton.setVisibility(View.GONE);
        }

    }

    /**
     * Same precedence as showAdButtons but without the handler checks, because it runs only from the
     * delay callback.
     */
    public void updateButtons(Object something) {
        buttonFlags = (RewardState) something;
        if (buttonFlags.isDroidEnabled()) {
            if (interstitialAd.isLoaded()) {
                hideLoading();
                droidButton.setVisibility(View.VISIBLE);
            } else if (!interstitialAd.isLoading()) {
                loadInterstitial();
            }
            bonusButton.setVisibility(View.GONE);
            oneButton.setVisibility(View.GONE);
        } else if (buttonFlags.isBonusEnabled()) {
            if (interstitialAd.isLoaded()) {
                hideLoading();
                bonusButton.setVisibility(View.VISIBLE);
            } else if (!interstitialAd.isLoading()) {
                loadInterstitial();
            }
            droidButton.setVisibility(View.GONE);
            oneButton.setVisibility(View.GONE);
        } else if (buttonFlags.isOneEnabled()) {
            if (interstitialAd.isLoaded()) {
                hideLoading();
                oneButton.setVisibility(View.VISIBLE);
            } else if (!interstitialAd.isLoading()) {
                loadInterstitial();
            }
            droidButton.setVisibility(View.GONE);
            bonusButton.setVisibility(View.GONE);
        } else {
            droidButton.setVisibility(View.GONE);
            oneButton.setVisibility(View.GONE);
            bonusButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNotice(Object result) {
        if (result != null) {
            if (result instanceof CustomToast) {
                ((CustomToast) result).show();
            } else if (result instanceof Snackbar) {
                ((Snackbar) result).show();
            }
        }
    }

    @Override
    public void showNoticeHidingKeyboard(Object result) {
        session.hideKeyboard();
        if (result instanceof CustomToast) {
            ((CustomToast) result).show();
        } else if (result instanceof Snackbar) {
            ((Snackbar) result).show();
        }
    }

    @Override
    public void showAvailableSlotsError(Object object, int Pos) {
        // While another snackbar is showing, this one is queued at priority 1. Only one priority-1
        // item is kept, and later ones are dropped.
        if (object instanceof Snackbar) {
            if (currentSnackbar != null && currentSnackbar.isShown() && Pos != 1) {
                ((Snackbar) object).setAction("Retry", view -> retryAvailableSlots(object, view));
                boolean hasProblem = false;
                if (!snackbarQueue.isEmpty()) {
                    for (DatedSnackbar item : snackbarQueue.toArray(new DatedSnackbar[]{})) {
                        if (item.priority == 1) {
                            hasProblem = true;
                        }
                    }
                }
                if (!hasProblem) {
                    DatedSnackbar datedSnackbar =
                            new DatedSnackbar(
                                    new Date(),
                                    ((Snackbar) object),
                                    1);
                    snackbarQueue.add(datedSnackbar);
                }
            } else {
                currentSnackbar = (Snackbar) object;
                currentSnackbar.setAction("Retry", this::retryAvailableSlots);
                currentSnackbar.show();
            }
        }
    }

    /**
     * Opens the tips page for tip actions, anchors the panel for "point"
     * and hands every other value to the presenter as a URL.
     */
    @Override
    public void openLink(String url) {
        // "morepoints" and "vpn" open the tips page, "point" anchors the panel, and any other
        // value is opened as a URL.
        switch (url) {
            case "morepoints":
            case "vpn":
                openTipsPage(url);
                break;
            case "point":
                openSlidingPanel();
                break;
            default:
                presenter.openUrl(url);
                break;
        }
    }

    @Override
    public void showDialogUnlessFinishing(Object result) {
        if (result instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) result;
            if (!this.isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void showActionError(Object result, int pos) {
        if (result instanceof Snackbar) {
            // While another snackbar is showing, this one is queued at priority 2, with no limit
            // on how many.
            if (currentSnackbar != null && currentSnackbar.isShown() && pos != 1) {
                ((Snackbar) result).setAction("Retry", view -> retryAction(result, view));
                DatedSnackbar datedSnackbar =
                        new DatedSnackbar(
                                new Date(),
                                ((Snackbar) result),
                                2);
                snackbarQueue.add(datedSnackbar);
            } else {
                currentSnackbar = (Snackbar) result;
                currentSnackbar.setAction("Retry", view -> retryAction(view));
                currentSnackbar.show();
            }
        }

    }

    @Override
    public void setPoints(int newPoints) {
        points = newPoints;
        pointsText.setText(resources.getString(R.string.point, points));
        pagerAdapter.notifyDataSetChanged();
        showNextSnackbar();
    }

    public void resumeSnackbarType(int type) {
        // The head of the queue is removed even if its priority does not match type. A mismatched
        // item is then lost without being shown.
        if (currentSnackbar != null && !currentSnackbar.isShown() && !snackbarQueue.isEmpty()) {
            DatedSnackbar datedSnackbar = snackbarQueue.remove();
            if (datedSnackbar.priority == type) {
                currentSnackbar = datedSnackbar.snackbar;
                currentSnackbar.show();
            }
        }
    }

    @Override
    public void showPasswordChangeError(Object result) {
        if (result instanceof Snackbar) {
            ((Snackbar) result).setAction("Convert", (view) -> retryPasswordChange(result, view));
            ((Snackbar) result).show();
        }
    }

    @Override
    public void showConvertResult(String amount) {
        presenter.showSuccessNotice(amount);
        pagerAdapter.requestReset();
        pagerAdapter.requestRefresh();
        pagerAdapter.requestUpdate();
        resumeSnackbarType(2);
    }

    public void openTipsPage(String type) {
        saveCurrentPage();
        closeDrawerAndPanel();
        viewPager.setCurrentItem(5);
        // Reads page 5's fragment. The tip is expanded one second later, after the page switch has
        // settled.
        TipsFragment tipsFragment = (TipsFragment) pagerAdapter.
                getItem(5);
        new Handler().postDelayed(() -> showTipPage(tipsFragment, type), 1000);
        // Set after the page change, because the page-change listener clears restorePage.
        restorePage = true;
    }

    @Override
    public void onConfigUpdated(FirebaseRemoteConfig config) {
        // The update toast only appears if the update dialog was built first.
        if (updateDialog != null) {
            updateDialog.hide();
            updateDialog.dismiss();
            CustomToast.makeText(this,
                    resources.getString(R.string.appupdated),
                    CustomToast.lastStyle,
                    1)
                    .show();
        }
        pagerAdapter.notifyDataSetChanged();
        applyRemoteConfig(config);
    }

    @Override
    public void showUpdateFailed(FirebaseRemoteConfig config) {
        if (updateDialog != null) {
            updateDialog.hide();
            updateDialog.dismiss();
            CustomToast.makeText(this,
                    resources.getString(R.string.appupdatefailed),
                    CustomToast.lastStyle,
                    3)
                    .show();
        }
    }

    @Override
    public void showDialogHidingKeyboard(Object something) {
        session.hideKeyboard();
        if (something instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) something;
            if (!this.isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void applyRemoteConfig(FirebaseRemoteConfig remoteConfig) {
        // Builds the update prompt, the panel state, the point limits and the tips list from the
        // config passed in, not from the field.
        ArrayList<String> headers = new ArrayList<>();
        if (remoteConfig.getBoolean("updateapp")) {
            presenter.showUpdateDialog(R.drawable.error,
                    remoteConfig.getString("updateapptitle"),
                    remoteConfig.getString("updateappcontent"),
                    remoteConfig.getString("updateappbtn"),
                    remoteConfig.getString("updateappbtnngtv"),
                    remoteConfig.getString("appurl"));
        }
        if (remoteConfig.getBoolean("panel")) {
            collapsePanel();
        } else {
            hidePanel();
        }
        HashMap<String, List<WithdrawalData>> collapseList = new HashMap<>();
        // Both limits fall back to the bundled string resources if either value is not a number.
        // The fallbacks are parsed without a guard.
        try {
            minPoint = Integer.parseInt(remoteConfig.getString("minpoint"));
            minBalance = Integer.parseInt(remoteConfig.getString("minbalance"));
        } catch (NumberFormatException e) {
            minPoint = Integer.parseInt(resources.getString(R.string.minpoint));
            minBalance = Integer.parseInt(resources.getString(R.string.minbalance));
        }
        try {
            tipTypes.clear();
            expandedFlags.clear();
            String eventString = remoteConfig.getString("tips_main");
            JSONArray eventArray =
                    new JSONArray(eventString);
            for (int i = 0; i < eventArray.length(); i++) {
                JSONObject event =
                        (JSONObject) eventArray.get(i);
                String title = event.optString("title");
                headers.add(title);
                List<WithdrawalData> items = new ArrayList<>();
                boolean action = event.optBoolean("action");
                String infoType = event.optString("tips_type");
                String actionType = null;
                String actionTitle = null;
                // tipTypes and expandedFlags are cleared above and get one entry per tip group, so
                // their indexes are group indexes.
                tipTypes.add(infoType);
                boolean expanded = event.optBoolean("expand");
                expandedFlags.add(expanded);
                if (action) {
                    actionType = event.optString("action_type");
                    actionTitle = event.optString("action_title");
                }

                JSONArray descriptionArray = event.optJSONArray("descriptions");

                // A tip without descriptions is a group with no children.
                for (int j = 0; descriptionArray != null && j < descriptionArray.length(); j++) {
                    JSONObject data = descriptionArray.getJSONObject(j);
                    boolean hasImage = data.optBoolean("image");

                    String description = data.optString("description");
                    // The first description of the first tip shows the click duration.
                    if (i == 0) {
                        if (j == 0) {
                            description = String.format(description, clickDuration);
                        }
                    }

                    WithdrawalData item = new WithdrawalData();
                    if (hasImage) {
                        String imgTxt = data.optString("imgtxt");
                        String imgUrl = data.optString("imageurl");
                        item.setAccountNumber(imgUrl);
                        item.setPhone(imgTxt);
                    } else {
                        item.setAccountNumber(null);
                        item.setPhone(null);
                    }
                    item.setVerified(action);
                    item.setActive(expanded);
                    item.setBranch(actionTitle);
                    item.setBankName(actionType);
                    item.setAccountName(description);
                    item.setNote(infoType);
                    items.add(item);
                }
                collapseList.put(title, items);
            }
            try {
                pagerAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tipsAdapter = new StringExpandableAdapter(this, headers, collapseList, this);
        tipsList.setAdapter(tipsAdapter);
        expandFirstTip();
    }

    @Override
    public void showPanelTip(String type) {
        if (slidingPanel != null) {
            slidingPanel.setPanelState(PanelState.ANCHORED);
        }
        // Expands the first tip whose type contains the given text; a substring is enough to
        // match.
        for (int i = 0; i < tipTypes.size(); i++) {
            if (tipTypes.get(i).contains(type)) {
                tipsList.expandGroup(i);
                tipsList.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void showSuccessNotice(String message) {
        presenter.showSuccessNotice(message);
    }

    @Override
    public void openConvertPage() {
        saveCurrentPage();
        closeDrawerAndPanel();
        viewPager.setCurrentItem(2);
        restorePage = true;
    }

    @Override
    public void openHomePage() {
        saveCurrentPage();
        closeDrawerAndPanel();
        viewPager.setCurrentItem(0);
        restorePage = true;
    }

    @Override
    public void openWithdrawPage() {
        saveCurrentPage();
        closeDrawerAndPanel();
        viewPager.setCurrentItem(3);
        restorePage = true;
    }

    @Override
    public void openSlidingPanel() {
        slidingPanel.setPanelState(PanelState.ANCHORED);
    }

    @Override
    public void joinGroup() {
        presenter.openUrl(remoteConfig.getString("group"));
    }

    @Override
    public void showConvertError(Object result) {
        if (result instanceof Snackbar) {
            ((Snackbar) result).setAction("Convert", (view) -> retryConvert(result, view));
            ((Snackbar) result).show();
        }
    }

    @Override
    public void setPendingTip(String info) {
        pendingTip = info;
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void openUrl(String url) {
        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public void showWithdrawError(Object result) {
        if (result instanceof Snackbar) {
            ((Snackbar) result).setAction("Convert", (view) -> retryWithdraw(result, view));
            ((Snackbar) result).show();
        }
    }

    @Override
    public void setInterstitialId(String id) {
        if (id != null) {
            // A null or empty id keeps the current interstitial id. The new id only affects ads
            // built afterwards.
            if (!id.isEmpty()) {
                interstitialId = id;
            }
        }
    }

    @Override
    public void checkInstalledApps(Object result) {
        ArrayList<String> appDetails = (ArrayList<String>) result;
        Map<String, String> appResults = new HashMap<>();
        for (int i = 0; i < appDetails.size(); i++) {
            appResults.put(appDetails.get(i),
                    presenter.isPackageInstalled(appDetails.get(i)));
        }
    }
}
