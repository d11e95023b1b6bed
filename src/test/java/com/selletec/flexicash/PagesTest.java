/*
 * Drives MainActivity's ViewPager pages under Robolectric against the test server, checking both
 * what the screens show and what the server stores for the user. Each test seeds a signed-in user
 * and wallet through `server`, starts MainActivity, switches pages with drawer(), then acts
 * through tap()/click(), which wait with settle() before returning. Views are looked up with
 * shown() and withText(), which walk only views that are shown under the pager, because pages
 * reuse view ids. Failures come from server.cut() or setOutage(), and retries go through the
 * snackbar's action button.
 */
package com.selletec.flexicash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selletec.flexicash.activity.MainActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tab pages (notifications, convert, withdraw, profile, tips) against the backend stand-in. */
@Config(qualifiers = "w360dp-h1600dp")
public class PagesTest extends AppTestBase {
    /**
     * The account every test signs in with; server.user(EMAIL) reads what the server holds for it.
     */
    private static final String EMAIL = "rahim@example.com";
    /**
     * Set by each test through startMain(), directly or via start(); every view helper reads from
     * it, so it must be set before the first lookup.
     */
    private MainActivity main;

    @Test
    public void notificationsListShowsMessagesImagesAndActionsAct() {
        signedIn(EMAIL);
        // Three notices are added, yet four groups are expected below, so the list also holds an
        // entry not added here ("Invite friends", tapped later).
        server.addNotice(EMAIL, Map.of("title", "Group news", "action", true, "action_type", "join_group", "action_title", "Join"));
        server.addNotice(EMAIL, Map.of("title", "Panel tips", "action", true, "action_type", "sliding_panel", "action_title", "Open"));
        server.addNotice(EMAIL, Map.of("title", "Bonus week", "image", true, "imgtxt", "+6", "action", true,
                "action_type", "home", "action_title", "Earn"));
        main = startMain();
        drawer(R.id.notifications);
        assertEquals(1, page());
        ExpandableListView list = shown(R.id.expend);
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertTrue(showsText(list, "Bonus week") && showsText(list, LocalDate.now().toString()));
        assertTrue(list.isGroupExpanded(3) && !list.isGroupExpanded(0));
        // The expanded group's body is a WebView filled through loadDataWithBaseURL, so its text
        // is read from the shadow's last loaded data rather than from a view.
        assertTrue(shadowOf((WebView) shown(R.id.description)).getLastLoadDataWithBaseURL().data.contains("Watch ads"));
        tap("Invite friends");
        // The invite entry opens a dialog with the user's refer key instead of expanding in place.
        assertEquals("FX1001", ((TextView) latestDialog().findViewById(R.id.referkey)).getText().toString());
        latestDialog().dismiss();
        tap("Bonus week");
        assertEquals("+6", ((TextView) shown(R.id.imgtxt)).getText().toString());
        // An action of type "home" switches the pager back to page 0.
        tap("Earn");
        assertEquals(0, page());
        // The page has just changed, so the drawer is used again before the next notice can be
        // tapped.
        drawer(R.id.notifications);
        tap("Panel tips");
        tap("Open");
        // An action of type "sliding_panel" opens the panel to its anchored state, not fully
        // expanded.
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED,
                ((SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout)).getPanelState());
        tap("Group news");
        tap("Join");
        // An action of type "join_group" leaves the app with an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());
    }

    @Test
    public void notificationsLoadAgainAfterALostConnection() {
        signedIn(EMAIL);
        // The seen-notifications request is cut before the page first loads, so the page shows its
        // error panel instead of the list.
        server.cut("GET /notifications/seen", true);
        main = startMain();
        drawer(R.id.notifications);
        assertNotNull(shown(R.id.errorload));
        // The request is restored before "Load again" is tapped, so the retry succeeds and the
        // panel goes away.
        server.cut("GET /notifications/seen", false);
        tap("Load again");
        assertNull(shown(R.id.errorload));
        assertTrue(showsText(pager(), "Welcome, Test User!"));
    }

    @Test
    public void convertShowsTheResultEverywhereAndLeadsToWithdraw() {
        // Worked numbers: the wallet starts at 2500 points and 30 balance.
        start(2500, 30);
        drawer(R.id.convert);
        Spinner points = shown(R.id.convertpoint);
        assertEquals(2, points.getCount());
        points.setSelection(1);
        // The second spinner entry is converted: 2500 → 500 points and 30 → 50 balance, so 2000
        // points became 20 balance, as the success card says.
        click(R.id.convert);
        assertEquals(500, server.user(EMAIL).get("point"));
        assertEquals(50, server.user(EMAIL).get("money"));
        assertTrue(showsText(shown(R.id.successcard), "got 20 balance. Points now: 500. Balance now: 50."));
        assertTrue(showsText(shown(R.id.lowpointcard), "You have 500, so 500 more are needed."));
        // The points figure outside the pager is updated from the same result.
        assertEquals("Points: 500", ((TextView) main.findViewById(R.id.point)).getText().toString());
        click(R.id.withdraw);
        // The success card's withdraw button moves the pager to page 3.
        assertEquals(3, page());
        assertTrue(showsText(shown(R.id.withdrawcard), "Your balance: 50."));
        // The profile page shows the same new figures.
        drawer(R.id.dashboard);
        assertEquals("Points: 500", text(R.id.user_point));
        assertEquals("Balance: 50", text(R.id.user_balance));
    }

    @Test
    public void convertShowsServerRefusalsAndRetriesAfterALostConnection() {
        start(1500, 0);
        drawer(R.id.convert);
        // The wallet is lowered on the server after the page has loaded, so the app still offers
        // to convert 1500 points and the server refuses.
        server.setWallet(EMAIL, 900, 0);
        click(R.id.convert);
        assertEquals("You do not have enough points.", snackbar().getText().toString());
        // During the outage the click must change nothing: points stay at 900.
        server.setOutage(500, Map.of());
        click(R.id.convert);
        server.setOutage(0);
        assertEquals(900, server.user(EMAIL).get("point"));
        server.setWallet(EMAIL, 1500, 0);
        // With the request cut the app shows its own message, keeps the points at 1500 and offers
        // a "Convert" retry on the snackbar.
        server.cut("POST /convert", true);
        click(R.id.convert);
        assertEquals("Could not convert points.", snackbar().getText().toString());
        assertEquals(1500, server.user(EMAIL).get("point"));
        server.cut("POST /convert", false);
        TextView retry = (TextView) main.findViewById(R.id.snackbar_action);
        assertEquals("Convert", retry.getText().toString());
        retry.performClick();
        settle();
        // The retry converts 1000 points (1500 → 500), and the success card replaces the convert
        // card.
        assertEquals(500, server.user(EMAIL).get("point"));
        assertNotNull(shown(R.id.successcard));
        assertNull(shown(R.id.convertcard));
    }

    @Test
    public void withdrawSendsTheRequestAndUpdatesBalanceAndHistory() {
        // Worked numbers: 1500 points and 80 balance.
        start(1500, 80);
        drawer(R.id.withdraw);
        assertTrue(showsText(shown(R.id.withdrawcard), "Your balance: 80."));
        RadioGroup methods = shown(R.id.payment);
        assertTrue(methods.getChildAt(0).isEnabled());
        // Only the first payment method can be chosen.
        assertFalse(methods.getChildAt(1).isEnabled());
        methods.getChildAt(0).performClick();
        Spinner amounts = shown(R.id.withdrawamnt);
        assertEquals(4, amounts.getCount());
        // The second amount entry is 60: the balance drops from 80 to 20.
        amounts.setSelection(1);
        numbers("01712345678", "01712345678");
        click(R.id.withdraw);
        assertEquals(20, server.user(EMAIL).get("money"));
        assertTrue(ShadowToast.showedCustomToast("Your withdraw request of 60 Tk is pending.", R.id.text));
        assertTrue(showsText(shown(R.id.successcard), "Your withdrawal of 60 was sent."));
        // After a withdrawal the success card also offers to convert the points still held.
        assertTrue(showsText(shown(R.id.convertpointcard), "you have 1500 points"));
        // Its convert button moves the pager to page 2.
        click(R.id.convert);
        assertEquals(2, page());
        drawer(R.id.dashboard);
        // The profile page shows the reduced balance, the 60 now pending, and the new history row
        // with number, method and status.
        assertEquals("Balance: 20", text(R.id.user_balance));
        assertEquals("Total pending: 60", text(R.id.total_pending));
        ListView history = shown(R.id.listview);
        assertTrue(showsText(history, "01712345678") && showsText(history, "wallet") && showsText(history, "pending"));
    }

    @Test
    public void withdrawRejectsMissingOrMismatchedNumbersAndRetriesAfterALostConnection() {
        // Zero points and 60 balance: enough for the second amount entry, which is 60.
        start(0, 60);
        drawer(R.id.withdraw);
        ((RadioGroup) shown(R.id.payment)).getChildAt(0).performClick();
        ((Spinner) shown(R.id.withdrawamnt)).setSelection(1);
        // Validation runs before any request: the empty number is reported on the first field.
        click(R.id.withdraw);
        assertEquals("Enter your Number", ((EditText) shown(R.id.phoneno)).getError().toString());
        // With the first number filled in, the missing repeat is reported on the second field.
        numbers("01712345678", "");
        click(R.id.withdraw);
        assertEquals("Enter your Number again", ((EditText) shown(R.id.confirmphoneno)).getError().toString());
        // Numbers that differ by one digit are reported as a mismatch on the second field.
        numbers("01712345678", "01712345679");
        click(R.id.withdraw);
        assertEquals("The two Number entries do not match", ((EditText) shown(R.id.confirmphoneno)).getError().toString());
        numbers("01712345678", "01712345678");
        // The server balance is lowered to 30 behind the app's back, so the server refuses the 60
        // and the snackbar shows its message.
        server.setWallet(EMAIL, 0, 30);
        click(R.id.withdraw);
        assertEquals("Your balance is too low.", snackbar().getText().toString());
        server.setWallet(EMAIL, 0, 60);
        // The balance is restored, and the request is cut so that the failure comes from the
        // connection.
        server.cut("POST /withdraw", true);
        click(R.id.withdraw);
        assertEquals("Could not send the withdrawal.", snackbar().getText().toString());
        server.cut("POST /withdraw", false);
        // The retry action resends the same withdrawal: 60 → 0, after which the low-balance card
        // shows.
        main.findViewById(R.id.snackbar_action).performClick();
        settle();
        assertEquals(0, server.user(EMAIL).get("money"));
        assertTrue(showsText(shown(R.id.lowbalancecard), "Your balance is 0."));
    }

    @Test
    public void profileShowsFiguresCopiesKeyAndChangesPassword() {
        // Worked numbers: 700 points, 40 balance, nothing paid yet.
        start(700, 40);
        drawer(R.id.dashboard);
        assertEquals(4, page());
        assertEquals("E-mail: " + EMAIL, text(R.id.email));
        assertEquals("Unique key: FX1001", text(R.id.unique_key));
        assertEquals("Points: 700", text(R.id.user_point));
        assertEquals("Balance: 40", text(R.id.user_balance));
        assertEquals("Total paid: 0", text(R.id.total_paid));
        // The key goes to the clipboard as a plain clip and a custom toast confirms it.
        click(R.id.copyuniquekey);
        assertEquals("FX1001", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertTrue(ShadowToast.showedCustomToast("Unique key copied", R.id.text));
        // The half button opens the password form.
        click(R.id.resetpasshalf);
        passwords("secret1", "secret2", "secret2");
        click(R.id.changepass);
        assertTrue(ShadowToast.showedCustomToast("Password Successfully Changed", R.id.text));
        // A successful change closes the form and shows the half button again.
        assertNull(shown(R.id.resetpasslayout));
        assertNotNull(shown(R.id.resetpasshalf));
    }

    @Test
    public void passwordChangeRejectsEmptyOrMismatchedFieldsAndAWrongPassword() {
        start(0, 0);
        drawer(R.id.dashboard);
        click(R.id.resetpasshalf);
        // Each row holds old password, new password, repeat, and the error expected.
        String[][] cases = {{"", "", "", "Enter your current password"}, {"secret1", "", "", "Enter a new password"},
                {"secret1", "secret2", "", "Repeat the new password"}, {"secret1", "secret2", "secret3", "The passwords do not match"}};
        for (String[] c : cases) {
            passwords(c[0], c[1], c[2]);
            click(R.id.changepass);
            // The field that carries the error follows from which entries are empty: rows 1 and 2
            // have no new password and go to oldpass (old also empty) or newpass; rows 3 and 4
            // have one and go to confirmnewpass.
            int field = c[1].isEmpty() ? (c[0].isEmpty() ? R.id.oldpass : R.id.newpass) : R.id.confirmnewpass;
            assertEquals(c[3], ((EditText) shown(field)).getError().toString());
        }
        // Well-formed fields with a wrong old password pass local checks, so the refusal comes
        // from the server as a snackbar, and the form stays open.
        passwords("wrong1", "secret2", "secret2");
        click(R.id.changepass);
        assertEquals("The old password is incorrect.", snackbar().getText().toString());
        assertNotNull(shown(R.id.resetpasslayout));
    }

    @Test
    public void historyPagesOnScrollAndRetriesAfterALostConnection() throws Exception {
        signedIn(EMAIL);
        // Worked numbers: 660 balance, twelve withdrawals of 50 leave 60, which the in-app
        // withdrawal of 60 below uses up.
        server.setWallet(EMAIL, 0, 660);
        for (int i = 1; i <= 12; i++) {
            // Withdrawals are posted straight to the server as form data, with account numbers
            // 01710001001 to 01710001012.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/withdraw").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("money=50&payment_method=wallet&account_number=0171000" + (1000 + i) + "&remember_token="
                        + server.rememberToken(EMAIL)).getBytes());
            }
            // getResponseCode sends the request and waits for it, so each withdrawal is stored
            // before the next one.
            assertEquals(200, c.getResponseCode());
        }
        main = startMain();
        drawer(R.id.dashboard);
        ListView history = shown(R.id.listview);
        // Only the first page of 10 is loaded at first.
        assertEquals(10, rows(history));
        // Cutting the history request makes the next-page load at the end of the list fail with a
        // snackbar.
        server.cut("GET /withdraw/me", true);
        scrollToEnd(history);
        assertEquals("No internet connection.", snackbar().getText().toString());
        server.cut("GET /withdraw/me", false);
        // The retry action loads the remaining two rows.
        main.findViewById(R.id.snackbar_action).performClick();
        settle();
        assertEquals(12, rows(history));
        // The last row is the first withdrawal made (i = 1), so the history lists the newest
        // first.
        assertEquals("01710001001", ((TextView) history.getAdapter().getView(11, null, history).findViewById(R.id.number)).getText().toString());
        // A withdrawal made in the app reloads page 1; paging then starts over at page 2.
        drawer(R.id.withdraw);
        ((RadioGroup) shown(R.id.payment)).getChildAt(0).performClick();
        ((Spinner) shown(R.id.withdrawamnt)).setSelection(1);
        // Reuses the steps of the withdraw tab: first method, second amount (60), matching
        // numbers.
        numbers("01712345678", "01712345678");
        click(R.id.withdraw);
        drawer(R.id.dashboard);
        history = shown(R.id.listview);
        // The history is back to one page of 10, out of 13 withdrawals now.
        assertEquals(10, rows(history));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Page 2 now brings the other 3: 10 + 3 = 13 rows.
        scrollToEnd(history);
        assertEquals(13, rows(history));
    }

    @Test
    public void tipsPageAndPanelTipsComeFromTheDefaults() {
        start(0, 0);
        // Tips is opened from the options menu, not the drawer, and is page 5.
        shadowOf(main).clickMenuItem(R.id.tips);
        settle();
        assertEquals(5, page());
        ExpandableListView tips = shown(R.id.expend);
        assertEquals(3, tips.getExpandableListAdapter().getGroupCount());
        assertTrue(tips.isGroupExpanded(0) && !tips.isGroupExpanded(1));
        // The first tip starts expanded and shows its image text.
        assertEquals("+6", ((TextView) shown(R.id.imgtxt)).getText().toString());
        tap("Earn now");
        assertEquals(0, page());
        // The info item opens the sliding panel, whose list lies outside the pager.
        shadowOf(main).clickMenuItem(R.id.info);
        settle();
        // The panel list is found from the panel's second child because shown() searches only the
        // pager.
        ExpandableListView panelTips = find(((ViewGroup) main.findViewById(R.id.sliding_layout)).getChildAt(1), R.id.expend);
        assertEquals(6, panelTips.getExpandableListAdapter().getGroupCount());
        assertTrue(panelTips.isGroupExpanded(0));
        String first = shadowOf((WebView) find(panelTips, R.id.description)).getLastLoadDataWithBaseURL().data;
        // "(?s)" lets "." match line breaks inside the HTML and "\d+" accepts any number of
        // seconds; the loaded text is passed as the failure message.
        assertTrue(first, first.matches("(?s).*stay on it for \\d+ seconds.*"));
        tap(panelTips, "Our group");
        tap(panelTips, "Join");
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());
    }

    /**
     * The wallet is set before startMain(), so the first load already shows these figures.
     */
    private void start(int points, int money) {
        signedIn(EMAIL);
        server.setWallet(EMAIL, points, money);
        main = startMain();
    }

    /**
     * Finds the drawer entry's view by using its MenuItem as the view tag, clicks it, and waits
     * with settle().
     */
    private void drawer(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.findViewWithTag(nav.getMenu().findItem(item)).performClick();
        settle();
    }

    private ViewPager pager() {
        return main.findViewById(R.id.viewpager);
    }

    private int page() {
        return pager().getCurrentItem();
    }

    /** The shown view with that id on the current page (pages reuse ids). */
    private <T extends View> T shown(int id) {
        return find(pager(), id);
    }

    /**
     * Depth-first search in child order; the first match wins. The unchecked cast hands the caller
     * whatever type it asks for, so a wrong type fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        // A view that is not shown returns null at once, which prunes its whole subtree, so a
        // same-id view on a hidden page is never found.
        if (!view.isShown()) return null;
        if (view.getId() == id) return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Same pruned depth-first walk as find(), matching a TextView whose whole text equals the
     * given text exactly.
     */
    private static TextView withText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private void tap(String text) {
        // Searches only the pager, so text in dialogs or the sliding panel needs the two-argument
        // form.
        tap(pager(), text);
    }

    /** Taps a button, or a list row (a group header) by its text. */
    private void tap(View root, String text) {
        // The text is passed as the failure message, so a missing label names itself.
        View view = withText(root, text);
        assertNotNull(text, view);
        // Buttons take a normal click; a non-clickable text is treated as part of a list row.
        if (view.isClickable()) view.performClick();
        else {
            // Climbs from the text to the view whose parent is the list, which is the row itself.
            View row = view;
            while (!(row.getParent() instanceof AbsListView)) row = (View) row.getParent();
            AbsListView list = (AbsListView) row.getParent();
            // performItemClick goes through the list's item-click handling, which is how group
            // headers in an ExpandableListView expand or collapse.
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
        settle();
        // Then advances the main looper clock 50 ms so that work posted with a short delay also
        // runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void click(int id) {
        // Failing here means the id is not shown on the current page, not just absent from the
        // layout.
        View view = shown(id);
        assertNotNull(view);
        view.performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) shown(id)).getText().toString();
    }

    /**
     * Looked up on the whole activity rather than the pager; null when no snackbar is shown.
     */
    private TextView snackbar() {
        return main.findViewById(R.id.snackbar_text);
    }

    private void numbers(String number, String again) {
        ((EditText) shown(R.id.phoneno)).setText(number);
        ((EditText) shown(R.id.confirmphoneno)).setText(again);
    }

    private void passwords(String old, String password, String again) {
        ((EditText) shown(R.id.oldpass)).setText(old);
        ((EditText) shown(R.id.newpass)).setText(password);
        ((EditText) shown(R.id.confirmnewpass)).setText(again);
    }

    /**
     * getCount() includes footer views, so they are subtracted to count data rows only.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its last row and lets it come to rest, as a fling ends. */
    private void scrollToEnd(ListView list) {
        // Jumps to the last position, which counts any footer.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The list's registered scroll listener is called with the idle state directly, as a
        // finished fling would report it, because the next-page load in these tests follows that
        // event.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The extra 300 ms and settle() let the page request and its reply reach the list.
        settle();
    }
}
