package com.selletec.flexicash;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.android.volley.RequestQueue;
import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.helper.AppPreferences;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the backend stand-in on a free loopback port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, so tests never fight over a fixed one.
        server = BackendServer.start(0);
        // Set before any activity is built, so the first request already goes to this test's
        // server.
        System.setProperty("flexicash.host", server.url());
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts; Robolectric denies permissions that were not
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        // Lets outstanding requests finish while the server still runs, so none is answered after
        // it stops.
        settle();
        server.stop();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    protected void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time because the server answers on other threads, which
        // idling the looper does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            // Real time has to pass between idles so background responses can be posted to the
            // main looper.
            sleep(10);
        }
    }

    /** Idles the main looper until every request sent has been delivered. */
    protected void settle() {
        // Unlike waitFor, reaching the deadline does not fail; the caller's next assertion shows
        // what is missing.
        long end = System.currentTimeMillis() + 10000;
        // A do-while always idles at least once, so posted main-thread work runs even with no
        // request pending.
        do {
            sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (RequestQueue.pendingCount() > 0 && System.currentTimeMillis() < end);
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A registered user whose remember token is already stored, as after a sign in. */
    protected String signedIn(String email) {
        server.addUser("Test User", email, "secret1");
        // The token comes from the server, so it matches the user just added.
        new AppPreferences(app, null).setRememberToken(server.rememberToken(email));
        return email;
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        settle();
        return main;
    }

    protected <T extends Activity> T start(Class<T> type) {
        // Unlike startMain this does not settle; callers wait for requests themselves.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    /** The activity started last by the given one, or null. */
    protected Intent nextStarted(Activity from) {
        // Each call takes the intent off the queue, so a second call returns the next one or null.
        return shadowOf(from).getNextStartedActivity();
    }

    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Whether a visible TextView under the view shows text containing the given part. */
    protected static boolean showsText(View view, String part) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees never
        // match.
        if (view == null || !view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (showsText(group.getChildAt(i), part)) return true;
        }
        return false;
    }

    protected static boolean showsText(Activity activity, String part) {
        return showsText(activity.getWindow().getDecorView(), part);
    }

    protected static boolean showsText(Dialog dialog, String part) {
        // A null or dismissed dialog counts as not showing text, so latestDialog() can be passed
        // directly.
        return dialog != null && dialog.isShowing() && showsText(dialog.getWindow().getDecorView(), part);
    }
}
