/*
 * Runs the registration screen for a new account from a username, email, password with
 * confirmation and an optional refer id. A tap on the register button checks the fields in a fixed
 * order and stops at the first failure, then checks the phone-state permission; when it is
 * missing, registerPending marks the attempt and onRequestPermissionsResult runs it again after a
 * grant. A passing attempt posts name, email, password and any refer id to the register endpoint
 * through the AccountPresenter, and showResult shows the server message from the JSON reply. The
 * refer button is hidden unless remote config enables refer, and opens a dialog tagged refer.
 */
package com.selletec.flexicash.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.account.login.AccountPresenter;
import com.selletec.flexicash.ViewModel.alert.contract.AlertContract;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that registers a new account with username, email and password.
 */
public class CreateAccount extends AppCompatActivity implements AlertContract.AlertView {

    // UI references.
    EditText passwordField;
    EditText repeatPasswordField;
    EditText emailField;
    /**
     * Named login in the layout ids, but its click starts a registration.
     */
    Button loginButton;
    EditText usernameField;
    Resources resources;
    AppPreferences session;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Device id, empty until the phone permission is granted.
     */
    String deviceId = "";
    // Set when a registration waits for the phone permission, so only that one is retried.
    boolean registerPending;
    View mainLayout;
    Button referButton;
    /**
     * Optional refer id; an empty value leaves refer out of the request.
     */
    EditText referIdField;

    AccountPresenter dialogPresenter;

    private void onLoginClick(View view) {
        attemptRegister();
    }

    private void onReferClick(View view) {
        // Opens the refer dialog tagged refer with no values attached; what its buttons do is up
        // to the presenter.
        dialogPresenter.showDialog(R.drawable.info_blue,
                resources.getString(R.string.referid),
                resources.getString(R.string.refferidcontent),
                "Input Refer", "Cancel",
                null, "", "refer", null);
    }

    private void attemptRegister() {

        String username = usernameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String repeat_password = repeatPasswordField.getText().toString();
        String refer = referIdField.getText().toString();

        // Check for a valid passwordField, if the user entered one.
        if (password.isEmpty() || repeat_password.isEmpty()) {
            // Each check sets one field error and returns, so only the first problem is shown:
            // with both passwords empty, only the password field is marked.
            if (password.isEmpty()) {
                passwordField.setError(resources.getString(R.string.inputpss));

                return;
            } else {
                repeatPasswordField.setError(resources.getString(R.string.confirmpass));

                return;
            }
        } else if (!password.equals(repeat_password)) {
            // Both fields filled but different, such as abc and abd, marks the repeat field.
            repeatPasswordField.setError(getResources().getString(R.string.passmissmatch));

            return;
        }

        // Check for a valid email address.
        if (!email.isEmpty()) {
            // Uses this class's own isValidEmail rather than the session check.
            if (!isValidEmail(email)) {
                emailField.setError(resources.getString(R.string.emailerror));

                return;
            }
        } else {
            emailField.setError(getResources().getString(R.string.inputemail));

            return;
        }

        // The username is checked last, so an empty username is reported only once passwords and
        // email pass.
        if (username.isEmpty()) {
            usernameField.setError(resources.getString(R.string.emptyusername));

            return;
        }

        // Without the phone permission the request is not sent; registerPending makes the grant
        // path call attemptRegister again, rerunning every check with the field values at that
        // time.
        if (session.checkPhonePermission()) {
            deviceId = session.getDeviceId();
        } else {
            session.checkPhonePermission();
            registerPending = true;

            session.hideKeyboard();

            return;
        }

        //Send the registration parameters to the server
        Map<String, String> values = new HashMap<>();
        values.put("name", username);
        values.put("email", email);
        values.put("password", password);

        // Blank refer ids are left out of the map rather than sent empty.
        if (!refer.isEmpty()) {
            values.put("refer", refer);
        }

        // Posted to the register path under the app name; the keyboard is hidden after the request
        // is handed off.
        dialogPresenter.submitRequest(AppConstants.appName + "/register", values);

        session.hideKeyboard();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {
        // Swaps the refer button for the refer id field, so the field shows in its place.
        referButton.setVisibility(View.GONE);
        referIdField.setVisibility(View.VISIBLE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showDialog(AlertDialog dialog) {
        dialog.show();
    }

    @Override
    public void showFirebaseMessage(FirebaseRemoteConfig remoteConfig) {

    }

    @Override
    public void showResult(Object result) {
        try {
            // Parses the reply as a JSON string; optString gives an empty message when the key is
            // missing.
            JSONObject response = new JSONObject((String) result);
            String serverMessage = response.optString("message");

            //inform the user that the request has been submitted.
            dialogPresenter.showToast(serverMessage);

            // After the toast, the presenter's delayed dismiss is scheduled; what it closes is up
            // to the presenter.
            dialogPresenter.scheduleDelayedDismiss();
        } catch (JSONException e) {
            // A reply that cannot be read is reported as a failed registration; the screen stays
            // open.
            e.printStackTrace();
            dialogPresenter.showErrorSnackbar("Unable to create account");
        }
    }

    @Override
    public void showParams(Map<String, String> params) {

    }

    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void showPopup(AlertDialog dialog) {
        // Hides and then dismisses the dialog handed over by the presenter.
        dialog.hide();
        dialog.dismiss();
    }

    @Override
    public void showErrorParams(Map<String, String> params) {

    }

    @Override
    public void showError(Object errorMessage) {
        if (errorMessage != null) {
            // Only CustomToast and Snackbar values are shown; any other type is dropped.
            if (errorMessage instanceof CustomToast) {
                ((CustomToast) errorMessage).show();
            } else if (errorMessage instanceof Snackbar) {
                ((Snackbar) errorMessage).show();
            }
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showMessage(Object message) {
        if (message != null) {
            if (message instanceof CustomToast) {
                ((CustomToast) message).show();
            } else if (message instanceof Snackbar) {
                ((Snackbar) message).show();
            }
        }
    }

    @Override
    public void showWarning(Object msg) {
        // A non-null value is cast straight to Snackbar, so it must be one.
        if (msg != null) {
            ((Snackbar) msg).dismiss();
        }
    }

    @Override
    public void dismissAll() {
        // Goes to the login screen and finishes this one, so back does not return to the form.
        startActivity(new Intent(this, Login.class));
        finish();
    }

    @Override
    public void showInfo(Object msg) {
        // Hides the keyboard before showing either an AlertDialog or a Snackbar; other types only
        // hide the keyboard.
        session.hideKeyboard();

        if (msg instanceof AlertDialog) {
            ((AlertDialog) msg).show();
        } else if (msg instanceof Snackbar) {
            ((Snackbar) msg).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_account);

        //opt into the using vector drawables
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        //opt in to to the action bar usage
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Create Account");

        //get instance of the session helper
        session = new AppPreferences(this, this);

        //load the resources
        resources = getResources();

        //setup alert screen
        String title = getResources().getString(R.string.createaccount);

        //get the main layout
        mainLayout = findViewById(R.id.mainlayout);

        // Found before the presenter is built, and used by hideProgress and the refer setup below.
        referButton = findViewById(R.id.isreferid);
        referIdField = findViewById(R.id.referid);

        //Intiate the alert preesenter for the set up
        dialogPresenter = new AccountPresenter(this, title, session);
        // Remote config comes from the presenter and decides below whether the refer button shows.
        remoteConfig = dialogPresenter.getRemoteConfig();

        // Set up the login form.
        usernameField = findViewById(R.id.username);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        repeatPasswordField = findViewById(R.id.repeatpassword);
        loginButton = findViewById(R.id.login);

        // Reads the device id now when the permission is already held.
        if (session.checkPhonePermission()) {
            deviceId = session.getDeviceId();
        } else {
            session.checkPhonePermission();
        }

        // Hidden when remote config's refer flag is false; the listener is still set, but a gone
        // button cannot be tapped.
        if (!remoteConfig.getBoolean("refer")) {
            referButton.setVisibility(View.GONE);
        }

        referButton.setOnClickListener(this::onReferClick);

        loginButton.setOnClickListener(this::onLoginClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Closes any loading view the presenter holds before the activity is destroyed.
        dialogPresenter.dismissLoading();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow hides the keyboard and closes the screen.
        if (item.getItemId() == android.R.id.home) {
            session.hideKeyboard();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only request code 1 is handled. A grant reads the device id, stores it through the session
     * and reruns a held registration; a denial leads to the settings alert or another permission
     * check.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        //check if the request code is for reading the phone's state
        if (requestCode == 1) {

            // If request is cancelled, the result arrays are empty.

            //check for the permission value
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

                assert tm != null;
                String unique_key = tm.getDeviceId();

                deviceId = unique_key;

                // Stored through the session as well as in deviceId.
                session.setUniqueDeviceKey(unique_key);

                // Retries the registration that was held back for the permission, if there was one.
                if (registerPending) {
                    // Rerun with the current field values, so edits made during the permission
                    // prompt are used.
                    attemptRegister();
                }

            } else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                //permission was denied; ask again unless the user chose not to be asked
                if (Build.VERSION.SDK_INT >= 23) {

                    // On API 23 and up, no rationale after a denial means the user chose not to be
                    // asked again, so the alert offering settings or closing the app is shown.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {

                        dialogPresenter.showAlert(R.drawable.error,
                                remoteConfig.getString("permissionneeded"),
                                remoteConfig.getString("permissionneededcontent"),
                                resources.getString(R.string.opensettings),
                                resources.getString(R.string.closeapp),
                                "dialog");

                    } else {
                        session.checkPhonePermission();
                    }
                } else {
                    // Below API 23 there is no rationale call, so the permission is simply checked
                    // again.
                    session.checkPhonePermission();
                }
            }
        }
    }
}
