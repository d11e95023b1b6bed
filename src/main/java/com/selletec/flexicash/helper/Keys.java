package com.selletec.flexicash.helper;

/**
 * Backend address, request ids and the default ad unit ids (plain placeholders) that remote
 * config starts from.
 */
public class Keys {

    /** The backend base URL, from the system property "flexicash.host". */
    public static String getHost() {
        // Read on every call. The loopback default applies when the property is unset.
        return System.getProperty("flexicash.host", "http://127.0.0.1:8080");
    }

    /** The request id (index -1) or action id (index = report type) sent with each request. */
    public static String getKey(String deviceId, int index) {
        // Plain concatenation: device "d1" gives "d1_2" for index 2 and "d1_-1" for index -1. A
        // null deviceId gives "null_2".
        return deviceId + "_" + index;
    }

    /** The stored server token, sent as it is. */
    public static String getToken(String token) {
        // Returned unchanged, so a null token stays null.
        return token;
    }

    public static String getAppId() { return "admob-app-id"; }
    public static String[] getRewardList() { return new String[]{"reward-unit-1", "reward-unit-2"}; }
    /** The same reward ids as a JSON array, the form remote "reward" takes. */
    public static String getRewardConfig() { return "[\"reward-unit-1\",\"reward-unit-2\"]"; }
    public static String getInterstitialAd() { return "interstitial-unit"; }
    public static String getBanner() { return "banner-unit"; }
    public static String getHomeBanner() { return "home-banner-unit"; }
    public static String getNotificationBanner() { return "notification-banner-unit"; }
    public static String getConvertBanner() { return "convert-banner-unit"; }
    public static String getPaidBanner() { return "paid-banner-unit"; }
    public static String getPendingBanner() { return "pending-banner-unit"; }
    public static String getFbAd() { return "fb-interstitial-placement"; }
    public static String getFbBanner() { return "fb-banner-placement"; }
    public static String getInterstitialQuiz() { return "quiz-interstitial-unit"; }
    public static String getInterstitialQuizFb() { return "quiz-fb-interstitial-placement"; }
}
