/*
 * Drives the login screens through Robolectric against a local BackendServer. The tests cover
 * field errors, server errors, the account problem dialog, retry after a lost connection, password
 * reset, account creation with a refer id, the phone-state permission path, joining two accounts,
 * moving an account to this phone, and login texts from remote config. Helpers type into fields,
 * click and then settle until requests are answered, and follow the intent an activity started
 * last into a new activity. Each test seeds users on the server, acts through the UI, and checks
 * both the server's records and the stored session.
 */
package com.selletec.flexicash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.android.volley.RequestQueue;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.login.ConnectAccount;
import com.selletec.flexicash.login.CreateAccount;
import com.selletec.flexicash.login.JoinAccount;
import com.selletec.flexicash.login.Login;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowToast;

/** Sign in errors, reset, create, join and connect, run from the Login screen against the backend stand-in. */
public class AccountJobsTest extends AppTestBase {
    /**
     * The account screens request this permission before they read the device id.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads the inline error that the form set on the field; it is null when no error is shown.
     */
    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /** Clicks the view, then waits for every request to be answered. */
    private void click(View v) {
        v.performClick();
        settle();
    }

    /**
     * Settles first so that the dialog produced by the previous request is on screen before the
     * latest dialog is taken; which is an AlertDialog.BUTTON_ constant.
     */
    private void clickButton(int which) {
        settle();
        click(((AlertDialog) latestDialog()).getButton(which));
    }

    /** Starts the activity the given one started last (the screen a tap opened). */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // Fails the test when the last start went to a different screen. It then builds the target
        // with that same intent, so its extras arrive, and runs setup on it.
        Intent next = nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String toastText() {
        // The toast uses a custom view, so its message is read from the view with id text inside
        // it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * The server lookup throws IllegalArgumentException for an unknown address, and that case
     * becomes false here.
     */
    private boolean exists(String email) {
        try {
            server.user(email);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Opens a fresh Login, fills both fields, submits and waits for the answer, then returns the
     * screen for further steps.
     */
    private Login signIn(String email, String password) {
        Login login = start(Login.class);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login.findViewById(R.id.login));
        return login;
    }

    @Test
    public void signInShowsFieldErrorsServerErrorsAndTheAccountProblemDialog() {
        // Fields are checked password first, then an empty e-mail, then the e-mail format; each
        // error stops the submit before any dialog appears.
        server.addUser("Rahim", "rahim@example.com", "secret1");
        Login login = signIn("", "");
        assertEquals("Enter your password", error(login, R.id.password).toString());
        type(login, R.id.password, "secret1");
        click(login.findViewById(R.id.login));
        assertEquals("Enter your e-mail", error(login, R.id.email).toString());
        type(login, R.id.email, "rahim@example");
        click(login.findViewById(R.id.login));
        assertEquals("This e-mail is not valid", error(login, R.id.email).toString());
        assertNull(latestDialog());

        // A well-formed but unknown address gets the server's message on screen and leaves no
        // remember token stored.
        type(login, R.id.email, "nobody@example.com");
        click(login.findViewById(R.id.login));
        assertTrue(showsText(login, "These credentials do not match our records."));
        assertEquals("", new AppPreferences(app, null).getRememberToken());
        // A 500 outage must also leave the token empty; setOutage(0) returns the server to normal
        // for the next step.
        server.setOutage(500, Map.of());
        click(login.findViewById(R.id.login));
        server.setOutage(0);
        assertEquals("", new AppPreferences(app, null).getRememberToken());

        // An account on hold gets the problem dialog even with correct details. Its positive
        // button starts a chooser whose inner intent mails the support address, and then the
        // dialog closes.
        server.setStatus("rahim@example.com", "hold");
        type(login, R.id.email, "rahim@example.com");
        click(login.findViewById(R.id.login));
        assertTrue(showsText(latestDialog(), "Login problem"));
        assertTrue(showsText(latestDialog(), "Your account is on hold."));
        clickButton(AlertDialog.BUTTON_POSITIVE);
        Intent mail = nextStarted(login).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.supportmail), mail.getData().getSchemeSpecificPart());
        assertFalse(latestDialog().isShowing());
        assertEquals("", new AppPreferences(app, null).getRememberToken());
    }

    @Test
    public void signInWithoutConnectionRetriesFromTheSnackbar() throws Exception {
        server.addUser("Rahim", "rahim@example.com", "secret1");
        // The port is kept so that a new server can listen at the address the app already uses,
        // once the first server is stopped to cut the connection.
        int port = server.port();
        server.stop();
        Login login = signIn("rahim@example.com", "secret1");
        assertTrue(showsText(login, "No internet connection."));
        server = BackendServer.start(port);
        // The new server starts empty, so the user is added again before the retry.
        server.addUser("Rahim", "rahim@example.com", "secret1");
        // Tapping the snackbar action repeats the sign in. Success shows once Login starts another
        // screen, and the stored remember token must match the server's.
        click(login.findViewById(R.id.snackbar_action));
        waitFor(() -> nextStarted(login) != null);
        assertFalse(showsText(login, "No internet connection."));
        assertEquals(server.rememberToken("rahim@example.com"), new AppPreferences(app, null).getRememberToken());
    }

    @Test
    public void resetPasswordChecksTheEmailThenShowsTheServersMessage() {
        server.addUser("Rahim", "rahim@example.com", "secret1");
        Login login = start(Login.class);
        click(login.findViewById(R.id.resetPass));
        AlertDialog dialog = (AlertDialog) latestDialog();
        // The reset dialog runs the same e-mail checks and stays open after a local error.
        click(dialog.findViewById(R.id.reset));
        assertEquals("Enter your e-mail", ((EditText) dialog.findViewById(R.id.email)).getError().toString());
        ((EditText) dialog.findViewById(R.id.email)).setText("rahim.example.com");
        click(dialog.findViewById(R.id.reset));
        assertEquals("This e-mail is not valid", ((EditText) dialog.findViewById(R.id.email)).getError().toString());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.email)).setText("nobody@example.com");
        // The server's not-found message shows on the Login screen, and the reset dialog is opened
        // again for the next attempt.
        click(dialog.findViewById(R.id.reset));
        assertTrue(showsText(login, "We can't find a user with that e-mail address."));

        click(login.findViewById(R.id.resetPass));
        dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText("rahim@example.com");
        // A known address gets a result dialog with a fixed title and the server's message naming
        // that address.
        click(dialog.findViewById(R.id.reset));
        assertTrue(showsText(latestDialog(), "A new password was sent to your e-mail."));
        assertTrue(showsText(latestDialog(), "We have e-mailed your password reset link to rahim@example.com."));
    }

    @Test
    public void createAccountWithAReferIdEnteredThroughItsDialog() {
        // addUser returns the new user's key, which serves here as the refer id.
        String friend = server.addUser("Rahim", "rahim@example.com", "secret1");
        Login login = start(Login.class);
        // Switching to the sign-up half reveals the sign-up button, which starts CreateAccount.
        login.findViewById(R.id.signuphalf).performClick();
        login.findViewById(R.id.signup).performClick();
        CreateAccount create = follow(login, CreateAccount.class);
        assertFalse(create.findViewById(R.id.referid).isShown());
        // The refer id field stays hidden until the dialog's positive button is pressed, and that
        // press also hides the link that opened the dialog.
        click(create.findViewById(R.id.isreferid));
        assertTrue(showsText(latestDialog(), "Refer ID"));
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(create.findViewById(R.id.referid).isShown());
        assertFalse(create.findViewById(R.id.isreferid).isShown());
        type(create, R.id.username, "Karim");
        type(create, R.id.email, "karim@example.com");
        type(create, R.id.password, "secret2");
        type(create, R.id.repeatpassword, "secret2");
        type(create, R.id.referid, friend);
        click(create.findViewById(R.id.login));
        // Success finishes CreateAccount, shows a toast naming the e-mail and starts Login, and
        // the friend's point total then equals BackendServer.REFER_POINTS.
        waitFor(create::isFinishing);
        assertEquals("Account created. Log in with karim@example.com.", toastText());
        assertEquals(Login.class.getName(), nextStarted(create).getComponent().getClassName());
        assertEquals("Karim", server.user("karim@example.com").get("name"));
        assertEquals(BackendServer.REFER_POINTS, server.user("rahim@example.com").get("point"));

        // Submitting the same details again, without a refer id, is refused by the server as a
        // taken e-mail.
        create = start(CreateAccount.class);
        type(create, R.id.username, "Karim");
        type(create, R.id.email, "karim@example.com");
        type(create, R.id.password, "secret2");
        type(create, R.id.repeatpassword, "secret2");
        click(create.findViewById(R.id.login));
        assertTrue(showsText(create, "The email has already been taken."));
    }

    @Test
    public void createAccountChecksTheFormAndAsksForThePhoneStateFirst() {
        // With the phone permission denied, CreateAccount asks for it on start with request code
        // 1.
        shadowOf(app).denyPermissions(PHONE);
        CreateAccount create = start(CreateAccount.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(create).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(PHONE, asked.requestedPermissions[0]);
        // A click without settle is enough here because these checks run locally, in the order
        // password, repeat, match, e-mail presence, e-mail format and name, each stopping at the
        // first failure.
        create.findViewById(R.id.login).performClick();
        assertEquals("Enter your password", error(create, R.id.password).toString());
        type(create, R.id.password, "secret2");
        create.findViewById(R.id.login).performClick();
        assertEquals("Repeat your password", error(create, R.id.repeatpassword).toString());
        type(create, R.id.repeatpassword, "secret3");
        create.findViewById(R.id.login).performClick();
        assertEquals("The passwords do not match", error(create, R.id.repeatpassword).toString());
        type(create, R.id.repeatpassword, "secret2");
        create.findViewById(R.id.login).performClick();
        assertEquals("Enter your e-mail", error(create, R.id.email).toString());
        type(create, R.id.email, "karim@");
        create.findViewById(R.id.login).performClick();
        assertEquals("This e-mail is not valid", error(create, R.id.email).toString());
        type(create, R.id.email, "karim@example.com");
        create.findViewById(R.id.login).performClick();
        assertEquals("Enter your name", error(create, R.id.username).toString());
        type(create, R.id.username, "Karim");
        // The local checks have queued no request.
        assertEquals(0, RequestQueue.pendingCount());

        // With a valid form but no permission, submitting creates no account on the server.
        create.findViewById(R.id.login).performClick();
        settle();
        assertFalse(exists("karim@example.com"));
        // A denied result shows the permission-needed dialog, whose positive button opens the
        // app's settings page; still no account exists.
        create.onRequestPermissionsResult(1, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(showsText(latestDialog(), app.getString(R.string.permissionneeded)));
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(create).getAction());
        assertFalse(exists("karim@example.com"));

        shadowOf(app).grantPermissions(PHONE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // Granting the permission resumes the submit without another click, and the device id from
        // the telephony service reaches the server.
        create.onRequestPermissionsResult(1, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(create::isFinishing);
        assertEquals("356938035643809", server.user("karim@example.com").get("device_id"));
    }

    @Test
    public void joinTwoAccountsLeavesTheSecondOneJoined() {
        String key1 = server.addUser("Rahim", "rahim@example.com", "secret1");
        String key2 = server.addUser("Karim", "karim@example.com", "secret2");
        // Gives each account points and money, 300 and 5 for the first and 200 and 7 for the
        // second, so that the join result can be checked.
        server.setWallet("rahim@example.com", 300, 5);
        server.setWallet("karim@example.com", 200, 7);
        Login login = start(Login.class);
        login.findViewById(R.id.repairhalf).performClick();
        login.findViewById(R.id.join).performClick();
        JoinAccount join = follow(login, JoinAccount.class);
        type(join, R.id.key, key1);
        type(join, R.id.email, "rahim@example.com");
        type(join, R.id.password, "secret1");
        type(join, R.id.key2, key2);
        type(join, R.id.email2, "karim@example.com");
        type(join, R.id.password2, "secret2");
        // Join first asks for confirmation naming the second account. After the positive button,
        // the success dialog reports what moved, and 300 plus 200 leaves 500 points on the first
        // account.
        click(join.findViewById(R.id.join));
        assertTrue(showsText(latestDialog(), "The points of karim@example.com move to the first account"));
        clickButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(showsText(latestDialog(), "Join Successful"));
        assertTrue(showsText(latestDialog(), "Accounts joined: 200 points and 7 Tk moved to rahim@example.com."));
        assertEquals(500, server.user("rahim@example.com").get("point"));
        // Closing the result leads to a new Login, where signing in to the second account shows a
        // dialog saying it was joined.
        clickButton(AlertDialog.BUTTON_POSITIVE);
        login = follow(join, Login.class);

        type(login, R.id.email, "karim@example.com");
        type(login, R.id.password, "secret2");
        click(login.findViewById(R.id.login));
        assertTrue(showsText(latestDialog(), "This account was joined into another account."));
    }

    @Test
    public void connectMovesTheAccountToThisPhoneAndOpensTheMainScreen() throws Exception {
        server.addUser("Rahim", "rahim@example.com", "secret1");
        // A direct HTTP login with device_id old-phone ties the account to another device before
        // the app tries, so the app's own sign in meets a device mismatch.
        HttpURLConnection other = (HttpURLConnection) new URL(server.url() + "/login").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            out.write("email=rahim%40example.com&password=secret1&device_id=old-phone".getBytes());
        }
        assertEquals(200, other.getResponseCode());
        // Sets the key this app sends as its device id.
        new AppPreferences(app, null).setUniqueDeviceKey("this-phone");

        Login login = signIn("rahim@example.com", "secret1");
        assertTrue(showsText(login, "This account is used on another phone."));
        login.findViewById(R.id.repairhalf).performClick();
        login.findViewById(R.id.connect).performClick();
        ConnectAccount connect = follow(login, ConnectAccount.class);
        type(connect, R.id.email, "rahim@example.com");
        type(connect, R.id.password, "secret1");
        // Connect asks to move the account. Once confirmed, it finishes with a success dialog,
        // rebinds the server record to this-phone and stores the server's remember token.
        click(connect.findViewById(R.id.connect));
        assertTrue(showsText(latestDialog(), "Move the account rahim@example.com to this phone?"));
        clickButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(connect::isFinishing);
        assertTrue(showsText(latestDialog(), "Connect Successful"));
        assertTrue(showsText(latestDialog(), "Your account is now connected to this phone."));
        assertEquals("this-phone", server.user("rahim@example.com").get("device_id"));
        assertEquals(server.rememberToken("rahim@example.com"), new AppPreferences(app, null).getRememberToken());
        // ConnectAccount hands back to Login, which, with a stored session, finishes itself and
        // starts MainActivity.
        Login next = follow(connect, Login.class);
        assertTrue(next.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(next).getComponent().getClassName());
    }

    @Test
    public void loginTextsFollowTheRemoteConfigAndTheShortcutIsAskedOnce() {
        // With the default config, the welcome notice and login guide show, the sign-up rule
        // appears only on the sign-up half, and one shortcut to Login is pinned.
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        Login login = start(Login.class);
        settle();
        assertTrue(showsText(login, "Welcome! Please read the rules before you start."));
        assertTrue(showsText(login, "Log in with your e-mail and password."));
        assertFalse(showsText(login, "One account per phone."));
        login.findViewById(R.id.signuphalf).performClick();
        assertTrue(showsText(login, "One account per phone."));
        List<android.content.pm.ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(Login.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        // After clearing the pinned list, the second start must leave it empty, because the
        // shortcut is asked for only once.
        ShadowShortcutManager.reset();
        // The login config is a JSON array of key, value and show entries, where show false hides
        // the item. A value may carry HTML, which is rendered here as the plain text "Use the new
        // guide.".
        FirebaseRemoteConfig.getInstance().setFetchedValues(Map.of("login", "["
                + "{\"key\":\"login_notice\",\"value\":\"Old notice\",\"show\":false},"
                + "{\"key\":\"login_guide\",\"value\":\"Use the <b>new</b> guide.\",\"show\":true},"
                + "{\"key\":\"join_guide\",\"value\":\"Join guide\",\"show\":false}]"));
        login = start(Login.class);
        settle();
        assertTrue(showsText(login, "Use the new guide."));
        assertFalse(login.findViewById(R.id.loginnoticecard).isShown());
        login.findViewById(R.id.repairhalf).performClick();
        // join_guide is hidden by its entry, while the repair half still shows the connect hint.
        assertFalse(login.findViewById(R.id.join_guide).isShown());
        assertTrue(showsText(login, "New phone? Move your account to it."));
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
    }
}
