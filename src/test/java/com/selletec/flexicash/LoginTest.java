package com.selletec.flexicash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.login.Login;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void signInStoresTheTokenAndOpensTheMainScreen() {
        server.addUser("Rahim", "rahim@example.com", "secret1");
        Login login = start(Login.class);
        assertTrue(showsText(login, "Log in"));
        ((EditText) login.findViewById(R.id.email)).setText("rahim@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        // The length check only waits for some token to be stored; the next line compares its
        // exact value.
        waitFor(() -> new AppPreferences(app, null).getRememberToken().length() > 5);
        assertEquals(server.rememberToken("rahim@example.com"), new AppPreferences(app, null).getRememberToken());
        Intent next = null;
        // Polls for up to 300 rounds, each a 10 ms sleep plus 100 ms of looper time. If nothing is
        // started, next stays null and the final assertion throws.
        for (int i = 0; i < 300 && next == null; i++) {
            sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = nextStarted(login);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
