/*
 * Opens the Payment activity through the MainActivity drawer and checks its pager: pending
 * withdrawals at index 0 and paid ones at index 1. The drawer click only starts an Intent, so
 * openPayment() builds Payment from that Intent with Robolectric. Data is seeded by posting
 * withdrawals straight to the server over HTTP, and waitFor() polls until the lists load. Further
 * tests cover paging and retry across a server stop and restart on the same port, and the logout
 * dialog when the session is refused.
 */
package com.selletec.flexicash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.ViewModel.history.TransactionItem;
import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.activity.Payment;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.login.Login;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The payment history screen opened from the drawer, its two lists, paging, retry and the 401 path. */
public class PaymentHistoryTest extends AppTestBase {
    /**
     * The account all seeding and sign-in use.
     */
    private static final String ME = "payee@example.com";

    @Test
    public void drawerOpensPendingAndPaidListsWithTheirBanners() throws Exception {
        signedIn(ME);
        // Worked numbers: 500 balance covers the 60 and the 120 withdrawals.
        server.setWallet(ME, 0, 500);
        withdraw(60, "wallet", "01711112222");
        // Only the 60 withdrawal exists when all are marked paid, so the 120 made after it stays
        // pending.
        server.markAllPaid(ME);
        withdraw(120, "mail", "me@mail.com");
        // The remote flag is turned off before Payment opens, so only the paid page's banner is
        // affected.
        FirebaseRemoteConfig.getInstance().setFetchedValues(Map.of("show_paid_banner", "false"));
        Payment pay = openPayment();
        waitFor(() -> list(pay, 0).getCount() == 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String today = LocalDate.now().toString();
        // A row reads money, date, masked account, method, status; accounts show as eight
        // asterisks and their last three characters, e.g. 01711112222 → ********222.
        assertEquals("120 " + today + " ********com mail pending", row(list(pay, 0), 0));
        pay.findViewById(R.id.paidtab).performClick();
        waitFor(() -> list(pay, 1).getCount() == 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The paid page lists only the wallet withdrawal.
        assertTrue(showsText(pay, "wallet") && !showsText(pay, "mail"));
        assertEquals("60 " + today + " ********222 wallet done", row(list(pay, 1), 0));
        // pending keeps the AdMob banner; the paid one turned off falls back to the Facebook banner
        assertTrue(banner(pay, 0) instanceof com.google.android.gms.ads.AdView);
        assertTrue(banner(pay, 1) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndRetriesWhenOffline() throws Exception {
        // Seeds 12 pending withdrawals of 51 to 62.
        seed(12);
        Payment pay = openPayment();
        ListView pending = list(pay, 0);
        // The first page holds 10.
        waitFor(() -> pending.getCount() == 10);
        pay.findViewById(R.id.paidtab).performClick();
        // The paid tab is visited and has no rows before going back.
        waitFor(() -> showsText(pay, "No payments yet."));
        pay.findViewById(R.id.pendingtab).performClick();
        scrollToEnd(pending);
        waitFor(() -> pending.getCount() == 12);
        // Position 11 is the oldest, 51, since pages are newest first.
        assertEquals("51", money(pending, 11));

        // The port is kept so the restarted server answers at the address the app already uses.
        int port = server.port();
        server.stop();
        scrollToEnd(pending);
        waitFor(() -> showsText(pay, "No internet connection."));
        server = BackendServer.start(port);
        // With 21 pending at 10 per page, page 3 holds only the 51 one, so the retry adds a single
        // row: 12 → 13.
        seed(21);
        pay.findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> pending.getCount() == 13);
        assertEquals("51", money(pending, 12));
        assertFalse(showsText(pay, "No internet connection."));
    }

    @Test
    public void authFailureShowsTheLogoutDialogWhoseButtonReturnsToLogin() {
        signedIn(ME);
        MainActivity main = startMain();
        // The status changes after MainActivity has started, so only Payment's request meets the
        // ended session.
        server.setStatus(ME, "joined");
        Payment pay = openPayment(main);
        waitFor(() -> showsText(latestDialog(), "Your session has ended. Please log in again."));
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The dialog offers no cancel: its negative button is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), nextStarted(pay).getComponent().getClassName());
        assertTrue(pay.isFinishing());
        // Logging out also clears the stored remember token.
        assertEquals("", new AppPreferences(app, null).getRememberToken());
    }

    private Payment openPayment() {
        return openPayment(startMain());
    }

    /**
     * Clicks the drawer's payment entry, checks that the started Intent targets Payment, and
     * builds the activity from it; setup() runs it through create, start and resume.
     */
    private Payment openPayment(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.findViewWithTag(nav.getMenu().findItem(R.id.payment)).performClick();
        Intent next = nextStarted(main);
        assertEquals(Payment.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Payment.class, next).setup().get();
    }

    private static ListView list(Payment pay, int page) {
        // Takes the pager's child at the page index, so it relies on both pages being attached and
        // in page order.
        return ((ViewPager) pay.findViewById(R.id.viewpager)).getChildAt(page).findViewById(R.id.listview);
    }

    private static View banner(Payment pay, int page) {
        // The banner is the first child of the page's ad container.
        ViewGroup ads = ((ViewPager) pay.findViewById(R.id.viewpager)).getChildAt(page).findViewById(R.id.adMobView);
        return ads.getChildAt(0);
    }

    /** The texts of a row on screen, joined by spaces. */
    private static String row(ListView list, int position) {
        // getChildAt counts on-screen children, hence the subtraction of the first visible
        // position; only rows on screen can be read, and each child must be a TextView.
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) b.append(i > 0 ? " " : "").append(((TextView) row.getChildAt(i)).getText());
        return b.toString();
    }

    private static String money(ListView list, int position) {
        // Reads the adapter's item, so it works for rows off screen as well.
        return ((TransactionItem) list.getItemAtPosition(position)).getMoney();
    }

    private void scrollToEnd(ListView list) {
        list.smoothScrollToPosition(list.getCount() - 1);
        // Two seconds of looper time let the smooth scroll finish and the next-page load start.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** A signed-in user with n pending withdrawals of 51, 52, ... Tk (newest first on the server's pages). */
    private void seed(int n) throws Exception {
        signedIn(ME);
        server.setWallet(ME, 0, 5000);
        // Each withdrawal i is 50 + i with account 0171111 followed by 1000 + i, e.g. i = 1 → 51
        // and 01711111001.
        for (int i = 1; i <= n; i++) withdraw(50 + i, "wallet", "0171111" + (1000 + i));
    }

    /** A withdraw request as the app's Withdraw tab sends it, straight to the server. */
    private void withdraw(int money, String method, String account) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/withdraw").openConnection();
        c.setDoOutput(true);
        // The body is sent as unescaped form data.
        c.getOutputStream().write(("remember_token=" + server.rememberToken(ME) + "&money=" + money
                + "&payment_method=" + method + "&account_number=" + account).getBytes());
        // Reading the response code sends the request and waits, so each seed is stored before the
        // next.
        assertEquals(200, c.getResponseCode());
    }
}
