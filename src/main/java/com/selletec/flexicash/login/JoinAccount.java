/*
 * Collects two accounts' unique keys, emails and passwords, validates them in a fixed order, and
 * asks the user to confirm joining them through a dialog built by AccountPresenter. The activity
 * is the presenter's AlertContract.AlertView, so the presenter calls back into it to show dialogs,
 * toasts, snackbars and results. showErrorParams posts a request to appName+"/join_account",
 * showResult parses the JSON reply into a success dialog, and dismissAll returns to Login. prefs
 * and requestHandler are built in onCreate, and the callbacks use them.
 */
package com.selletec.flexicash.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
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

public class JoinAccount extends AppCompatActivity implements AlertContract.AlertView  {

    /**
     * Fields without a 2 belong to the first account and fields ending in 2 to the second; onClick
     * reads all six into the _1 and _2 params.
     */
    EditText
            keyInput,
            emailInput,
            passwordInput,
            key2Input,
            email2Input,
            password2Input;

    Button
            joinButton;

    private AppPreferences prefs;
    AccountPresenter requestHandler;
    Resources resources;




    /**
     * Shows a fixed error snackbar and schedules the presenter's delayed dismiss; showResult also
     * calls it when the reply cannot be parsed, so here it serves as the failure path rather than
     * a progress display.
     */
    @Override
    public void showProgress() {
        requestHandler.showErrorSnackbar("Unable to join account");
        requestHandler.scheduleDelayedDismiss();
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
    public void showFirebaseMessage(FirebaseRemoteConfig firebaseRRemoteConfig) {

    }

    /**
     * Expects response to be the reply body as a JSON string; a missing "message" field gives an
     * empty string, so the success dialog still appears, with no body text.
     */
    @Override
    public void showResult(Object response) {
            try {
                JSONObject jsonString = new JSONObject((String)response);

                 String message = jsonString.optString("message");

                requestHandler.showSuccessDialog("Join Successful",message);

            } catch (JSONException e) {
                e.printStackTrace();
                showProgress();
            }
    }

    @Override
    public void showParams(Map<String, String> params) {

    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Hides and then dismisses the dialog, so despite the method name the dialog ends up closed.
     */
    @Override
    public void showPopup(AlertDialog dialog) {
        dialog.hide();
        dialog.dismiss();
    }

    /**
     * Shows CustomToast or Snackbar content; null or any other type is ignored.
     */
    @Override
    public void showError(Object content) {
        if(content != null)
        if(content instanceof  CustomToast) {
            ((CustomToast) content).show();
        }
        else if(content instanceof Snackbar) {
            ((Snackbar)content).show();
        }
    }

    /**
     * Posts params to appName+"/join_account" through the presenter, the only request this
     * activity submits; onClick builds its map with the keys hash_1, email_1, pass_1, hash_2,
     * email_2 and pass_2.
     */
    @Override
    public void showErrorParams(Map<String, String> params) {
        requestHandler.submitRequest(AppConstants.appName+"/join_account",params);

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showMessage(Object content) {
        if(content != null)
            if(content instanceof  CustomToast) {
                ((CustomToast) content).show();
            }
            else if(content instanceof Snackbar) {
                ((Snackbar)content).show();
            }

    }

    /**
     * Non-null content is cast to Snackbar and dismissed, so callers must pass only Snackbars
     * here.
     */
    @Override
    public void showWarning(Object content) {
        if(content != null) {
            ((Snackbar) content).dismiss();
        }

    }

    /**
     * finish() after starting Login takes this screen off the back stack, so Back from Login does
     * not return here.
     */
    @Override
    public void dismissAll() {

            Intent intent = new Intent(JoinAccount.this, Login.class);
            startActivity(intent);
            finish();

    }

    @Override
    public void showInfo(Object content) {
        if(content instanceof AlertDialog) {
            ((AlertDialog) content).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.join_account);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        if(getSupportActionBar()!= null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Join Account");



        // prefs must exist before the presenter and before the field prefill below, which reads
        // the stored key and email from it.
        prefs = new AppPreferences(JoinAccount.this, this);
        resources = getResources();

        String message = resources.getString(R.string.joining);
        requestHandler = new AccountPresenter(this,message,prefs);

        keyInput = (EditText) findViewById(R.id.key);
        emailInput = (EditText) findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.password);
        // Prefill moves focus past filled fields: a stored key sends focus to email, and if an
        // email is also stored the second requestFocus wins and focus lands on password.
        if (prefs.getUniqueKey() != null && !prefs.getUniqueKey().isEmpty()) {
            keyInput.setText(prefs.getUniqueKey());
            emailInput.requestFocus();
        }
        if (prefs.getEmail() != null && !prefs.getEmail().isEmpty()) {
            emailInput.setText(prefs.getEmail());
            passwordInput.requestFocus();
        }
        key2Input = (EditText) findViewById(R.id.key2);
        email2Input = (EditText) findViewById(R.id.email2);
        password2Input = (EditText) findViewById(R.id.password2);
        joinButton = (Button) findViewById(R.id.join);



        joinButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                String key = keyInput.getText().toString();
                String email = emailInput.getText().toString();
                String password = passwordInput.getText().toString();
                String key2 = key2Input.getText().toString();
                String email2 = email2Input.getText().toString();
                String password2 = password2Input.getText().toString();


                // Checks stop at the first failure and mark only that field, in this order: key,
                // second key, password, second password, email (present, then well formed), second
                // email likewise, then phone permission. For example, a filled first key with an
                // empty second key shows key2error and nothing else.
                if (key.isEmpty()) {
                    keyInput.setError(resources.getString(R.string.key1error));
                    return;
                }else if(key2.isEmpty()){
                    key2Input.setError(resources.getString(R.string.key2error));
                    return;
                }
                else if (password.isEmpty()) {
                    passwordInput.setError(resources.getString(R.string.inputpss1));
                    return;
                }
                else if (password2.isEmpty()) {
                    password2Input.setError(resources.getString(R.string.inputpss2));
                    return;
                }
                else if (email.isEmpty()) {
                    emailInput.setError(getResources().getString(R.string.inputemail1));
                    return;
                }
                else if (!prefs.isValidEmail(email)){
                    emailInput.setError(getResources().getString(R.string.emailerror));
                    return;
                }
                else if(email2.isEmpty()){
                    email2Input.setError(getResources().getString(R.string.inputemail2));
                    return;
                }
                else if (!prefs.isValidEmail(email2)){
                    email2Input.setError(getResources().getString(R.string.emailerror));
                    return;
                }
                else if (!prefs.checkPhonePermission()){
                    prefs.checkPhonePermission();
                    prefs.hideKeyboard();
                    return;
                }

                Map<String,String> params = new HashMap<>();
                params.put("hash_1", key);
                params.put("email_1", email);
                params.put("pass_1", password);
                params.put("hash_2", key2);
                params.put("email_2", email2);
                params.put("pass_2",password2);
                // Nothing is sent yet; the presenter shows a confirmation dialog tagged "join"
                // that carries params. The message format receives the first email followed by the
                // second email three times.
                requestHandler.showDialog(R.drawable.warning_red,resources.getString(R.string.confirm),
                        String.format(resources.getString(R.string.joincontent),email,email2,email2,email2),
                        "Join","Cancel",null,"","join",params);

                prefs.hideKeyboard();


            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {

        // Closes the presenter's loading indicator while the activity still exists, before
        // super.onDestroy tears it down.
        requestHandler.dismissLoading();
        super.onDestroy();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; it closes this screen without
        // submitting anything.
        if(id == android.R.id.home){
            prefs.hideKeyboard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
