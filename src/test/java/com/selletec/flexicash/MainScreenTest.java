package com.selletec.flexicash;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.ViewModel.mainactivity.reciever.AppInstalledReciver;
import com.selletec.flexicash.activity.BrowserActivity;
import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.activity.Payment;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.NoticeMessagingService;
import com.selletec.flexicash.login.Login;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The main screen from a signed-in start against the backend stand-in. */
public class MainScreenTest extends AppTestBase {
    /**
     * The signed-in user, the package of the offered app, and the store link the screen opens both
     * for self-install and from the update dialog.
     */
    private static final String EMAIL = "rahim@example.com", GAME = "com.example.game",
            STORE = "market://details?id=com.selletec.flexicash";
    /**
     * assertButtons reports visible buttons in this order, so expected names must follow it, not
     * the click order.
     */
    private static final int[] AD_BUTTONS = {R.id.one, R.id.onefb, R.id.five, R.id.droid, R.id.selfdroid, R.id.bonus, R.id.fbbonus};
    /**
     * Replaced by each main() call; freshMain destroys the previous one and push tests feed it new
     * intents.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void startShowsPointsKeyNoticeMessageAndAdButtons() {
        signedIn(EMAIL);
        server.setWallet(EMAIL, 250, 0);
        MainActivity main = main();
        assertTrue(showsText(main, "Points: 250"));
        assertTrue(showsText(main, "Unique key: " + key()));
        assertTrue(toastShown("Hi, Test User"));
        // The notice WebView is filled through loadDataWithBaseURL, so the shadow's last such call
        // holds the greeting HTML.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.noticeregistered)).getLastLoadDataWithBaseURL().data.contains("Hello <b>Test User</b>"));
        // After seventy simulated seconds, the visible buttons are expected to be five, bonus and
        // fbbonus, in AD_BUTTONS order.
        idle(70);
        assertButtons(main, "five", "bonus", "fbbonus");
    }

    @Test
    public void adsReportWhatWasWatchedAndAppTasksCountTheirUse() {
        signedIn(EMAIL);
        server.setWallet(EMAIL, 100, 0);
        server.offerApp(true, "https://play.google.com/store/apps/details?id=" + GAME, GAME);
        MainActivity main = main();
        idle(70);
        assertButtons(main, "five", "droid", "selfdroid", "fbbonus");
        main.findViewById(R.id.five).performClick();
        assertEquals(BrowserActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Closing the five ad adds 15 points, 100 to 115, both on screen and on the server.
        press(BUTTON_POSITIVE);
        assertTrue(toastShown("You got 15 points."));
        assertTrue(showsText(main, "Points: 115"));
        assertEquals(115, points());
        // Facebook bonus clicked (Visit) but closed before the click duration: earlyclick
        main.findViewById(R.id.fbbonus).performClick();
        assertEquals(BrowserActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Visit then Close with no wait counts as an early close: 5 points go, 115 to 110.
        press(BUTTON_NEUTRAL);
        press(BUTTON_POSITIVE);
        assertTrue(showsText(latestDialog(), "You closed the ad before"));
        assertTrue(toastShown("5 points removed"));
        assertEquals(110, points());
        main.findViewById(R.id.droid).performClick();
        assertTrue(showsText(latestDialog(), "App task"));
        press(BUTTON_POSITIVE);
        // Confirming the app task dialog leaves the sliding panel anchored.
        assertEquals(PanelState.ANCHORED, panel(main).getPanelState());
        main.findViewById(R.id.selfdroid).performClick();
        // Self-install first enables the package-added receiver, then opens the store link.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, AppInstalledReciver.class)));
        assertEquals(STORE, nextStarted(main).getDataString());
        // The install reaches the enabled receiver (Robolectric registers it without its data scheme, so deliver it).
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME));
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.broadcastReceiver instanceof AppInstalledReciver) w.broadcastReceiver.onReceive(app, added);
        // Two toast texts from the usage countdown, matched as substrings.
        String seconds = " \u09b8\u09c7\u0995\u09c7\u09a8\u09cd\u09a1", done = "\u0985\u09cd\u09af\u09be\u09aa \u098f \u09ab\u09c7\u09b0\u09a4";
        idle(130); // the usage countdown runs only while the installed app runs
        // With no running process for GAME, neither toast appears.
        assertFalse(toastShown(seconds) || toastShown(done));
        // Listing GAME as a running process lets the next 130 seconds produce both toasts.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(new ActivityManager.RunningAppProcessInfo(GAME, 99, null)));
        idle(130);
        assertTrue(toastShown(seconds) && toastShown(done));
    }

    @Test
    public void drawerAndMenuItemsActAndBackClosesThemFirst() {
        signedIn(EMAIL);
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Pairs of drawer item and the pager page it must select; home comes last, so the pager
        // ends on page 0.
        int[][] pages = {{R.id.notifications, 1}, {R.id.convert, 2}, {R.id.withdraw, 3}, {R.id.dashboard, 4}, {R.id.home, 0}};
        for (int[] page : pages) {
            drawerItem(main, page[0]);
            assertEquals(page[1], pager.getCurrentItem());
            assertFalse(main.findViewById(R.id.nav_view).isShown());
        }
        drawerItem(main, R.id.payment);
        assertEquals(Payment.class.getName(), nextStarted(main).getComponent().getClassName());
        drawerItem(main, R.id.group);
        assertEquals("https://example.com/group", nextStarted(main).getDataString());
        drawerItem(main, R.id.share);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must hold the key and a store link, and must contain no percent sign.
        assertTrue(shared.contains(key()) && shared.contains("details?id=") && !shared.contains("%"));
        drawerItem(main, R.id.rate);
        assertTrue(showsText(latestDialog(), "Rate the app"));
        latestDialog().dismiss();
        drawerItem(main, R.id.refer);
        latestDialog().findViewById(R.id.copyuniquekey).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toastShown("Refer key copied"));
        // Each target gets a newly opened refer dialog, because the click must dismiss it. A
        // target that starts a chooser is unwrapped to its inner intent.
        for (int target : new int[]{R.id.fb, R.id.messenger, R.id.whatsapp, R.id.imo, R.id.more}) {
            drawerItem(main, R.id.refer);
            Dialog refer = latestDialog();
            refer.findViewById(target).performClick();
            Intent share = nextStarted(main);
            if (Intent.ACTION_CHOOSER.equals(share.getAction())) share = share.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(key()));
            assertFalse(refer.isShowing());
        }
        shadowOf(main).clickMenuItem(R.id.tips);
        assertEquals(5, pager.getCurrentItem());
        shadowOf(main).clickMenuItem(R.id.support);
        press(BUTTON_POSITIVE);
        // Support needs the dialog confirmed; the started chooser wraps a mail intent whose
        // scheme-specific part is the address.
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
        shadowOf(main).clickMenuItem(R.id.info);
        assertEquals(PanelState.ANCHORED, panel(main).getPanelState());
        openDrawer(main);
        // With the drawer open and the panel anchored, one Back closes the drawer and collapses
        // the panel. The next Back only toasts, and the one after finishes the screen.
        main.onBackPressed();
        assertFalse(main.findViewById(R.id.nav_view).isShown());
        assertEquals(PanelState.COLLAPSED, panel(main).getPanelState());
        main.onBackPressed();
        assertTrue(toastShown("Press BACK again to exit"));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void remoteConfigSetsPanelTipsAndLimitsAndAsksForUpdates() {
        signedIn(EMAIL);
        // Mutable, so the second half can change updateapp and panel and set the values again.
        Map<String, String> config = new HashMap<>(Map.of("updateapp", "true", "minpoint", "2000",
                "tips_main", "[{\"title\":\"Remote tip\",\"descriptions\":[{\"description\":\"Wait %d s\"}]},{\"title\":\"Bare panel tip\"}]",
                "tips", "[{\"title\":\"Bare page tip\"}]"));
        // Set before main(), so the screen reads them at start.
        FirebaseRemoteConfig.getInstance().setFetchedValues(config);
        MainActivity main = main();
        assertTrue(showsText(latestDialog(), "Update available"));
        assertTrue(showsText(main, "Remote tip"));
        // A tip with no descriptions still becomes its own group, index 1 in the panel's list.
        ExpandableListView panelTips = ((ViewGroup) panel(main).getChildAt(1)).findViewById(R.id.expend);
        assertEquals("Bare panel tip", panelTips.getExpandableListAdapter().getGroup(1));
        shadowOf(main).clickMenuItem(R.id.tips);
        ExpandableListView pageTips = ((ViewGroup) main.findViewById(R.id.viewpager)).getChildAt(5).findViewById(R.id.expend);
        assertEquals("Bare page tip", pageTips.getExpandableListAdapter().getGroup(0));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 shows the minpoint value from config.
        assertTrue(showsText(main, "at least 2000 points"));
        // Positive opens the store link; negative then finishes the screen.
        press(BUTTON_POSITIVE);
        assertEquals(STORE, nextStarted(main).getDataString());
        press(BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        // 406 on /connect: the forced update dialog, which Back does not close
        config.put("updateapp", "false");
        config.put("panel", "false");
        FirebaseRemoteConfig.getInstance().setFetchedValues(config);
        // With updateapp false, this minimum version alone brings the update dialog. Because panel
        // is false, the panel is hidden.
        server.setMinVersion(99);
        main = main();
        Dialog update = latestDialog();
        assertTrue(showsText(update, "Update available"));
        update.onBackPressed();
        assertTrue(update.isShowing());
        assertEquals(PanelState.HIDDEN, panel(main).getPanelState());
        press(BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushedNoticesShowOnStartOrNewIntent() {
        signedIn(EMAIL);
        push("type", "bell", "title", "Bell title", "content", "Bell content", "action", "refer", "action_title", "Invite");
        // The push starts MainActivity. That intent is kept so later pushes can be delivered
        // through controller.newIntent.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity main = main();
        assertTrue(showsText(latestDialog(), "Bell content"));
        // The bell's refer action opens a dialog that shows the user's key.
        press(BUTTON_POSITIVE);
        assertTrue(showsText(latestDialog(), key()));
        latestDialog().dismiss();
        push("type", "info", "title", "Info title", "content", "Info content", "action", "https://example.com/offer", "action_title", "Open");
        controller.newIntent(opened);
        assertTrue(showsText(latestDialog(), "Info content"));
        press(BUTTON_POSITIVE);
        // An action holding a URL opens that URL.
        assertEquals("https://example.com/offer", nextStarted(main).getDataString());
        push("type", "gift", "title", "Gift title", "content", "Gift content", "action", "refer", "action_title", "Take");
        controller.newIntent(opened);
        // A gift first shows the animation and holds back its dialog. After five simulated
        // seconds, the animation hides and the dialog appears.
        View animation = main.findViewById(R.id.animation);
        assertTrue(animation.isShown());
        assertFalse(showsText(latestDialog(), "Gift content"));
        idle(5);
        assertFalse(animation.isShown());
        assertTrue(showsText(latestDialog(), "Gift content"));
        // Picked up by the next start, which toasts that the app is current.
        push("type", "forceupdateui");
        main();
        assertTrue(toastShown("The app is up to date."));
    }

    @Test
    public void authFailureShowsTheLogoutDialogAndLogoutReturnsToLogin() {
        signedIn(EMAIL);
        MainActivity main = main();
        // Twenty seconds let the ads load before five is clicked.
        idle(20);
        // With status joined, closing the ad brings a logout dialog that Back cannot dismiss.
        server.setStatus(EMAIL, "joined");
        main.findViewById(R.id.five).performClick();
        press(BUTTON_POSITIVE);
        Dialog logout = latestDialog();
        assertTrue(showsText(logout, "Your session has ended"));
        logout.onBackPressed();
        assertTrue(logout.isShowing());
        press(BUTTON_POSITIVE);
        assertLoggedOut(main);
        AppPreferences prefs = new AppPreferences(app, null);
        // A stale token leads to the same dialog at start.
        prefs.setRememberToken("stale");
        main();
        assertTrue(showsText(latestDialog(), "Your session has ended"));
        server.setStatus(EMAIL, "active");
        // The real token and active status let the drawer's logout item be tested too.
        prefs.setRememberToken(server.rememberToken(EMAIL));
        main = main();
        drawerItem(main, R.id.logout);
        assertLoggedOut(main);
    }

    @Test
    public void slotsDecideTheAdButtons() {
        signedIn(EMAIL);
        server.setLimit("bonus", 0);
        // Each check uses a new screen, so the changed limits apply from its start.
        assertButtons(freshMain(), "one", "onefb", "five");
        server.setLimit("bonus", 10);
        server.setLimit("video", 0);
        server.offerApp(true, "https://play.google.com/store/apps/details?id=" + GAME, GAME);
        assertButtons(freshMain(), "droid", "selfdroid", "fbbonus");
        server.setStatus(EMAIL, "hold");
        MainActivity main = freshMain();
        // With no names, this asserts that no ad button is shown.
        assertButtons(main);
        assertTrue(showsText(main, "Your account is on hold."));
    }

    @Test
    public void bonusNeedsTheClickDurationAndServerVerdictsShowDialogs() {
        signedIn(EMAIL);
        server.setWallet(EMAIL, 100, 0);
        // An empty remote reward list keeps the built-in reward ids, so the video still loads.
        FirebaseRemoteConfig.getInstance().setFetchedValues(Map.of("minclkduration", "2", "maxclkduration", "2", "reward", "[]"));
        // The first screen only makes the fetched config active (see freshMain); the second one
        // uses it.
        freshMain();
        MainActivity main = freshMain();
        main.findViewById(R.id.bonus).performClick();
        press(BUTTON_NEUTRAL);
        // Closing at once, under the 2 s minimum, removes 5 points: 100 to 95.
        press(BUTTON_POSITIVE);
        assertTrue(showsText(latestDialog(), "You closed the ad before 2 seconds"));
        assertTrue(toastShown("5 points removed"));
        assertEquals(95, points());
        idle(20);
        main.findViewById(R.id.bonus).performClick();
        press(BUTTON_NEUTRAL);
        // 2.1 real seconds between Visit and Close exceed the 2 s duration, so 10 points are
        // added: 95 to 105.
        sleep(2100);
        press(BUTTON_POSITIVE);
        assertTrue(toastShown("You got 10 points."));
        assertEquals(105, points());
        assertTrue(showsText(main, "Points: 105"));
        // No bonus left: the /tick after the close brings the impression button; an impression over the limit is a warning.
        server.setLimit("bonus", 0);
        idle(20);
        assertTrue(main.findViewById(R.id.one).isShown() && !main.findViewById(R.id.bonus).isShown());
        // With no impression slot, the impression close gets a warning dialog instead of points.
        server.setLimit("impression", 0);
        main.findViewById(R.id.one).performClick();
        press(BUTTON_POSITIVE);
        assertTrue(showsText(latestDialog(), "Wrong activity"));
        latestDialog().dismiss();
        // On hold, closing the five ad is rejected as invalid.
        server.setStatus(EMAIL, "hold");
        idle(20);
        main.findViewById(R.id.five).performClick();
        press(BUTTON_POSITIVE);
        assertTrue(showsText(latestDialog(), "Invalid activity"));
    }

    @Test
    public void retryResendsTheFailedRequestAndQueuedSnackbarsFollow() {
        signedIn(EMAIL);
        server.setLimit("impression", 0);
        // With this outage the start ends in the Connect snackbar. Clearing it and clicking
        // Connect loads the screen.
        server.setOutage(-1);
        MainActivity main = main();
        assertSnackbar(main, "Could not connect to the server.", "Connect");
        server.setOutage(0);
        clickSnackbar(main);
        assertTrue(showsText(main, "Unique key: " + key()));
        idle(20);
        // /activity answers server errors: after two re-sends one snackbar shows and the other waits in the queue
        main.findViewById(R.id.five).performClick();
        // Set after the click but before Close, so only the requests sent on close get 503.
        server.setOutage(503);
        press(BUTTON_POSITIVE);
        assertSnackbar(main, "Could not connect to the server.", "Connect");
        server.setOutage(0);
        server.addNotice(EMAIL, Map.of("title", "Fresh news"));
        clickSnackbar(main);
        assertSnackbar(main, "Could not save your last task.", "Retry");
        // Connecting again reloads the notifications; the expanded group follows the new list.
        ExpandableListView notices = ((ViewGroup) main.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.expend);
        assertTrue(notices.isGroupExpanded(1) && !notices.isGroupExpanded(0));
        clickSnackbar(main);
        // The saved task is re-sent, so its 15-point reward arrives only now.
        assertEquals(15, points());
        assertTrue(showsText(main, "Points: 15"));
        // A bonus ad closed unclicked with no impression slot sends only a /tick; it cannot connect.
        idle(20);
        main.findViewById(R.id.bonus).performClick();
        // Again set between the click and Close, so the /tick sent on close fails.
        server.setOutage(-1);
        press(BUTTON_POSITIVE);
        idle(2);
        assertSnackbar(main, "Could not load the tasks.", "Retry");
        server.setOutage(0);
        server.offerApp(true, "", "");
        clickSnackbar(main);
        idle(20);
        assertTrue(main.findViewById(R.id.droid).isShown());
        // The retried /tick brings the droid button but no points.
        assertEquals(15, points());
    }

    private MainActivity main() {
        // setup runs create, start and resume. idle(0) then delivers the requests that were sent,
        // without moving the clock.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idle(0);
        return controller.get();
    }

    /** Ends the screen started last (its fetched config is active from now on) and starts a new one, with its ads. */
    private MainActivity freshMain() {
        // The earlier screen is torn down through stop and destroy before the new one starts.
        if (controller != null) controller.pause().stop().destroy();
        MainActivity main = main();
        // Seventy seconds give the ad buttons time to settle.
        idle(70);
        return main;
    }

    private void idle(int seconds) {
        // Runs every task due within the given span of simulated time. settle then waits until the
        // queued requests are delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    private String key() {
        return (String) server.user(EMAIL).get("hash");
    }

    private int points() {
        return (Integer) server.user(EMAIL).get("point");
    }

    /** Clicks a button of the newest dialog (the ad stand-in: Visit = neutral, Close = positive). */
    private void press(int which) {
        // Idling first lets a pending dialog appear; idling after delivers the requests the click
        // sent.
        idle(0);
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        idle(0);
    }

    private boolean toastShown(String part) {
        // Searches every toast shown so far in the test, so a match may come from an earlier step.
        // Only toasts whose view holds R.id.text can match.
        for (Toast toast : shadowOf(app).getShownToasts()) {
            View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
            if (text instanceof TextView && ((TextView) text).getText().toString().contains(part)) return true;
        }
        return false;
    }

    private void assertButtons(MainActivity main, String... names) {
        List<String> shown = new ArrayList<>();
        for (int id : AD_BUTTONS) if (main.findViewById(id).isShown()) shown.add(main.getResources().getResourceEntryName(id));
        assertEquals(Arrays.asList(names), shown);
    }

    private void assertSnackbar(MainActivity main, String text, String action) {
        // Joining text and action into one string makes a failure show both.
        assertEquals(text + " / " + action, ((TextView) main.findViewById(R.id.snackbar_text)).getText() + " / "
                + ((TextView) main.findViewById(R.id.snackbar_action)).getText());
    }

    private void clickSnackbar(MainActivity main) {
        main.findViewById(R.id.snackbar_action).performClick();
        idle(0);
    }

    private SlidingUpPanelLayout panel(MainActivity main) {
        return main.findViewById(R.id.sliding_layout);
    }

    private void openDrawer(MainActivity main) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(main.findViewById(R.id.nav_view).isShown());
    }

    private void drawerItem(MainActivity main, int id) {
        openDrawer(main);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The item's view is found by its MenuItem tag.
        nav.findViewWithTag(nav.getMenu().findItem(id)).performClick();
        idle(0);
    }

    private void assertLoggedOut(MainActivity main) {
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // An empty token is what logged out means here.
        assertEquals("", new AppPreferences(app, null).getRememberToken());
    }

    /** A pushed message as the messaging service receives it. */
    private void push(String... data) {
        Intent intent = new Intent(app, NoticeMessagingService.class);
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // Creates the service and hands it the intent as start id 1.
        Robolectric.buildService(NoticeMessagingService.class, intent).create().startCommand(0, 1);
    }
}
