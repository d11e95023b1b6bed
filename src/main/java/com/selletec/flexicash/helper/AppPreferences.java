/*
 * Wraps one private SharedPreferences file named flexicash behind typed getters and setters. A
 * missing string reads as empty text, and a missing flag reads as the default that each getter
 * passes. Every write goes through apply, so it is saved in the background while the in-memory
 * value changes at once. The held activity is touched only by the permission request, keyboard and
 * settings helpers, so only those need a non-null activity, while storage works with a context
 * alone. Version and API level come from the system and are never stored.
 */
package com.selletec.flexicash.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Session and settings kept in SharedPreferences. Where a value is written and read under two
 * names (setUniqueDeviceKey/getDeviceId, setUserEmail/getEmail, setReferralKey/getUniqueKey,
 * setShortcut/isShortcutEnabled, setRateApp/shouldAskRating, setOfferDone/hasPendingGift), both
 * use one key. The activity is needed only for the permission request, the keyboard and settings.
 */
public class AppPreferences {
    private final Context context;
    private final Activity activity;
    private final SharedPreferences prefs;

    public AppPreferences(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // Every instance opens the same file, so a value written through one instance is seen by
        // all others, including those built with a null activity.
        this.prefs = context.getSharedPreferences("flexicash", Context.MODE_PRIVATE);
    }

    /**
     * An absent string reads as empty text rather than null, so callers test for emptiness.
     */
    private String get(String key) { return prefs.getString(key, ""); }
    /**
     * apply writes to disk asynchronously but updates the in-memory map at once, so an immediate
     * get sees the new value.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }
    private boolean is(String key, boolean def) { return prefs.getBoolean(key, def); }
    private void put(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    /** Returns whether READ_PHONE_STATE is granted; if not, requests it with request code 1. */
    public boolean checkPhonePermission() {
        // When the permission is granted, the method returns true with no side effect. Otherwise
        // it starts the system request and returns false, and the answer arrives later in the
        // activity's onRequestPermissionsResult with request code 1.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        return false;
    }

    public String getDeviceId() { return get("device_id"); }
    public void setUniqueDeviceKey(String key) { put("device_id", key); }

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void hideKeyboard() {
        // Uses whichever view holds focus; when no view has focus there is no window to hide the
        // keyboard from, so nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboardFromView(view);
        }
    }

    public void hideKeyboardFromView(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void openAppSettings() {
        // Opens this app's details page in system settings, where the user can grant a permission
        // refused earlier.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }

    public String getEmail() { return get("email"); }
    public void setUserEmail(String email) { put("email", email); }
    public String getUniqueKey() { return get("unique_key"); }
    public void setReferralKey(String key) { put("unique_key", key); }
    public String getRememberToken() { return get("remember_token"); }
    public void setRememberToken(String token) { put("remember_token", token); }
    /** The server's request token; "noid" when none is stored. */
    public String getToken() { return prefs.getString("token", "noid"); }
    public void setToken(String token) { put("token", token); }
    public String getFirebaseToken() { return get("firebase_token"); }

    public boolean isShortcutEnabled() { return is("shortcut", false); }
    public void setShortcut(boolean created) { put("shortcut", created); }
    public boolean isUpdateUi() { return is("update_ui", false); }
    public void setUpdateUi(boolean update) { put("update_ui", update); }
    public boolean isForceUpdateUi() { return is("force_update_ui", false); }
    public void setForceUpdateUi(boolean update) { put("force_update_ui", update); }

    /**
     * Looks up the running app's own package, which is expected to exist, so the checked lookup
     * failure is rethrown as an unchecked exception.
     */
    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getVersionCode() { return packageInfo().versionCode; }
    public String getVersionName() { return packageInfo().versionName; }
    public int getApiVersion() { return Build.VERSION.SDK_INT; }

    public int getQuizType() { return prefs.getInt("quiz_type", 0); }
    public void setQuizType(int type) { prefs.edit().putInt("quiz_type", type).apply(); }
    public boolean isQuizSound() { return is("quiz_sound", true); }
    public void setQuizSound(boolean on) { put("quiz_sound", on); }

    /** Ends the session; the e-mail stays for the login form. */
    public void logout() {
        // Removes only the two tokens in one apply and keeps the e-mail, device id, unique key and
        // all flags. After this call getToken returns noid and getRememberToken returns empty
        // text.
        prefs.edit().remove("remember_token").remove("token").apply();
    }

    public void clearSession() { logout(); }

    public int getRewardClicks() { return prefs.getInt("reward_clicks", 0); }
    /**
     * Adds one to the stored count, starting from 0 when none is stored; for example, two calls on
     * a fresh install leave 2.
     */
    public void incrementRewardClicks() { prefs.edit().putInt("reward_clicks", getRewardClicks() + 1).apply(); }

    public boolean hasPendingBell() { return is("bell_pending", false); }
    public void setBellPending(boolean pending) { put("bell_pending", pending); }
    public boolean hasPendingInfo() { return is("info_pending", false); }
    public void setInfoPending(boolean pending) { put("info_pending", pending); }
    public boolean hasPendingGift() { return is("gift_pending", false); }
    public void setGiftPending(boolean pending) { put("gift_pending", pending); }
    /** Called with false once the gift animation has played, which clears the pending gift. */
    public void setOfferDone(boolean pending) { put("gift_pending", pending); }

    public boolean isFullPointPending() { return is("full_point_pending", false); }
    public void setFullPointPending(boolean pending) { put("full_point_pending", pending); }
    public boolean isBonusPointPending() { return is("bonus_point_pending", false); }
    public void setBonusPointPending(boolean pending) { put("bonus_point_pending", pending); }

    /**
     * Defaults to true, so a fresh install asks for a rating until setRateApp(false) is stored.
     */
    public boolean shouldAskRating() { return is("ask_rating", true); }
    public void setRateApp(boolean ask) { put("ask_rating", ask); }

    public String getAppInstalledId() { return get("app_installed_id"); }
    /**
     * Filled by the package-added receiver with the package name of the app just installed.
     */
    public void setAppInstalledId(String packageName) { put("app_installed_id", packageName); }
    public void setAppUsageDone(boolean done) { put("app_usage_done", done); }

    public String getNoticeTitle() { return get("notice_title"); }
    public String getNoticeContent() { return get("notice_content"); }
    public String getNoticeAction() { return get("notice_action"); }
    public String getNoticeActionTitle() { return get("notice_action_title"); }

    /**
     * All four notice strings go into one edit, so a reader never sees a new title paired with old
     * content.
     */
    public void setNotice(String title, String content, String action, String actionTitle) {
        prefs.edit().putString("notice_title", title).putString("notice_content", content)
                .putString("notice_action", action).putString("notice_action_title", actionTitle).apply();
    }

    public String getOfferTitle() { return get("offer_title"); }
    public String getOfferContent() { return get("offer_content"); }
    public String getOfferAction() { return get("offer_action"); }
    public String getOfferActionTitle() { return get("offer_action_title"); }

    /**
     * Uses the same single-edit write as setNotice but under separate offer keys, so a notice and
     * an offer can be held at the same time.
     */
    public void setOffer(String title, String content, String action, String actionTitle) {
        prefs.edit().putString("offer_title", title).putString("offer_content", content)
                .putString("offer_action", action).putString("offer_action_title", actionTitle).apply();
    }
}
