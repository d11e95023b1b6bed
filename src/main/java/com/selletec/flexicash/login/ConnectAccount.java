/*
 * Runs the screen that links an existing account, by email and password, to this device. A tap on
 * the connect button checks the fields and the phone-state permission, then asks the shared
 * AccountPresenter to show a confirmation dialog tagged connect that carries the email and
 * password. showParams posts a parameter map to the change_device endpoint, and showResult reads
 * the JSON reply, stores its remember_token and shows success. When the permission is missing,
 * connectPending marks the attempt so onRequestPermissionsResult can run it again once the
 * permission is granted.
 */
package com.selletec.flexicash.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.telephony.TelephonyManager;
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

public class ConnectAccount extends AppCompatActivity implements AlertContract.AlertView {
    Button connectButton;
    EditText emailField;
    EditText passwordField;
    AppPreferences session;
    /**
     * Device id, left empty until the phone permission is granted.
     */
    String deviceId = "";
    // Set when a connect waits for the phone permission, so only that connect is retried.
    boolean connectPending;
    Resources resources;
    /**
     * Built in onCreate with this activity as its view; dialogs, snackbars and requests all go
     * through it.
     */
    AccountPresenter dialogPresenter;
    FirebaseRemoteConfig remoteConfig;

    private void onConnectClick(View view) {
        attemptConnect();
    }

    private void attemptConnect() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean validPass = true, validEmail = true;

        // An empty password only marks the field, so checking goes on and an email error can show
        // as well.
        if (password.isEmpty()) {
            passwordField.setError(resources.getString(R.string.inputpss));
            validPass = false;
        }

        // An empty email ends the attempt at once; a badly formed one just flags the field and
        // clears validEmail.
        if (!email.isEmpty()) {
            if (!session.isValidEmail(email)) {
                emailField.setError(getResources().getString(R.string.emailerror));
                validEmail = false;
            }
        } else {
            emailField.setError(getResources().getString(R.string.inputemail));
            return;
        }

        boolean permissionResult = true;

        // Without the permission the device id cannot be read, so the attempt is held back and
        // connectPending lets the permission result run it again.
        if (session.checkPhonePermission()) {
            deviceId = session.getDeviceId();
        } else {
            session.checkPhonePermission();
            permissionResult = false;
            connectPending = true;

            session.hideKeyboard();
        }

        // All three must hold; for example a valid email with an empty password shows only the
        // field error and no dialog.
        if (validEmail && validPass && permissionResult) {

            //Send the parameters to be displayed in the alert box
            Map<String, String> values = new HashMap<>();
            values.put("email", email);
            values.put("password", password);

            // The email is passed twice to the format call for the confirm text; the values map
            // travels with the dialog tagged connect.
            dialogPresenter.showDialog(R.drawable.warning_red,
                    resources.getString(R.string.confirm),
                    String.format(resources.getString(R.string.connectcontent), email, email),
                    "Connect", "Cancel",
                    null, "", "connect", values);

            session.hideKeyboard();

        }
    }

    @Override
    public void showProgress() {
        // Used as the failure report: shows the unable-to-join snackbar and schedules the
        // presenter's delayed dismiss.
        dialogPresenter.showErrorSnackbar("Unable to join account");
        dialogPresenter.scheduleDelayedDismiss();
    }

    @Override
    public void hideProgress() {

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
            // The result is cast to String and parsed as JSON; a reply that is not valid JSON goes
            // to the catch and is reported through showProgress.
            JSONObject response = new JSONObject((String) result);
            String serverMessage = response.optString("message");
            // optString gives an empty string when the key is missing, and that is what gets
            // stored as the token.
            String remember_token = response.optString("remember_token");

            //inform the user that the request has been submitted.
            dialogPresenter.showSuccessDialog("Connect Successful", serverMessage);

            session.setRememberToken(remember_token);
            dialogPresenter.scheduleDelayedDismiss();

        } catch (JSONException e) {
            e.printStackTrace();

            showProgress();
        }
    }

    @Override
    public void showParams(Map<String, String> params) {
        // Posts the given parameters to the change_device path under the app name.
        dialogPresenter.submitRequest(AppConstants.appName + "/change_device", params);
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void showPopup(AlertDialog dialog) {
        // Hides and then dismisses the given dialog instead of showing it.
        dialog.hide();
        dialog.dismiss();
    }

    @Override
    public void showErrorParams(Map<String, String> params) {

    }

    @Override
    public void showError(Object errorMessage) {
        if (errorMessage != null) {
            // Only CustomToast and Snackbar messages are shown; other types are ignored.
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
        // Any non-null value here must be a Snackbar, since it is cast without a type check.
        if (msg != null) {
            ((Snackbar) msg).dismiss();
        }
    }

    @Override
    public void dismissAll() {
        // Opens the login screen and finishes this one so going back does not return here.
        startActivity(new Intent(this, Login.class));
        finish();
    }

    @Override
    public void showInfo(Object msg) {
        if (msg instanceof AlertDialog) {
            ((AlertDialog) msg).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_account);

        //opt into action bar usage
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //enable vector drawable usage
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        //load the resources
        resources = getResources();

        //change text from login to connect account
        setTitle("Connect Account");

        //instantiate the session object
        session = new AppPreferences(this, this);

        //Intiate the alert preesenter for the set up
        dialogPresenter = new AccountPresenter(this, resources.getString(R.string.connecting), session);
        // Kept for the texts of the permission-denied alert.
        remoteConfig = dialogPresenter.getRemoteConfig();

        //create the received objects
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        connectButton = (Button) findViewById(R.id.connect);

        //check for permission
        if (session.checkPhonePermission()) {
            // Reads the device id now when the permission is already held, so a connect needs no
            // further wait.
            deviceId = session.getDeviceId();
        } else {
            session.checkPhonePermission();
        }

        // The click handler is set last, after every field it reads has been found.
        connectButton.setOnClickListener(this::onConnectClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Closes any loading view the presenter holds before the activity is torn down.
        dialogPresenter.dismissLoading();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar hides the keyboard and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            session.hideKeyboard();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only request code 1, the phone-state request, is handled. A grant reads and stores the
     * device id and reruns a held connect; a denial either shows the alert to open settings or
     * close the app, or checks the permission again.
     */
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
                // The permission is checked again right before getDeviceId, which needs it; if it
                // is not held, nothing is stored.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                String unique_key = tm.getDeviceId();

                deviceId = unique_key;

                // Saved through the session as well as kept in deviceId.
                session.setUniqueDeviceKey(unique_key);

                // Retries the connect that was blocked waiting on the permission, if there was one.
                if (connectPending) {
                    attemptConnect();
                }

            } else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                //permission was denied; ask again unless the user chose not to be asked
                if (Build.VERSION.SDK_INT >= 23) {

                    // On API 23 and up, a denial with no rationale to show means the user chose
                    // not to be asked again, so only the settings alert is left.
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {

                        dialogPresenter.showAlert(R.drawable.error,
                                remoteConfig.getString("permissionneeded"),
                                remoteConfig.getString("permissionneededcontent"),
                                resources.getString(R.string.opensettings),
                                resources.getString(R.string.closeapp), "dialog");

                    } else {
                        session.checkPhonePermission();
                    }
                } else {
                    // Before API 23 there is no rationale call, so the permission is just checked
                    // again.
                    session.checkPhonePermission();
                }
            }
        }
    }
}
