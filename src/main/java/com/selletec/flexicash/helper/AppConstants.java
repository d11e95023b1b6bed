package com.selletec.flexicash.helper;

import java.util.Random;

/**
 * App-wide values. appName is the backend base URL, replaced from remote config "hosturl".
 * adsEnabled true would use the fixed ad units below instead of the remote ones.
 */
public class AppConstants {
    /**
     * Read once when the class loads; later changes to the system property do not reach it.
     */
    public static String appName = Keys.getHost();
    /** Remote config cache expiry, in seconds. */
    public static long cacheDuration = 3600;
    public static boolean adsEnabled = false;
    public static String admobAppId = "admob-app-id";
    public static String bannerAdUnit = "banner-ad-unit";
    public static String interstitialAdUnit = "interstitial-ad-unit";
    public static String imagePlacement = "image-placement";
    public static String videoPlacement = "video-placement";
    /** Report types sent to /activity, by index: 0 bonus, 1 video, 2 impression, 3 early click. */
    public static String[] bonusTypes = {"bonus", "video", "impression", "earlyclick"};
    public static String[] networks = {"google", "fb"};

    private static final Random random = new Random();

    /** A random int from min to max, both included. */
    public static int randomInt(int min, int max) {
        // max - min + 1 must be positive, or nextInt throws IllegalArgumentException. For example,
        // randomInt(3, 5) returns 3, 4 or 5.
        return min + random.nextInt(max - min + 1);
    }
}
