/*
 * Presenter for the main screen. It sets up Firebase Remote Config defaults from string resources
 * and bundled JSON assets, fetches and activates config, and passes the values to the view. It
 * also sends slot, action, convert, withdraw and password requests through request classes that
 * report back via ResultView callbacks, and turns the JSON replies into view calls, dialogs and
 * notices. Every dialog builder overwrites the shared dialog field, so dismissCurrentDialog and
 * the loading-dialog callbacks act on whichever dialog was assigned last. The pending and last
 * fields keep the arguments of the latest request so the retry methods can resend it. A
 * Handler-driven Runnable counts down how long an installed app must stay running.
 */
package com.selletec.flexicash.ViewModel.mainactivity.presenter;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.mainactivity.adflags.RewardState;
import com.selletec.flexicash.ViewModel.mainactivity.contract.DisplayContract;
import com.selletec.flexicash.ViewModel.mainactivity.model.UserInfo;
import com.selletec.flexicash.ViewModel.requests.FormRequest;
import com.selletec.flexicash.ViewModel.mainactivity.reciever.AppInstalledReciver;
import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.CustomToast;
import com.selletec.flexicash.helper.DialogHelper;
import com.selletec.flexicash.helper.Keys;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view contract, preferences and remote config for its whole life. The constructor must
 * finish before any other method runs, because nearly every method reads resources, remoteConfig,
 * prefs or handler, which are set there.
 */
public class MainPresenter {

    /**
     * Source and sink of persisted state: update flags, the auth token, offer and notice texts and
     * actions, the rate flag, and the watched app id and usage-done flag.
     */
    private AppPreferences prefs;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Last hash passed to requestSlots, reused by retrySlotRequest.
     */
    private String lastHash;
    /**
     * Slot type and position of the latest requestSlotAction call, reused by retryAction.
     */
    private String lastAction;
    private int lastSlot;
    /**
     * Stored by requestAvailableSlots before its busy check, so retryAvailableSlots resends the
     * latest arguments even if that call was skipped.
     */
    private String pendingSlotType;
    private int pendingSlotId;
    /**
     * Form target and parameters of the latest convertPoints call, reused by retryConvert. Both
     * are null until convertPoints has run once.
     */
    private String pendingConvertKey;
    private Map<String, String> pendingConvertParams;
    /**
     * Form target and parameters of the latest withdrawPoints call, reused by retryWithdraw.
     */
    private String pendingWithdrawKey;
    private Map<String, String> pendingWithdrawParams;
    /**
     * Form target and parameters of the latest changePassword call, reused by retryPasswordChange.
     */
    private String pendingPassword;
    private Map<String, String> passwordParams;

    /**
     * Cap on automatic resends after onServerError, shared by the slot, available-slot and action
     * requests. Each request kind has its own counter below.
     */
    private int maxRetries = 2;
    /**
     * Counts the resends of requestSlots after server errors. It is reset on success or when the
     * cap is reached.
     */
    private int loginRetries = 0;
    private int actionRetries = 0;
    private int slotRetries = 0;



    /**
     * Public so collaborators can reach the view. Inside the anonymous ResultView classes, the
     * bare name view resolves to this field, except inside lambdas whose parameter is also called
     * view.
     */
    public DisplayContract.DisplayView view;
    /**
     * Most recently built dialog. Each show method, createLoadingDialog and the action-result
     * branches overwrite it, so only the latest one can be reached through this field.
     */
    private AlertDialog dialog;
    private LottieAnimationView animationView;
    /**
     * Busy flag for requestAvailableSlots. It is set before the request starts and cleared in that
     * request's setLoading callback.
     */
    private boolean isRequesting = false;
    /**
     * Second gate checked by requestAvailableSlots. In this class it is only set, to true, when a
     * requestSlotAction request calls setLoading.
     */
    public boolean requestAllowed = true;

    int count = 0;
    /**
     * Component of the app-install receiver, switched on and off by enableReceiver and
     * disableReceiver.
     */
    ComponentName appReceiver;
    private Resources resources;
    /**
     * Milliseconds between usage-timer ticks: 1000 while the watched app runs, 3000 while it does
     * not.
     */
    private int tickDelay = 1000;
    /**
     * Remaining ticks of the usage countdown. A value of -1 means the timer has finished or been
     * stopped, and no further tick is posted.
     */
    private int   appUsageWait;
    /**
     * Created on the constructing thread, so usage-timer ticks run on that thread's looper.
     */
    private Handler handler;
    /**
     * Latest notice from showMessageToast, showInfoNotice or showSuccessNotice. cancelMessage
     * cancels it.
     */
    private  CustomToast currentNotice;

    /**
     * Order matters here. resources must be set before getRemoteConfig, because loadRemoteDefaults
     * reads string resources and assets. prefs must be set before fetchConfig decides on the cache
     * duration.
     */
    public MainPresenter(DisplayContract.DisplayView view, AppPreferences appPreferences) {
        this.view     = view;
        // Lets support-library widgets load vector drawables from resources, which the dialog
        // icons may rely on.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        resources = view.getHostActivity().getResources();
        dialog = createLoadingDialog("Loading..please wait...");
        prefs = appPreferences;
        // The first call creates the singleton and registers defaults, so the getString calls
        // below always resolve to a value.
        remoteConfig  = getRemoteConfig();
        // Read before any fetch completes, so this is either the default or a previously activated
        // value. onConfigFetched assigns AppConstants.appName again after a successful fetch.
        String appName = remoteConfig.getString("hosturl");
        AppConstants.appName = appName;
        // A pending force update fetches with a zero cache age and shows the update view right
        // away. A plain update flag only fetches fresh, and otherwise cached values younger than
        // AppConstants.cacheDuration are reused.
        boolean forceUpdateUi = prefs.isForceUpdateUi();
        if (forceUpdateUi){
            long delay = 0;
            fetchConfig(delay);
            view.showUpdateView();
        } else {
            boolean updateUi = prefs.isUpdateUi();
            if (updateUi){
                long delay = 0;
                fetchConfig(delay);
            } else {
                long delay = AppConstants.cacheDuration;
                fetchConfig(delay);
            }
        }
        animationView = view.getAnimationView();
        handler         = new Handler();
        // parseInt throws NumberFormatException if either config string is not an integer. The
        // defaults 60 and 120 are stored as numbers and read back as "60" and "120".
        int min = Integer.parseInt(remoteConfig.getString("minappusagewait"));
        int max = Integer.parseInt(remoteConfig.getString("maxappusagewait"));
        // The initial wait is drawn here, and startUsageTimer draws a new one each time the
        // countdown starts.
        this.appUsageWait = AppConstants.randomInt(min,max);
        // Built against the base context so the receiver's enabled state can be changed later
        // through PackageManager.
        appReceiver = new ComponentName(view.getBaseContext(), AppInstalledReciver.class);
    }
    /**
     * Registers the fallback for every config key this app reads. Firebase returns these values
     * until a fetch has been activated and for any key the server does not define. Values come
     * from string resources, Keys getters, literals, or asset JSON text read by readAssetJson.
     */
    public void loadRemoteDefaults(FirebaseRemoteConfig remoteConfig) {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("updateapp", false);
        defaults.put("loadadinui", true);
        defaults.put("hosturl", Keys.getHost());
        defaults.put("updateapptitle", resources.getString(R.string.updateapptitle));
        defaults.put("updateappcontent", resources.getString(R.string.updateappcontent));
        defaults.put("updateappbtn", resources.getString(R.string.updateappbtn));
        defaults.put("updateappbtnngtv", resources.getString(R.string.updateappbtnngtv));
        defaults.put("appurl", resources.getString(R.string.appurl));
        // JSON-valued keys are stored as the raw asset text. readAssetJson returns null when the
        // asset cannot be read.
        String tipsMainJson = readAssetJson("tips_main");
        defaults.put("tips_main", tipsMainJson);
        defaults.put("minpoint", resources.getString(R.string.minpoint));
        defaults.put("minbalance", resources.getString(R.string.minbalance));
        defaults.put("paydate", resources.getString(R.string.paydate));
        defaults.put("paydateinfo", resources.getString(R.string.paydateinfo));
        defaults.put("wrongactivity", resources.getString(R.string.wrongactivity));
        defaults.put("wrongactivitdetails", resources.getString(R.string.wrongactivitdetails));
        defaults.put("invalidactivity", resources.getString(R.string.invalidactivity));
        defaults.put("invalidactivitydetails", resources.getString(R.string.invalidactivitydetails));
        defaults.put("home", resources.getString(R.string.noticeregistered));
        String convertJson = readAssetJson("convert");
        defaults.put("convert", convertJson);
        defaults.put("profile", resources.getString(R.string.payment_issue_point));
        String tipsJson = readAssetJson("tips");
        defaults.put("tips", tipsJson);
        String withdrawJson = readAssetJson("withdraw");
        defaults.put("withdraw", withdrawJson);
        String paymentJson = readAssetJson("payment");
        defaults.put("payment", paymentJson);
        defaults.put("panel", true);
        defaults.put("bonus", true);
        defaults.put("bonusmsg", resources.getString(R.string.bonusmsg));
        defaults.put("nobonus", true);
        defaults.put("nobonusmsg", resources.getString(R.string.ketedinmsg));
        defaults.put("refertips", resources.getString(R.string.refertips));
        defaults.put("refermsg", resources.getString(R.string.refermsg));
        defaults.put("ratingtitle", resources.getString(R.string.ratingtitle));
        defaults.put("ratingcontent", resources.getString(R.string.ratingcontent));
        defaults.put("supportmail", resources.getString(R.string.supportmail));
        defaults.put("supporttitle", resources.getString(R.string.supporttitle));
        defaults.put("supportcontent", resources.getString(R.string.supportcontent));
        defaults.put("group", resources.getString(R.string.group));
        defaults.put("loginerror", resources.getString(R.string.loginerror));
        defaults.put("logout", resources.getString(R.string.logout));
        defaults.put("servererror", resources.getString(R.string.servererror));
        defaults.put("errorcode", resources.getString(R.string.errorcode));
        defaults.put("appid", Keys.getAppId());
        defaults.put("reward", Keys.getRewardConfig());
        defaults.put("interstitial", Keys.getInterstitialAd());
        defaults.put("bannerad", Keys.getBanner());
        defaults.put("home_banner", Keys.getHomeBanner());
        defaults.put("notification_banner", Keys.getNotificationBanner());
        defaults.put("convert_banner", Keys.getConvertBanner());
        defaults.put("paid_banner", Keys.getPaidBanner());
        defaults.put("pending_banner", Keys.getPendingBanner());
        defaults.put("fbad", Keys.getFbAd());
        // Numeric defaults such as these durations and counts are not read in this class. Callers
        // reading them through getString get their decimal text.
        defaults.put("clkduration", 60);
        defaults.put("minclkduration", 45);
        defaults.put("maxclkduration", 75);
        defaults.put("fbbanner", Keys.getFbBanner());
        defaults.put("showfbbanner", true);
        defaults.put("show_home_banner", true);
        defaults.put("show_convert_banner", true);
        defaults.put("show_notification_banner", true);
        defaults.put("show_pending_banner", true);
        defaults.put("show_paid_banner", true);

        defaults.put("adloadretry", 1);
        defaults.put("rewardretry", 1);
        defaults.put("interstitialmintime", 5);
        defaults.put("interstitialmaxtime", 15);
        defaults.put("fbinterstitialmintime", 30);
        defaults.put("fbinterstitialmaxtime", 60);
        defaults.put("rewardmintime", 10);
        defaults.put("rewardmaxtime", 20);
        // Default delay of 30000, read elsewhere. The key name suggests milliseconds.
        defaults.put("adcheckdelay", 30000);

        defaults.put("showgbanner", true);
        defaults.put("waitmsg", resources.getString(R.string.waitmsg));
        defaults.put("waitover", resources.getString(R.string.waitover));
        defaults.put("mainnotice", "");
        defaults.put("quizad", true);
        defaults.put("quizinvalidad", true);
        defaults.put("quizgad", false);
        defaults.put("quizgadinvalid", true);
        defaults.put("interstitialquiz", Keys.getInterstitialQuiz());
        defaults.put("interstitialquizfb", Keys.getInterstitialQuizFb());
        defaults.put("quizcountdown", 10);
        defaults.put("quizinvalidadcount", 3);
        // Bounds of the usage-wait draw in the constructor and in startUsageTimer. Both are parsed
        // with Integer.parseInt, so any override must stay an integer string.
        defaults.put("minappusagewait", 60);
        defaults.put("maxappusagewait", 120);
        defaults.put("droidbonustitle", resources.getString(R.string.droidbonustitle));
        defaults.put("droidbonusdetails", resources.getString(R.string.droibonusdetails));
        defaults.put("droidbonusbtn", resources.getString(R.string.droidbonusbtn));
        // setDefaults replaces the whole default set, so a key left out here has no fallback.
        remoteConfig.setDefaults(defaults);
    }
    /**
     * Frame listener for the celebration stage that playAnimation chains after the gift animation.
     * On the final frame it hides the view, clears the offer-done flag and opens the gift dialog.
     */
    private void onLottieProgress(int repeat, ValueAnimator valueAnimator) {
        animationView.setProgress((Float) valueAnimator.getAnimatedValue());
        // ValueAnimator's last update delivers exactly the end value 1.0f, so this exact float
        // comparison matches once per run.
        if ((float) valueAnimator.getAnimatedValue() == 1f) {
            animationView.setVisibility(View.GONE);
            valueAnimator.setRepeatCount(repeat);
            prefs.setOfferDone(false);
            showGiftDialog();
        }
    }
    /**
     * Neutral-button handler of the support dialog.
     */
    private static void dismissSupportDialog(DialogInterface dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Negative button of the non-cancelable update dialog. It finishes the host activity, so the
     * update dialog offers only the store button or leaving.
     */
    private void closeApp(View view) {
        this.view.getHostActivity().finish();
    }
    /**
     * Positive button of the update dialog. The dialog stays open because the listener is set
     * directly on the button.
     */
    private void openStoreFromDialog(String playStoreAppUrl, View view) {
        openPlayStore(playStoreAppUrl);
    }

    /**
     * Called with every notice before it is shown. Its body is empty, so it has no effect.
     */
    private void onNoticeShown(CustomToast customToast) {
    }

    /**
     * Complete listener of the fetch. On success the fetched values become active, both update
     * flags are cleared so the next start uses the cached fetch, and the view and ad ids get the
     * new values.
     */
    private void onConfigFetched(Task<Void> task) {
        if (task.isSuccessful()) {
            // Until activateFetched runs, getString keeps returning the earlier active values or
            // the defaults.
            remoteConfig.activateFetched();
            prefs.setUpdateUi(false);
            prefs.setForceUpdateUi(false);
            view.onConfigUpdated(remoteConfig);
            applyRemoteRewards(remoteConfig);
            String appName = remoteConfig.getString("hosturl");
            AppConstants.appName = appName;
        } else {
            // On failure the flags are written back with the values they already hold, and the
            // view gets the currently active or default values.
            boolean updateUi = prefs.isUpdateUi();
            if (updateUi) {
                prefs.setUpdateUi(true);
            }
            boolean forceUpdateUi = prefs.isForceUpdateUi();
            if (forceUpdateUi) {
                prefs.setForceUpdateUi(true);
            }
            // addOnCompleteListener also fires for failed tasks, so a failed fetch reaches both
            // this branch and onConfigFailed.
            applyRemoteRewards(remoteConfig);
            view.applyRemoteConfig(remoteConfig);
        }
    }

    /**
     * Failure listener. It shows the update-failed view only while a force update is pending and
     * clears that flag so the failure view does not appear again on the next start.
     */
    private void onConfigFailed(Exception e) {
        boolean forceUpdateUi = prefs.isForceUpdateUi();
        if (forceUpdateUi) {
            view.showUpdateFailed(remoteConfig);
            prefs.setForceUpdateUi(false);
        }
        // Registered without an activity, so unlike the complete listener it is not removed when
        // the host activity stops.
        view.applyRemoteConfig(remoteConfig);
    }
    /**
     * Listeners are set on show because the buttons only exist once the dialog is shown.
     * Setting them this way also keeps the dialog from auto-dismissing on a click.
     */
    private void setupUpdateDialog(String playStoreAppUrl, DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> openStoreFromDialog(playStoreAppUrl, view));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener((View view) -> closeApp(view));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }
    /**
     * The positive button calls view.anchorPanel and then dismisses. The negative button only
     * dismisses. The neutral button is hidden.
     */
    private void setupDroidBonusDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> resetAndDismiss(dialogInterface, view));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener((View view) -> dismissDroidBonusDialog(dialogInterface, view));

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }
    private void logout(View view) {
        this.view.logout();
    }
    private static void dismissDialog(DialogInterface dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Three actions: send a support email, open the group URL from config, or close. Each action
     * dismisses the dialog itself.
     */
    private void setupSupportDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> sendSupportEmail(dialogInterface, view));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener((View view) -> joinGroup(dialogInterface, view));

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener((View view) -> dismissSupportDialog(dialogInterface, view));
    }

    /**
     * Only the positive button stays visible. It acts on the notice action stored in prefs through
     * handleReferOrUrl.
     */
    private void setupBellDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> handleReferOrUrl(dialogInterface, view));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }








    /**
     * Used on auth failure of the slot and action requests. It is non-cancelable and its single
     * button calls view.logout, so the user cannot return to the screen.
     */
    public void showLogoutDialog() {
        String error = remoteConfig.getString("loginerror");
        String logout = remoteConfig.getString("logout");
        String action = resources.getString(R.string.logoutbtn);
        String none = null;
        AlertDialog.Builder builder = DialogHelper.createDialog(view.getHostActivity(), R.drawable.error, error, logout, action, none, none, none);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setOnShowListener(this::setupLogoutDialog);
        // Uses the variant that hands the dialog to view.showDialogHidingKeyboard.
        showDialogIfActiveChecked(dialog);
    }

    /**
     * The Bengali labels are fixed in code, while the title and body come from config. Positive
     * opens the store page, negative closes, and neutral clears the rate flag.
     */
    public void showRatingDialog() {
        String title = remoteConfig.getString("ratingtitle");
        String msg = remoteConfig.getString("ratingcontent");
        String act1 = "\u09b0\u09c7\u099f\u09bf\u0982 \u09a6\u09bf\u09a8";
        String act2 = "Cancel";
        String act3 = "\u09b0\u09c7\u099f\u09bf\u0982 \u09a6\u09bf\u09df\u09c7\u099b\u09bf";
        // An empty fourth argument, where most other dialogs pass null.
        String act4 = "";
        dialog = DialogHelper.createDialog(view.getHostActivity(), R.drawable.info_blue, title, msg, act1, act2, act3, act4).create();
        dialog.setOnShowListener(this::setupRatingDialog);
        showDialogIfActive(dialog);
    }

    /**
     * Button labels are fixed English text. The listeners are set in setupSupportDialog.
     */
    public void showSupportDialog() {
        String title = remoteConfig.getString("supporttitle");
        String msg = remoteConfig.getString("supportcontent");
        dialog = DialogHelper.createDialog(view.getHostActivity(), R.drawable.help_blue,
               title, msg,
                "Send Email", "Post On Group", "Cancel", "").create();
        dialog.setOnShowListener(this::setupSupportDialog);
        showDialogIfActive(dialog);
    }

    /**
     * Builds a mailto SENDTO intent so only mail apps answer it. The subject carries
     * MainActivity.referralKey so replies can be matched to a user.
     */
    public void sendSupportEmailIntent() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",remoteConfig.getString("supportmail"), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support - " + MainActivity.referralKey);
        view.getHostActivity().startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * The intent is started before the dismiss, so the dialog closes even though the chooser is
     * now in front.
     */
    private void sendSupportEmail(DialogInterface dialogInterface, View view) {
        sendSupportEmailIntent();
        dialogInterface.dismiss();
    }

    private void joinGroup(DialogInterface dialogInterface, View view) {
        openUrl(remoteConfig.getString("group"));
        dialogInterface.dismiss();
    }

    /**
     * Shared by the droid-bonus dialog's positive button. It calls view.anchorPanel before
     * closing.
     */
    private void resetAndDismiss(DialogInterface dialogInterface, View view) {
        this.view.anchorPanel();
        dialogInterface.dismiss();
    }

    private static void dismissDroidBonusDialog(DialogInterface dialogInterface, View view) {
        dialogInterface.dismiss();

    }

    /**
     * Acts on the stored notice action. The exact string "refer" opens the refer dialog. Any other
     * value is opened only if URLUtil.isValidUrl accepts it. For example, "abc" fails that check
     * and the dialog just closes. Every path dismisses the dialog.
     */
    private void handleReferOrUrl(DialogInterface dialogInterface, View view) {
        String prefsNoticeAction = prefs.getNoticeAction();
        String action = "refer";
        boolean noAction = prefsNoticeAction.equals(action);
        if (noAction) {
            this.view.openReferDialog();
        } else {
            String prefsNoticeAction1 = prefs.getNoticeAction();
            // prefs.getNoticeAction is read again at each step. Nothing here changes it between
            // reads, so all three reads return the same value.
            boolean validurl = URLUtil.isValidUrl(prefsNoticeAction1);
            if (!validurl) {
                dialogInterface.dismiss();
                return;
            }
            String url = prefs.getNoticeAction();
            openUrl(url);
        }
        dialogInterface.dismiss();
    }

    /**
     * Same decision as handleReferOrUrl, but it reads the offer action and opens the URL through
     * view.openUrl instead of this class's openUrl.
     */
    private void openPlayStoreOrRefer(DialogInterface dialogInterface, View view) {
        String prefsOfferAction = prefs.getOfferAction();
        String act = "refer";
        boolean noAction = prefsOfferAction.equals(act);
        if (noAction) {
            this.view.openReferDialog();
        } else {
            String prefsOfferAction1 = prefs.getOfferAction();
            boolean validurl = URLUtil.isValidUrl(prefsOfferAction1);
            if (!validurl) {
                dialogInterface.dismiss();
                return;
            }
            String offeraction = prefs.getOfferAction();
            this.view.openUrl(offeraction);
        }
        dialogInterface.dismiss();
    }

    /**
     * The gift dialog keeps only the positive button, which routes to openPlayStoreOrRefer.
     */
    private void setupGiftDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> openPlayStoreOrRefer(dialogInterface, view));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }

    /**
     * The single visible button logs out. With the dialog non-cancelable, there is no other way to
     * close it.
     */
    private void setupLogoutDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> logout(view));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }

    /**
     * Called with non-empty server-error bodies from the form requests. The body must be a JSON
     * object whose values are arrays of message strings. Each message gets its own snackbar, and
     * the keys are used only to reach the arrays. For example, {"a":["x","y"]} shows x and then y.
     */
    private void processAppList(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            // An empty object has no names, so it shows no snackbar.
            for (int k = 0; k < jsonObject.length(); k++) {
                // names() returns null for an empty object, but the loop bound is 0 then, so it is
                // never called.
                String title = jsonObject.names().getString(k);
                JSONArray jsonArray = jsonObject.getJSONArray(title);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String msgLoose = jsonArray.getString(i);
                    showSnackbar(msgLoose);
                }
            }
        }catch (JSONException e){
            // A body that is not such a JSON object shows the spinner instead of any message.
            view.showSpinner();
        }
    }

    /**
     * Reads assets/<fileKey>.json, for example "tips" gives tips.json, into one buffer sized by
     * available() and decodes it as UTF-8. On IOException it logs and returns null.
     */
    private String readAssetJson(String fileKey) {
        String file = fileKey+".json";
        String json = null;
        try {
            InputStream is = view.getHostActivity().getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }private void setupRatingDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> openAppUrl(dialogInterface, view));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener((View view) -> dismissRatingDialog(dialogInterface, view));

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener((View view) -> disableBonusPrompt(dialogInterface, view));
    }

    /**
     * Negative button of the rating dialog. It leaves the rate flag unchanged.
     */
    private static void dismissRatingDialog(DialogInterface dialogInterface, View view) {
        dialogInterface.dismiss();
    }

    /**
     * Info dialog: only the positive button stays, and it acts on the stored offer action.
     */
    private void setupInfoDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> openUrlOrRefer(dialogInterface, view));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }



    /**
     * The rate flag is cleared before the store opens, so the prompt is not shown again even if
     * the store cannot be opened.
     */
    private void openAppUrl(DialogInterface dialogInterface, View view) {
        prefs.setRateApp(false);
        String appurl = remoteConfig.getString("appurl");
        openPlayStore(appurl);
        dialogInterface.dismiss();
    }

    /**
     * Same as openPlayStoreOrRefer, but it opens valid URLs through this class's openUrl.
     */
    private void openUrlOrRefer(DialogInterface dialogInterface, View view) {
        String offerAction = prefs.getOfferAction();
        String act = "refer";
        boolean noAction = offerAction.equals(act);
        if (noAction) {
            this.view.openReferDialog();
        } else {
            String offerAction1 = prefs.getOfferAction();
            boolean validurl = URLUtil.isValidUrl(offerAction1);
            if (!validurl) {
                dialogInterface.dismiss();
                return;
            }
            String url = prefs.getOfferAction();
            openUrl(url);
        }

        dialogInterface.dismiss();
    }
    /**
     * Neutral button of the rating dialog. It clears the rate flag without opening the store.
     */
    private void disableBonusPrompt(DialogInterface dialogInterface, View view) {
        prefs.setRateApp(false);

        dialogInterface.dismiss();
    }

    /**
     * Vibrates for 500 ms. API 26 and up uses a one-shot VibrationEffect at default amplitude, and
     * older releases use the duration-only call.
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) view.getHostActivity().getSystemService(Context.VIBRATOR_SERVICE);
        assert vibrator != null;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            vibrator.vibrate(500);
    }

    /**
     * Non-cancelable, so the user leaves only through the store button or the close-app button set
     * in setupUpdateDialog. Used when the server answers a slot request with not-acceptable.
     */
    public void showUpdateDialog(int drawable, String title, String details, String ok, String cancel, String playStoreAppUrl) {
        String act4 = null;
        AlertDialog.Builder builder = DialogHelper.createDialog(view.getHostActivity(), drawable, title, details, ok, cancel, act4, playStoreAppUrl);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> setupUpdateDialog(playStoreAppUrl, dialogInterface));
        showDialogIfActiveChecked(dialog);
    }

    /**
     * duration is the cache age in seconds that Firebase accepts before it goes to the server; 0
     * always fetches. The complete listener is tied to the host activity and is dropped when that
     * activity stops.
     */
    public void fetchConfig(long duration) {
        remoteConfig.fetch(duration).addOnCompleteListener(view.getHostActivity(), (Task<Void> task) -> onConfigFetched(task)).addOnFailureListener((Exception e) -> onConfigFailed(e));
    }
    /**
     * Maps a slots object onto a RewardState and shows the matching ad buttons. "google" and "fb"
     * must both be arrays, since optJSONArray yields null for a missing key. Unknown slot names
     * are ignored.
     */
    public void processSlots(Object payload) {
        JSONObject jobj = (JSONObject) payload;
        RewardState adTypes = new RewardState(false,false,false,false,false,false);
        JSONArray googleSlots  = jobj.optJSONArray("google");
        JSONArray fbSlots      = jobj.optJSONArray("fb");
        String appurl    = jobj.optString("appurl", "");
        String appid     = jobj.optString("appid", "");
        // Example: google [], fb [] and appurl "" schedule an ad retry and show no buttons. With
        // google ["bonus","video"], the gBonus and videoBonus flags are set before showAdButtons.
        boolean noAd         = googleSlots.length() == 0 && fbSlots.length() == 0 && appurl.isEmpty();
        boolean hasBonusApp  = !appurl.isEmpty();
        if (noAd) {
            view.scheduleAdRetry();
            return;
        }
        // A bonus app is signalled by a non-empty appurl. Its URL and id are stored in the state's
        // bonus and impression labels.
        if (hasBonusApp) {
            adTypes.setShown(true);
            adTypes.setBonusLabel(appurl);
            adTypes.setImpressionLabel(appid);
        }
        for (int i = 0; i < googleSlots.length(); i++) {
            String key = googleSlots.optString(i);
            switch (key) {
                case "bonus":
                    adTypes.setGBonus(true);
                    break;
                case "video":
                    adTypes.setVideoBonus(true);
                    break;
                case "impression":
                    adTypes.setGImpression(true);
                    break;
                // The "googleapp" name sets the FbVideo flag.
                case "googleapp":
                    adTypes.setFbVideo(true);
                    break;
            }
        }
        // The fb list knows only "bonus" and "impression".
        for (int i = 0; i < fbSlots.length(); i++) {
            String key = fbSlots.optString(i);
            switch (key) {
                case "bonus":
                    adTypes.setFbBonus(true);
                    break;
                case "impression":
                    adTypes.setFbImpression(true);
                    break;
            }
        }
        view.showAdButtons(adTypes);
    }

    /**
     * Sends the slot report for hash and dispatches the reply through the callbacks below. The
     * hash is stored first so retrySlotRequest can resend it.
     */
    public void requestSlots(String hash) {
        this.lastHash = hash;
        new com.selletec.flexicash.ViewModel.requests.ReportRequest(view.getBaseContext(), new com.selletec.flexicash.ViewModel.contracts.ResultView() {
            @Override
            public void setLoading(boolean state) {
            }

            @Override
            public void onNoConnection() {
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), resources.getString(R.string.connectfailed));
                int last = 1;
                // The second argument of showSlotRequestError tells the cases apart: 0 error, 1 no
                // connection or rejected token, 2 server errors after the retries, 3 timeout.
                view.showSlotRequestError(snackbar, last);
            }

            @Override
            public void onError(String error) {
                String string = resources.getString(R.string.connectfailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), string);
                int last = 0;
                view.showSlotRequestError(snackbar, last);
            }

            // An auth failure shows the non-cancelable logout dialog instead of a snackbar.
            @Override
            public void onAuthFailure() {
                showLogoutDialog();
            }

            @Override
            public void onServerError(String payload) {
                // loginRetries is reset in onSuccess and when the retries run out. With maxRetries
                // at 2, each failing call can trigger up to two automatic resends before the
                // snackbar appears.
                if (loginRetries < maxRetries) {
                    loginRetries++;
                    requestSlots(hash);
                } else {
                    loginRetries = 0;
                    String string = resources.getString(R.string.connectfailed);
                    Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), string);
                    int last = 2;
                    view.showSlotRequestError(snackbar, last);
                }
            }

            @Override
            public void onTimeout() {
                String string = resources.getString(R.string.connectfailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), string);
                int last = 3;
                view.showSlotRequestError(snackbar, last);
            }

            @Override
            public void onNotAcceptable() {
                String title = remoteConfig.getString("updateapptitle");
                String msg = remoteConfig.getString("updateappcontent");
                String btn1 = remoteConfig.getString("updateappbtn");
                String btn2 = remoteConfig.getString("updateappbtnngtv");
                String url = remoteConfig.getString("appurl");
                showUpdateDialog(R.drawable.error, title, msg, btn1, btn2, url);
            }

            @Override
            public void onSuccess(Object payload) {
                // Resets the shared retry count so the next server error starts again from zero.
                loginRetries = 0;
                JSONObject jobj = (JSONObject) payload;
                String key = jobj.optString("token");
                // The token is saved before it is checked, so even the value "false" is written to
                // prefs.
                prefs.setToken(key);
                String points = jobj.optString("message");
                // The token string "false" marks a rejected response. In that case "message" is
                // shown as an error instead of as the connect notice.
                if (key.equals("false")) {
                    Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), points);
                    int last = 1;
                    view.showSlotRequestError(snackbar, last);
                } else {
                    view.showConvertResult(points);
                }


                // The notice and the following sections are handled whether or not the token was
                // rejected. An absent "notice" gives an empty pending tip.
                String msg = jobj.optString("notice");
                view.setPendingTip(msg);

                // "user" and "applist" are processed only when present, as an object and an array
                // respectively.
                JSONObject profile = jobj.optJSONObject("user");
                if (profile != null) {
                    handleUserProfile(profile);
                }
                JSONArray jsonList = jobj.optJSONArray("applist");
                if (jsonList != null) {
                    handleAppList(jsonList);
                }

                // Without a slots object the view only hides its progress indicator.
                JSONObject slotList = jobj.optJSONObject("slots");
                if (slotList != null) {
                    processSlots(slotList);
                } else {
                    view.hideProgressLater();
                }
            }

        }, hash, prefs);
    }


    /**
     * Drives a Lottie animation by hand: a ValueAnimator runs from 0 to 1 over duration ms and
     * each value is set as progress. For example, playAnimation("gift.json", 0, 3000) plays the
     * gift for 3 s, then celebration.json for 3 s, then opens the gift dialog.
     */
    public void playAnimation(String animation, int repeat, final int duration) {
        animationView.setAnimation(animation);
        animationView.setVisibility(View.VISIBLE);
        // The ValueAnimator sets the Lottie progress directly, so the animation's own playback
        // settings are not used.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(duration);
        valueAnimator.addUpdateListener((ValueAnimator valueAnimator1) -> onGiftAnimationUpdate(repeat, animation, duration, valueAnimator1));
        valueAnimator.start();
    }
    /**
     * Frame listener of the first stage. On the last frame it hides the view, and if the stage was
     * gift.json it starts the celebration stage with the same duration.
     */
    private void onGiftAnimationUpdate(int repeat, String animation, final int duration, ValueAnimator valueAnimator1) {
        animationView.setProgress((Float) valueAnimator1.getAnimatedValue());
        // The same exact 1f match as onLottieProgress, which fires once per run.
        if ((float) valueAnimator1.getAnimatedValue() == 1f) {
            animationView.setVisibility(View.GONE);
            valueAnimator1.setRepeatCount(repeat);
            // Only "gift.json" chains a second stage. Other names stop after one run with the view
            // hidden.
            switch (animation) {
                case "gift.json":
                    animationView.setAnimation("celebration.json");
                    animationView.setVisibility(View.VISIBLE);
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(duration);
                    valueAnimator.addUpdateListener((ValueAnimator valueAnimator2) -> onLottieProgress(repeat, valueAnimator2));
                    valueAnimator.start();
                    break;
                case "":
                    break;
            }


        }
    }
    /**
     * Copies key as plain text under the label "Unique Key" and confirms it with keyMsg as a
     * success notice.
     */
    public void copyToClipboard(String key, String keyMsg) {
        ClipboardManager clipboard = (ClipboardManager)view.getHostActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Unique Key", key);
        assert clipboard != null;
        clipboard.setPrimaryClip(clip);
        showSuccessNotice(keyMsg);
    }

    /**
     * Inflates the loadview layout and sets loadingMsg as its text. As a side effect it stores the
     * dialog in the shared field. The form requests' setLoading callbacks dismiss that field, so
     * they depend on it still holding this dialog.
     */
    public AlertDialog createLoadingDialog(String loadingMsg) {
        View view1 = LayoutInflater.from(view.getActivityContext()).inflate(R.layout.loadview, null);
        TextView textView1 = view1.findViewById(R.id.loadingtext);
        textView1.setText(loadingMsg);
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getActivityContext()).setView(view1);
        dialog = builder.create();
        return dialog;
    }


    /**
     * Resends the slot report with the last hash. It is null until requestSlots has run once.
     */
    public void retrySlotRequest() {
        requestSlots(lastHash);
    }
    /**
     * Creates the Firebase singleton on first use with developer mode off, and registers the
     * defaults once. Later calls return the same instance. The first call needs resources to be
     * set.
     */
    public FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            loadRemoteDefaults(remoteConfig);

            return remoteConfig;
        }
        return remoteConfig;
    }
    /**
     * "reward" must be a JSON array of strings. If it cannot be parsed, neither setRewardIds nor
     * setInterstitialId is called.
     */
    public void applyRemoteRewards(FirebaseRemoteConfig payload){
        String replace = "reward";
        String slot = "interstitial";
        try {
            String slots = payload.getString(replace);
            JSONArray jsonArray = new JSONArray(slots);
            // Example: "reward" set to ["a","b"] gives a two-element array, passed together with
            // the "interstitial" string.
            String[] slotArray = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++)
                slotArray[i] = jsonArray.getString(i);
            // Read only after the array parses, so a bad "reward" value also leaves the
            // interstitial id unchanged.
            String slotId = payload.getString(slot);
            view.setRewardIds(slotArray);
            view.setInterstitialId(slotId);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Builds UserInfo from the profile object. The key names, including toatl_earning and
     * toatl_pending, must match the server exactly.
     */
    public void handleUserProfile(Object payload) {
        JSONObject jobj = (JSONObject) payload;
        String uHash = jobj.optString("hash");
        String uName = jobj.optString("name");
        String uEmail = jobj.optString("email");
        String uPhone = jobj.optString("phone");
        String uPanelStatus = jobj.optString("status");
        // optInt yields 0 for a missing or non-numeric value, and optString yields "".
        int uPoint = jobj.optInt("point");
        int uMoney = jobj.optInt("money");
        int uEarning = jobj.optInt("toatl_earning");
        int uPending = jobj.optInt("toatl_pending");
        String uDevice = jobj.optString("device_id");
        String uCreated = jobj.optString("created_at");

        UserInfo userInfo = new UserInfo(uHash, uName, uEmail,
                uPhone, uPanelStatus, uPoint, uMoney,
                uEarning, uPending, uDevice, uCreated);

        view.showUserInfo(userInfo);
    }

    /**
     * Stores the target and parameters for retryConvert, shows a loading dialog, and posts the
     * form. setLoading closes the dialog, and the callbacks below report the outcome.
     */
    public void convertPoints(String url, Map<String, String> params) {
        this.pendingConvertKey = url;
        this.pendingConvertParams = params;
        String loadingMsg = "Converting Points...";
        dialog = createLoadingDialog(loadingMsg);
        view.showAlertDialog(dialog);
        // FormRequest gets the application context and prefs along with the url and params.
        new FormRequest(view.getAppContext(), new com.selletec.flexicash.ViewModel.contracts.ResultView() {
            @Override
            public void setLoading(boolean z) {
                // Dismisses the field dialog whatever z is.
                view.dismissDialog(dialog);
            }

            @Override
            public void onNoConnection() {
                String fail = resources.getString(R.string.convertfailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), fail);
                view.showConvertError(snackbar);
            }

            @Override
            public void onError(String error) {
                String fail = resources.getString(R.string.convertfailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), fail);
                view.showConvertError(snackbar);
            }

            @Override
            public void onAuthFailure() {
                view.logout();
            }

            @Override
            public void onNotAcceptable() {
            }

            @Override
            public void onTimeout() {
                String fail = resources.getString(R.string.convertfailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), fail);
                view.showConvertError(snackbar);
            }

            @Override
            public void onServerError(String payload) {
                // A null body shows nothing. A non-empty body is shown as the server's own
                // messages through processAppList. An empty body shows the generic failure.
                if (payload != null) {
                    boolean empty = payload.isEmpty();
                    if (!empty) {
                        processAppList(payload);
                    } else {
                        String fail = resources.getString(R.string.convertfailed);
                        Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), fail);
                        view.showConvertError(snackbar);
                    }
                }
            }

            @Override
            public void onSuccess(Object input) {
                // The reply arrives as a String and is parsed here. Any status other than
                // "success" is ignored, and a parse error only logs.
                try {
                    JSONObject jObj = new JSONObject((String) input);
                    String sts = jObj.optString("status");
                    String succ = "success";
                    boolean approved = sts.equals(succ);
                    // Example:
                    // {"status":"success","oldpoint":500,"earning":5,"newpoint":0,"newbalance":5}
                    // passes 500, 5, 0 and 5 to view.onPointsConverted. Missing numbers become 0.
                    if (approved) {
                        String msg = jObj.optString("message");
                        int oldPoint = jObj.optInt("oldpoint");
                        int earning = jObj.optInt("earning");
                        int newPoint = jObj.optInt("newpoint");
                        int newBalance = jObj.optInt("newbalance");
                        view.onPointsConverted(oldPoint, earning, newPoint, newBalance);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, url, params, prefs);
    }

    /**
     * Asks the server which slots are valid for key and position, then shows the matching ad
     * buttons. It sends nothing while a request is in flight or requestAllowed is false, but still
     * stores the arguments for retryAvailableSlots.
     */
    public void requestAvailableSlots(String key, int position) {
        this.pendingSlotType = key;
        this.pendingSlotId = position;
        boolean isBusy = isRequesting;
        if (!isBusy && requestAllowed) {
            isRequesting = true;
            // Calls ProfileRequest with key, prefs and position.
            new com.selletec.flexicash.ViewModel.requests.ProfileRequest(view.getBaseContext(), new com.selletec.flexicash.ViewModel.contracts.ResultView() {
                @Override
                public void onNoConnection() {
                    String string = resources.getString(R.string.availableslotsfailed);
                    Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), string);
                    int last = 1;
                    view.showAvailableSlotsError(snackbar, last);
                }

                @Override
                public void onSuccess(Object payload) {
                    // Resets this request's own retry count and saves the new token before the
                    // slots are read.
                    slotRetries = 0;
                    JSONObject jObj = (JSONObject) payload;
                    RewardState state = new RewardState(false,false,
                            false,false,false,false);
                    String token = jObj.optString("token");
                    prefs.setToken(token);
                    JSONObject slotObj = jObj.optJSONObject("slots");
                    if (slotObj != null) {
                        JSONArray validgoogle = slotObj.optJSONArray("google");
                        JSONArray validfb = slotObj.optJSONArray("fb");
                        // Both arrays must be present in the slots object. When both are empty, an
                        // ad retry is scheduled and no buttons change.
                        boolean noAd = validgoogle.length() == 0 && validfb.length() == 0;
                        if (noAd) {
                            view.scheduleAdRetry();
                            return;
                        }
                        // Same mapping as processSlots, without the appurl bonus app handling.
                        for (int i = 0; i < validgoogle.length(); i++) {
                            String key = validgoogle.optString(i);
                            switch (key) {
                                case "bonus":
                                    state.setGBonus(true);
                                    break;
                                case "video":
                                    state.setVideoBonus(true);
                                    break;
                                case "impression":
                                    state.setGImpression(true);
                                    break;
                                case "googleapp":
                                    state.setFbVideo(true);
                                    break;
                            }
                        }
                        for (int i = 0; i < validfb.length(); i++) {
                            String key = validfb.optString(i);
                            switch (key) {
                                case "bonus":
                                    state.setFbBonus(true);
                                    break;
                                case "impression":
                                    state.setFbImpression(true);
                                    break;
                            }
                        }
                        view.showAdButtons(state);
                    } else {
                        // A reply without slots only hides the progress indicator.
                        view.hideProgressLater();
                    }
                }

                @Override
                public void setLoading(boolean z) {
                    // Clears the busy flag so the next requestAvailableSlots call can go out.
                    isRequesting = false;
                }

                @Override
                public void onAuthFailure() {
                    showLogoutDialog();
                }

                @Override
                public void onNotAcceptable() {
                }

                @Override
                public void onTimeout() {
                    String string = resources.getString(R.string.availableslotsfailed);
                    Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), string);
                    int last = 3;
                    view.showAvailableSlotsError(snackbar, last);
                }

                @Override
                public void onError(String error) {
                    String string = resources.getString(R.string.availableslotsfailed);
                    Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), string);
                    int last = 0;
                    view.showAvailableSlotsError(snackbar, last);
                }

                @Override
                public void onServerError(String payload) {
                    // slotRetries is reset on success and when the retries run out, so every
                    // call gets its two retries.
                    if (slotRetries < maxRetries) {
                        slotRetries++;
                        requestAvailableSlots(key, position);
                    } else {
                        slotRetries = 0;
                        String string = resources.getString(R.string.connectfailed);
                        Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), string);
                        int last = 2;
                        view.showSlotRequestError(snackbar, last);
                    }
                }
            }, key, prefs, position);
        }
    }

    /**
     * Reports an action on a slot and handles its verdict. It stores the arguments for
     * retryAction. Unlike requestAvailableSlots, it has no busy check.
     */
    public void requestSlotAction(String slotsType, int position) {

        this.lastAction = slotsType;
        this.lastSlot = position;
        new com.selletec.flexicash.ViewModel.requests.ProfileRequest(view.getBaseContext(), new com.selletec.flexicash.ViewModel.contracts.ResultView() {
            @Override
            public void onNoConnection() {
                // A NullPointerException while building or showing this snackbar is swallowed, and
                // nothing is shown.
                try {
                    String fail = resources.getString(R.string.actionfailed);
                    Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), fail);
                    view.showActionError(snackbar, 1);
                }catch (NullPointerException ex){}
            }

            @Override
            public void setLoading(boolean z) {
                // Reopens the gate that requestAvailableSlots checks.
                requestAllowed = true;
            }


            @Override
            public void onAuthFailure() {
                showLogoutDialog();
            }

            @Override
            public void onNotAcceptable() {

            }

            @Override
            public void onTimeout() {
                String string = resources.getString(R.string.actionfailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), string);
                int last = 3;
                view.showActionError(snackbar, last);
            }

            @Override
            public void onError(String error) {
                String string = resources.getString(R.string.actionfailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), string);
                int last = 0;
                view.showActionError(snackbar, last);
            }

            @Override
            public void onServerError(String payload) {
                // Resends up to maxRetries times. After that the count is reset and two snackbars
                // are shown: the generic connect failure and the action-specific failure.
                if (actionRetries < maxRetries) {
                    actionRetries++;
                    requestSlotAction(slotsType, position);
                } else {
                    actionRetries = 0;
                    String string = resources.getString(R.string.connectfailed);
                    Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), string);
                    int last = 2;
                    view.showSlotRequestError(snackbar, last);
                    String oldFailed = resources.getString(R.string.oldactionfailed);
                    Snackbar snackbar1 = DialogHelper.createSnackbar(view.getHostActivity(), oldFailed);
                    view.showActionError(snackbar1, last);
                }
            }

            @Override
            public void onSuccess(Object payload) {
                // On success the shared action retry count starts from zero again. The token is
                // saved and any slots are shown before the verdict is handled.
                actionRetries = 0;
                JSONObject jobj = (JSONObject) payload;
                String key = jobj.optString("token");
                prefs.setToken(key);
                JSONObject jsonSlot = jobj.optJSONObject("slots");
                int point = jobj.optInt("point");
                int got = jobj.optInt("got");
                if (jsonSlot != null) {
                    processSlots(jsonSlot);
                } else {
                    view.hideProgressLater();
                }
                String str = jobj.optString("status");
                String slotMsg = jobj.optString("message");
                String actionType = jobj.optString("type");
                // Replies of type "earlyclick" show the warning dialog with the server message in
                // every status and never update the points. Other types show the rule dialogs or
                // success notices and then call view.setPoints.
                boolean isAction = actionType.equals("earlyclick");
                if (isAction) {
                    switch (str) {
                        // "invalid" returns right after its two notices. The fixed "5 points
                        // removed" text is not derived from the reply.
                        case "invalid":
                            showWarningDialog(slotMsg);
                            String s = "5 points removed";
                            showInfoNotice(s);
                            return;
                        case "warning":
                            showWarningDialog(slotMsg);
                            showSuccessNotice("\u0986\u09aa\u09a8\u09bf \u0995\u09cb\u09a8 \u09aa\u09df\u09c7\u09a8\u09cd\u099f \u09aa\u09be\u09a8\u09a8\u09bf");
                            break;
                        // The inner check cannot return here, because this branch runs only for
                        // "earlyclick". The notice reads "You got N points" with N taken from
                        // "got", for example "You got 3 points".
                        case "valid":
                            if (!actionType.equals("earlyclick")) {
                                return;
                            }
                            showWarningDialog(slotMsg);
                            String message = "You got " + got + " points";
                            showSuccessNotice(message);
                            break;
                    }
                } else {
                    // Replies that are not early clicks use config-driven rule dialogs. Both are
                    // non-cancelable and have a read-rules button and a close button.
                    switch (str) {
                        case "warning":
                            String title = remoteConfig.getString("wrongactivity");
                            String msg = remoteConfig.getString("wrongactivitdetails");
                            String act1 = resources.getString(R.string.readrules);
                            String act2 = "Close";
                            String act3 = null;
                            String act4 = null;
                            AlertDialog.Builder builder = DialogHelper.createDialog(view.getHostActivity(), R.drawable.warning_red, title, msg, act1, act2, act3, act4);
                            builder.setCancelable(false);
                            dialog = builder.create();
                            dialog.setOnShowListener(this::setupWarningDialog);
                            showDialogIfActive(dialog);
                            break;
                        case "invalid":
                            String title1 = remoteConfig.getString("invalidactivity");
                            String msg1 = remoteConfig.getString("invalidactivitydetails");
                            String act11 = resources.getString(R.string.readrules);
                            String act12 = "Close";
                            String act33 = null;
                            String act44 = null;
                            AlertDialog.Builder builder1 = DialogHelper.createDialog(view.getHostActivity(),
                                    R.drawable.criticalwarning, title1, msg1, act11, act12, act33, act44);
                            builder1.setCancelable(false);
                            dialog = builder1.create();
                            dialog.setOnShowListener(this::setupErrorDialog);
                            showDialogIfActive(dialog);
                            String s = "5 points removed";
                            showInfoNotice(s);
                            break;
                        // For "valid", the message goes to the presenter's notice for bonus and
                        // impression types and to the view's own notice for video. Other types
                        // show nothing.
                        case "valid":
                            switch (actionType) {
                                case "bonus":
                                case "impression":
                                    showSuccessNotice(slotMsg);
                                    break;
                                case "video":
                                    view.showSuccessNotice(slotMsg);
                                    break;
                            }
                    }
                    // Runs for every status of these types, including unknown ones. A missing
                    // "point" key sets the points to 0.
                    view.setPoints(point);
                }
            }
            // Listener helpers of the anonymous callback. In them, view refers to the presenter's
            // field, and p1 is the clicked button.
            private void setupWarningDialog(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> resetAndDismissWarning(dialogInterface, view));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener((View view) -> dismissWarningDialog(dialogInterface, view));
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
            }

            private void dismissWarningDialog(DialogInterface dialog, View p1) {
                dialog.dismiss();
            }

            // The read-rules button calls view.anchorPanel and then closes the warning dialog.
            private void resetAndDismissWarning(DialogInterface dialog, View p1) {
                view.anchorPanel();
                dialog.dismiss();
            }

            // Same layout as the warning dialog, used for the critical invalid-activity dialog.
            private void setupErrorDialog(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> resetAndDismissError(dialogInterface, view));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener((View view) -> dismissErrorDialog(dialogInterface, view));
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
            }

            private void resetAndDismissError(DialogInterface dialog, View p1) {
                view.anchorPanel();
                dialog.dismiss();
            }

            private void dismissErrorDialog(DialogInterface dialog, View p1) {
                dialog.dismiss();
            }

        }, slotsType, prefs, position);
    }


    /**
     * Resends the last action. Both values are null or 0 before requestSlotAction has run.
     */
    public void retryAction() {
        requestSlotAction(lastAction, lastSlot);
    }

    /**
     * Skips showing while the host activity is finishing, because a dialog shown on a finishing
     * activity's window would fail.
     */
    public void showDialogIfActive(Object result) {
        if (!view.getHostActivity().isFinishing())
            view.showDialogUnlessFinishing(result);
    }

    /**
     * Looks up the package com.whatsapp first. If it is installed, the share goes through a
     * chooser limited to that package; if not, the generic chooser is used.
     */
    public void shareToWhatsApp(String message) {
        PackageManager packageManager = view.getHostActivity().getPackageManager();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            i.setPackage("com.whatsapp");
            i.putExtra(Intent.EXTRA_TEXT, message);
            view.getHostActivity().startActivity(Intent.createChooser(i, "Share with"));
        } catch (PackageManager.NameNotFoundException ex) {
            shareViaChooser(message);
        }
    }

    /**
     * Same flow as convertPoints. onSuccess ignores the payload and always reports the fixed
     * success text.
     */
    public void changePassword(String passwordKey, Map<String, String> params) {
        this.pendingPassword = passwordKey;
        this.passwordParams = params;
        String loadingMsg = "Changing Password...";
        dialog = createLoadingDialog(loadingMsg);
        view.showAlertDialog(dialog);
        new FormRequest(view.getAppContext(), new com.selletec.flexicash.ViewModel.contracts.ResultView() {
            @Override
            public void onError(String error) {
                String fail = resources.getString(R.string.passwordchangefailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), fail);
                view.showPasswordChangeError(snackbar);
            }

            @Override
            public void onSuccess(Object payload) {

                String msg = "Password Successfully Changed";
                view.onPasswordChanged(msg);
            }

            @Override
            public void onNoConnection() {
                String fail = resources.getString(R.string.passwordchangefailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), fail);
                view.showPasswordChangeError(snackbar);
            }

            // Closes whatever the dialog field holds when the request reports loading.
            @Override
            public void setLoading(boolean z) {
                view.dismissDialog(dialog);
            }

            @Override
            public void onAuthFailure() {
                view.logout();
            }

            @Override
            public void onNotAcceptable() {
            }

            @Override
            public void onTimeout() {
                String fail = resources.getString(R.string.passwordchangefailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), fail);
                view.showPasswordChangeError(snackbar);
            }

            @Override
            public void onServerError(String payload) {
                if (payload != null) {
                    boolean empty = payload.isEmpty();
                    if (!empty) {
                        processAppList(payload);
                    } else {
                        String fail = resources.getString(R.string.passwordchangefailed);
                        Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(), fail);
                        view.showPasswordChangeError(snackbar);
                    }
                }
            }
        }, passwordKey, params, prefs);
    }

    /**
     * Resends with the stored type and position, subject to the same busy and requestAllowed
     * checks.
     */
    public void retryAvailableSlots() {
        requestAvailableSlots(pendingSlotType, pendingSlotId);
    }

    /**
     * Same flow as convertPoints. A success reply passes amount and balance to the view and then
     * shows the server message.
     */
    public void withdrawPoints(String withdrawKey, Map<String, String> params) {
        this.pendingWithdrawKey = withdrawKey;
        this.pendingWithdrawParams = params;
        String loadingMsg = "Requesting to withdraw...";
        dialog = createLoadingDialog(loadingMsg);
        view.showAlertDialog(dialog);
        new FormRequest(view.getAppContext(), new com.selletec.flexicash.ViewModel.contracts.ResultView() {
            @Override
            public void onAuthFailure() {
                view.logout();
            }

            @Override
            public void onTimeout() {
                String fail = resources.getString(R.string.withdrawfailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(),
                        fail);
                view.showWithdrawError(snackbar);
            }

            @Override
            public void onNoConnection() {
                String fail = resources.getString(R.string.withdrawfailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(),
                        fail);
                view.showWithdrawError(snackbar);
            }

            @Override
            public void setLoading(boolean z) {
                view.dismissDialog(dialog);
            }

            @Override
            public void onServerError(String payload) {
                if (payload != null) {
                    boolean empty = payload.isEmpty();
                    if (!empty) {
                        processAppList(payload);
                    } else {
                        String fail = resources.getString(R.string.withdrawfailed);
                        Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(),
                                fail);
                        view.showWithdrawError(snackbar);
                    }
                }
            }

            @Override
            public void onError(String error) {
                String fail = resources.getString(R.string.withdrawfailed);
                Snackbar snackbar = DialogHelper.createSnackbar(view.getHostActivity(),
                        fail);
                view.showWithdrawError(snackbar);
            }

            @Override
            public void onSuccess(Object payload) {
                // Example: {"status":"success","amount":100,"balance":50,"message":"m"} calls
                // onWithdrawSuccess(100, 50) and shows m. Any other status shows nothing.
                try {
                    JSONObject jObj = new JSONObject((String) payload);
                    String st = jObj.optString("status");
                    String succ = "success";
                    boolean approved = st.equals(succ);
                    if (approved) {
                        String msg = jObj.optString("message");
                        int amount = jObj.optInt("amount");
                        int newBalance = jObj.optInt("balance");
                        view.onWithdrawSuccess(amount, newBalance);

                        showSuccessNotice(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNotAcceptable() {
            }
        }, withdrawKey, params, prefs);
    }

    /**
     * Same finishing check as showDialogIfActive, but it hands the value to view.showDialogHidingKeyboard.
     */
    public void showDialogIfActiveChecked(Object result) {
        if (!view.getHostActivity().isFinishing())
            view.showDialogHidingKeyboard(result);
    }

    /**
     * Generic share, which delegates to the chooser.
     */
    public void shareViaApp(String message) {
        shareViaChooser(message);
    }

    /**
     * Targets the package com.facebook.orca directly, without a chooser. If no activity in that
     * package handles the send, it falls back to the generic chooser.
     */
    public void shareToMessenger(String message) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, message);
        i.setType("text/plain");
        i.setPackage("com.facebook.orca");
        try {
            view.getHostActivity().startActivity(i);
        } catch (ActivityNotFoundException ex) {
            shareViaChooser(message);
        }
    }

    /**
     * Resubmits the stored conversion. Before the first convertPoints call, both values are null.
     */
    public void retryConvert() {
        convertPoints(pendingConvertKey, pendingConvertParams);
    }

    public void shareFallback(String message) {
        shareViaChooser(message);
    }

    /**
     * Resubmits the stored withdrawal with its original parameters.
     */
    public void retryWithdraw() {
        withdrawPoints(pendingWithdrawKey, pendingWithdrawParams);
    }
    /**
     * Plain-text send intent wrapped in a chooser with the title "Share app via".
     */
    public void shareViaChooser(String message) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, message);
        view.getHostActivity().startActivity(Intent.createChooser(i, "Share app via"));
    }

    /**
     * Resubmits the stored password change with its original parameters.
     */
    public void retryPasswordChange() {
        changePassword(pendingPassword, passwordParams);
    }
    /**
     * Copies the JSON array into a list of strings for view.checkInstalledApps. Non-string entries
     * become their string form, and null entries become "".
     */
    public void handleAppList(Object payload) {
        JSONArray jobj = (JSONArray) payload;
        List<String> appList = new ArrayList<>();
        for (int i = 0; i < jobj.length(); i++) {
            String obj = jobj.optString(i);
            appList.add(obj);
        }
        view.checkInstalledApps(appList);
    }

    public void openPlayStore(String url) {
        boolean isPlayStore = url.startsWith("http://play.google") | url.startsWith("https://play.google");
        if (isPlayStore) {
            String appPackageName ;
            StringBuilder str = new StringBuilder();
            String filterA = "http://";
            boolean isHttp = url.startsWith(filterA);
            if (isHttp) {
                String replace = url;
                String filter = "http://play.google.com/store/apps/details";
                String[] now = replace.split(filter);
                for (String s : now)
                    str.append(s);
            } else {
                String replace = url;
                String filter = "https://play.google.com/store/apps/details";
                String[] now = replace.split(filter);
                for (String s : now)
                    str.append(s);

            }
            appPackageName = str.toString();
            try {
                // If no app handles market URIs, the original web URL is opened instead.
                view.getHostActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + appPackageName)));
            } catch (ActivityNotFoundException ignored) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                view.getHostActivity().startActivity(intent);
            }

        }
    }

    /**
     * Opens any link in a matching app. With no handler, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public void openUrl(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.getHostActivity().startActivity(intent);
    }

    /**
     * True only if a running process has exactly the name packageName. A null process list gives
     * false.
     */
    public boolean isAppRunning(final String packageName) {
        final ActivityManager activityManager = (ActivityManager) view.getHostActivity().getSystemService(Context.ACTIVITY_SERVICE);
        assert activityManager != null;
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports installation as the strings "true" or "false" rather than a boolean, based on
     * whether getPackageInfo throws NameNotFoundException.
     */
    public String isPackageInstalled(String packagename) {
        PackageManager pm = view.getHostActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, 1);
            return "true";
        } catch (PackageManager.NameNotFoundException e) {
            return "false";
        }
    }

    /**
     * Info dialog with its title, body and button text taken from the stored offer. It can be
     * cancelled.
     */
    public void showInfoDialog() {
        String title = prefs.getOfferTitle();
        String msg = prefs.getOfferContent();
        String action = prefs.getOfferActionTitle();
        AlertDialog.Builder builder = DialogHelper.createDialog(view.getHostActivity(), R.drawable.info_blue, title, msg, action, null, null, null);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setOnShowListener(this::setupInfoDialog);
        showDialogIfActive(dialog);
    }
    /**
     * Same offer texts as the info dialog, with the gift icon. It is opened at the end of the gift
     * and celebration animations.
     */
    public void showGiftDialog() {
        String title = prefs.getOfferTitle();
        String msg = prefs.getOfferContent();
        String action = prefs.getOfferActionTitle();
        AlertDialog.Builder builder = DialogHelper.createDialog(view.getHostActivity(), R.drawable.gift_color, title, msg, action, null, null, null);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setOnShowListener(this::setupGiftDialog);
        showDialogIfActive(dialog);
    }

    /**
     * Notice dialog built from the stored notice texts. Its button acts on the notice action.
     */
    public void showBellDialog() {
        String title = prefs.getNoticeTitle();
        String msg = prefs.getNoticeContent();
        String action = prefs.getNoticeActionTitle();
        AlertDialog.Builder builder = DialogHelper.createDialog(view.getHostActivity(), R.drawable.bell, title, msg, action, null, null, null);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setOnShowListener(this::setupBellDialog);
        showDialogIfActive(dialog);
    }

    /**
     * Stores the toast as currentNotice so the usage timer can cancel it through cancelMessage
     * once the watched app is running.
     */
    public void showMessageToast(String msgCool) {
        currentNotice = CustomToast.makeText(view.getAppContext(), msgCool, CustomToast.lastStyle, 0);
        onNoticeShown(currentNotice);
        if (!view.getHostActivity().isFinishing()) view.showToast(currentNotice);
    }

    /**
     * Shows the "nobonusmsg" text as a toast when "nobonus" is true, which is the default. This
     * toast is not stored, so cancelMessage cannot cancel it.
     */
    public void startClickTask() {
        boolean show = remoteConfig.getBoolean("nobonus");
        if (show) {
            String msg = remoteConfig.getString("nobonusmsg");
            CustomToast customToast = CustomToast.makeText(view.getAppContext(), msg, CustomToast.lastStyle, 0);
            onNoticeShown(customToast);
            if (!view.getHostActivity().isFinishing())
                view.showToast(customToast);
        }
    }

    /**
     * Long snackbar on the window's root view, with the error icon before the text. The view shows
     * it after hiding the keyboard.
     */
    private void showSnackbar(String info) {
        Snackbar snackbar = Snackbar.make(view.getHostActivity().getWindow().getDecorView().getRootView(), info, Snackbar.LENGTH_LONG);
        View sview = snackbar.getView();
        TextView textView = sview.findViewById(R.id.snackbar_text);
        // The icon is placed on the left, and the padding comes from the snackbar_icon_padding
        // dimension.
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error,0,
                0, 0);
        textView.setCompoundDrawablePadding(resources.getDimensionPixelOffset(R.dimen.snackbar_icon_padding));

        int code = Build.VERSION.SDK_INT;
        // Text alignment exists only from API 17, so older releases rely on gravity alone.
        if (code >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        textView.setGravity(Gravity.CENTER);
        view.showNoticeHidingKeyboard(snackbar);
    }



    /**
     * Shows the "bonusmsg" text when "bonus" is true, with style argument 4. Like startClickTask,
     * it does not update currentNotice.
     */
    public void startBonusTask() {
        boolean showBonus = remoteConfig.getBoolean("bonus");
        if (showBonus) {
            String bonusMsg = remoteConfig.getString("bonusmsg");
            CustomToast customToast = CustomToast.makeText(view.getAppContext(), bonusMsg, CustomToast.lastStyle, 4);
            onNoticeShown(customToast);
            if (!view.getHostActivity().isFinishing())
                view.showToast(customToast);
        }
    }

    /**
     * Built with the base context, and shown after the keyboard is hidden.
     */
    public void showInfoNotice(String msgAdd) {
        currentNotice = CustomToast.makeText(view.getBaseContext(), msgAdd, CustomToast.lastStyle, 3);
        onNoticeShown(currentNotice);
        if (!view.getHostActivity().isFinishing()) view.showNoticeHidingKeyboard(currentNotice);

    }


    /**
     * Closes only the dialog most recently assigned to the field. Earlier dialogs stay open.
     */
    public void dismissCurrentDialog() {
        if (dialog != null) dialog.dismiss();
    }
    /**
     * The notice used for copy, withdraw, action and usage results. The view's showNotice displays
     * it.
     */
    public void showSuccessNotice(String message) {
        currentNotice = CustomToast.makeText(view.getBaseContext(), message, CustomToast.lastStyle, 1);
        onNoticeShown(currentNotice);
        if (!view.getHostActivity().isFinishing())
            view.showNotice(currentNotice);
    }

    public void showWarningDialog(String msg) {
        // msg is used as a format pattern with the position as its argument; server text whose %
        // forms no valid pattern is shown as written.
        String message;
        try {
            message = String.format(msg, view.getClickDuration());
        } catch (IllegalFormatException e) {
            message = msg;
        }
        // Fixed Bengali strings. The first is passed in the dialog-title slot and the second as
        // the positive button label.
        String action = "\u09a6\u09df\u09be \u0995\u09b0\u09c7 \u09a8\u09bf\u09df\u09ae \u09ae\u09c7\u09a8\u09c7 \u0995\u09be\u099c \u0995\u09b0\u09c1\u09a8";
        String title = "\u0986\u09ae\u09bf \u09a8\u09bf\u09df\u09ae \u09ae\u09c7\u09a8\u09c7 \u0995\u09be\u099c \u0995\u09b0\u09ac\u09cb";
        // Cancelable. Its only visible button dismisses it, as set in setupDismissDialog.
        AlertDialog.Builder builder = DialogHelper.createDialog(view.getHostActivity(),
                R.drawable.warning_red, action, message, title,
                null, null, null);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setOnShowListener(this::setupDismissDialog);
        showDialogIfActive(dialog);
    }

    /**
     * Keeps only the positive button, which dismisses the dialog.
     */
    private void setupDismissDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener((View view) -> dismissDialog(dialogInterface, view));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);
    }

    /**
     * Non-cancelable dialog with texts from config. Its positive button anchors the panel and its
     * negative button closes it.
     */
    public void showDroidBonusDialog() {
        String title = remoteConfig.getString("droidbonustitle");
        String details = remoteConfig.getString("droidbonusdetails");
        String action = remoteConfig.getString("droidbonusbtn");
        String actionTitle = "Close";
        String none = null;
        // Unlike showWarningDialog, there is no catch here, so a details text with a malformed %
        // pattern throws IllegalFormatException.
        String detial = String.format(details, view.getClickDuration());

        AlertDialog.Builder builder = DialogHelper.createDialog(view.getHostActivity(), R.drawable.app, title, detial, action, actionTitle, none, none);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setOnShowListener(this::setupDroidBonusDialog);
        showDialogIfActive(dialog);
    }

    public void doNothing() {}

    /**
     * Counts every installed application the package manager reports, not only launchable ones.
     */
    public int getInstalledAppCount() {
        return view.getHostActivity().getPackageManager().getInstalledApplications(128).size();
    }

    /**
     * Draws a new wait between the config bounds and runs the first tick right away on the calling
     * thread. Later ticks are posted to handler.
     */
    public void startUsageTimer() {
        final int min = Integer.parseInt(remoteConfig.getString("minappusagewait"));
        final int max = Integer.parseInt(remoteConfig.getString("maxappusagewait"));
        this.appUsageWait = AppConstants.randomInt(min, max);
        // Each tick posts the next one while appUsageWait is at least 0.
        usageTimer.run();

    }
    /**
     * Despite the name, this stops the countdown. The wait becomes -1, pending ticks are removed,
     * and the single tick posted after 1 ms neither counts nor posts again.
     */
    public void restartUsageTimer() {
        appUsageWait = -1;
        handler.removeCallbacks(usageTimer);
        handler.postDelayed(usageTimer, 1);
    }

    // Counts down the app usage wait once per tick while the installed app is running
    private Runnable usageTimer = new Runnable() {
        @Override
        public void run() {
            try {
                // The count drops only while the watched app runs. Example: a wait of 25 shows the
                // remaining-time toast at 20 and 10, reaches 0 after 25 running ticks, and
                // finishes on the next tick.
                if (appUsageWait > 0) {
                    // The package id saved in prefs is matched against running process names.
                    boolean winstalled = isAppRunning(prefs.getAppInstalledId());
                    if (!winstalled) {
                        showMessageToast("\u09a8\u09a4\u09c1\u09a8 \u0987\u09a8\u09b7\u09cd\u099f\u09b2 \u0995\u09b0\u09be \u0985\u09cd\u09af\u09be\u09aa \u099f\u09bf \u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0 \u0995\u09b0\u09c1\u09a8");
                        // When the app is not running, the tick is skipped without counting down,
                        // and the finally block polls again after 3 s.
                        tickDelay = 3000;
                        return;
                    } else {
                        // The app is running again, so the reminder toast is withdrawn and ticks
                        // return to 1 s.
                        cancelMessage();
                        tickDelay = 1000;
                    }
                    // A remaining-time toast is shown on every multiple of 10, including the very
                    // first tick if the wait starts on one.
                    boolean msg = (appUsageWait % 10 == 0);
                    if (msg){
                        String msg2 = appUsageWait+" \u09b8\u09c7\u0995\u09c7\u09a8\u09cd\u09a1 \u0985\u09cd\u09af\u09be\u09aa \u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0 \u0995\u09b0\u09c1\u09a8";
                        showMessageToast(msg2);
                    }
                     appUsageWait--;
                } else if (appUsageWait == 0) {
                    prefs.setAppUsageDone(true);
                    String msg = "\u0985\u09cd\u09af\u09be\u09aa \u098f \u09ab\u09c7\u09b0\u09a4 \u0986\u09b8\u09c1\u09a8";
                    showSuccessNotice(msg);
                     appUsageWait --;
                }
            } finally {
                // Runs after the early return as well, so the not-running case keeps polling.
                if (appUsageWait >= 0) handler.postDelayed(usageTimer, tickDelay);
            }
        }
    };

    /**
     * Turns the install receiver on. DONT_KILL_APP keeps the process alive, and the enabled state
     * persists across restarts until disableReceiver runs.
     */
    public void enableReceiver() {
        PackageManager pm  = view.getBaseContext().getPackageManager();
        pm.setComponentEnabledSetting(appReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Turns the install receiver off with the same persistence and without killing the app.
     */
    public void disableReceiver() {
        PackageManager pm  = view.getBaseContext().getPackageManager();
        pm.setComponentEnabledSetting(appReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
    /**
     * Cancels only the notice stored in currentNotice. Toasts from startClickTask and
     * startBonusTask are not tracked.
     */
    public void cancelMessage(){
        if ( currentNotice != null) currentNotice.cancel();
    }

}
