/*
 * Sign-in screen that validates an email and password, posts them to appName+"/login" through
 * AccountPresenter, and on success stores the returned remember token. The activity is the
 * presenter's AlertContract.AlertView, so the presenter drives it through callbacks such as
 * showResult, showMessage and dismissAll; dismissAll opens MainActivity and finishes this screen.
 * onCreate must build prefs and requestHandler first, and if a stored remember token is longer
 * than five characters it skips straight to MainActivity. JSON in the remote config key "login"
 * decides which guide and notice texts appear, and two collapsed cards expand to reveal buttons
 * for CreateAccount, JoinAccount and ConnectAccount.
 */
package com.selletec.flexicash.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.account.login.AccountPresenter;
import com.selletec.flexicash.ViewModel.alert.contract.AlertContract;
import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.CustomToast;
import com.selletec.flexicash.links.ClickableLinkMovement;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements AlertContract.AlertView {



    ScrollView scrollView;


    private TextView signupGuide,joinGuide,connectGuide;


    /**
     * loginNoticeCard is hidden together with the notice text when remote config turns the notice
     * off; the other two cards expand from their half buttons.
     */
    CardView loginNoticeCard,repairCard,signupCard;

    Button
            loginButton,
            signupButton,
            repairButton,
            joinButton,
            connectButton,
            signupHalfButton,
            repairHalfButton;

    LinearLayout repairLayout,signupLayout;

    TextView
            loginGuideText,
            resetPasswordLink,
            loginNoticeText;

    EditText
            emailInput,
            passwordInput;

    /**
     * Overwritten from prefs in attemptLogin and from the telephony service once phone permission
     * is granted.
     */
    private String deviceId = "";

    AppPreferences prefs;
    Resources resources;
    FirebaseRemoteConfig remoteConfig;

    AccountPresenter requestHandler;



    private void openSignup(View view){
        Intent intent = new Intent(Login.this,CreateAccount.class);
        startActivity(intent);
    }


    /**
     * The half button is hidden and the transition begun before the layout becomes visible, so the
     * expansion animates. The parent is then asked to treat the card as the focused child, which
     * lets a scrolling container bring it into view.
     */
    private void expandSignup(View view){
        signupHalfButton.setVisibility(View.GONE);
        TransitionManager.beginDelayedTransition(signupCard);
        signupLayout.setVisibility(View.VISIBLE);
        signupCard.getParent().requestChildFocus(signupCard,signupCard);
    }

    /**
     * Join, connect and signup start their activities without finishing Login, so Back returns
     * here.
     */
    private void openJoin(View view){
        Intent intent = new Intent(Login.this,JoinAccount.class);
        startActivity(intent);

    }

    private void openConnect(View view){
        Intent intent = new Intent(Login.this,ConnectAccount.class);
        startActivity(intent);
    }


    /**
     * Same steps as expandSignup, applied to the repair card that holds the join and connect
     * buttons.
     */
    private void expandRepair(View view){
        repairHalfButton.setVisibility(View.GONE);
        TransitionManager.beginDelayedTransition(repairCard);
        repairLayout.setVisibility(View.VISIBLE);
        repairCard.getParent().requestChildFocus(repairCard,repairCard);

    }

    private void onLoginClick(View view) {
        attemptLogin();
    }

    private void onResetClick(View view){
        requestHandler.showResetPasswordDialog();
    }


    /**
     * Asks the presenter for a launcher shortcut only while prefs reports none enabled; onCreate
     * calls this only when no saved token redirects the user.
     */
    private void checkSessionState() {

       if(!prefs.isShortcutEnabled())
            requestHandler.createShortcut();



    }

    /**
     * Password is checked before email, so with both empty only the password field shows an error.
     * A failed phone permission check aborts the attempt, and onRequestPermissionsResult calls
     * this method again once permission is granted.
     */
    private void attemptLogin() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (password.isEmpty()) {
            passwordInput.setError(resources.getString(R.string.inputpss));
            return;
        }
        if (email.isEmpty()) {
            emailInput.setError(getResources().getString(R.string.inputemail));
            return;
        }
        else if (!prefs.isValidEmail(email)){
            emailInput.setError(getResources().getString(R.string.emailerror));
            return;
        }
        else if(!prefs.checkPhonePermission()){
            prefs.checkPhonePermission();
            prefs.hideKeyboard();
            return;
        }

        deviceId  = prefs.getDeviceId();

        Map<String, String> params = new HashMap<>();
        params.put("email",email);
        params.put("password",password);

        // Only email and password go into the posted map.
        requestHandler.submitRequest(AppConstants.appName+"/login",params);
        prefs.hideKeyboard();


    }

    /**
     * Every link in the signup guide opens a support email whatever its URL, while links in the
     * login notice open their own URL with ACTION_VIEW.
     */
    private void setLinkHandlers() {

        signupGuide.setMovementMethod(new ClickableLinkMovement() {
            @Override
            public void onLinkClick(String s) {
                requestHandler.emailSupport();
            }
        });

        loginNoticeText.setMovementMethod(new ClickableLinkMovement() {
            @Override
            public void onLinkClick(String s) {
                Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                startActivity(intent);
            }
        });
    }


    /**
     * Runs on each onCreate before the remember-token check, so the four fixed topics are
     * subscribed even when the screen redirects at once.
     */
    private void subscribeTopics() {


        FirebaseMessaging.getInstance().subscribeToTopic("flexicash_force_updateui_earn_money");
        FirebaseMessaging.getInstance().subscribeToTopic("flexicash_updateui_earn_money");
        FirebaseMessaging.getInstance().subscribeToTopic("flexicash_onlyopened");
        FirebaseMessaging.getInstance().subscribeToTopic("flexicash_alluser");


    }


    private void bindRepairViews() {
        repairCard = (CardView) findViewById(R.id.repaircard);
        repairHalfButton = (Button) findViewById(R.id.repairhalf);
        repairLayout = (LinearLayout) findViewById(R.id.repairlayout);
        connectButton = (Button) findViewById(R.id.connect);
        joinButton = (Button) findViewById(R.id.join);
        repairHalfButton.setOnClickListener((view)->{
            expandRepair(view);
                });

        connectButton.setOnClickListener((view)->{
            openConnect(view);
        });
        joinButton.setOnClickListener((view)->{
            openJoin(view);
        });
    }

    private void bindSignupViews() {
        signupButton = (Button) findViewById(R.id.signup);
        signupCard = (CardView) findViewById(R.id.signupcard);
        signupHalfButton = (Button) findViewById(R.id.signuphalf);
        signupLayout = (LinearLayout) findViewById(R.id.signuplayout);
        signupHalfButton.setOnClickListener((view)->{
            expandSignup(view);
        });
        signupButton.setOnClickListener((view)->{
            openSignup(view);
        });
    }

    /**
     * Shows a fixed error snackbar; showResult calls it when the login reply is not valid JSON.
     */
    @Override
    public void showProgress() {
        requestHandler.showErrorSnackbar("Unable to perform login.");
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

    /**
     * Reads the "login" remote config string as a JSON array of objects with key, value (HTML) and
     * show; entries with other keys change nothing. A parse failure shows its message in a toast,
     * and entries handled before the failure keep their changes.
     */
    @Override
    public void showFirebaseMessage(FirebaseRemoteConfig firebaseRRemoteConfig) {



        try {
            String jsonString = firebaseRRemoteConfig.getString("login");
            JSONArray jsonArray = new JSONArray(jsonString);
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String key = jsonObject.optString("key");
                String content = jsonObject.optString("value");
                boolean show = jsonObject.optBoolean("show");
                boolean action = jsonObject.optBoolean("action");
                String action_type ="";
                if(action) {
                    action_type = jsonObject.optString("action_type");
                }

                switch (key) {
                    case "login_notice":
                        // Hiding the notice also hides its card, but showing the notice does not
                        // make the card visible again.
                        if (show) {
                            loginNoticeText.setVisibility(View.VISIBLE);
                            loginNoticeText.setText(Html.fromHtml(content));
                        } else {
                            loginNoticeText.setVisibility(View.GONE);
                            loginNoticeCard.setVisibility(View.GONE);
                        }
                        break;
                    case "login_guide":
                        if (show) {
                            loginGuideText.setVisibility(View.VISIBLE);
                            loginGuideText.setText(Html.fromHtml(content));
                        } else {
                            loginGuideText.setVisibility(View.GONE);
                        }
                        break;
                    case "signup_guide":
                        if (show) {
                            signupGuide.setVisibility(View.VISIBLE);
                            signupGuide.setText(Html.fromHtml(content));
                        } else {
                            signupGuide.setVisibility(View.GONE);
                        }
                        break;
                    case "join_guide":
                        if (show) {
                            joinGuide.setVisibility(View.VISIBLE);
                            joinGuide.setText(Html.fromHtml(content));
                        } else {
                            joinGuide.setVisibility(View.GONE);
                        }
                        break;
                    case "connect_guide":
                        if (show) {
                            connectGuide.setVisibility(View.VISIBLE);
                            connectGuide.setText(Html.fromHtml(content));
                        } else {
                            connectGuide.setVisibility(View.GONE);
                        }
                        break;

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.makeText(Login.this,"Error: "+e.getMessage(),CustomToast.defaultStyle).show();
        }



    }


    /**
     * On a valid JSON reply the message is toasted and remember_token stored before the
     * presenter's delayed dismiss. A missing token stores an empty string, whose length 0 fails
     * the >5 check in onCreate, so the next launch stays on this screen.
     */
    @Override
    public void showResult(Object response) {
        String message;
            try {
                JSONObject jsonString = new JSONObject((String)response);

                message = jsonString.optString("message");

                String token = jsonString.optString("remember_token");

                requestHandler.showToast(message);

                prefs.setRememberToken(token);

                requestHandler.scheduleDelayedDismiss();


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

    @Override
    public void showPopup(AlertDialog dialog) {
        dialog.hide();
        dialog.dismiss();
    }

    @Override
    public void showError(Object content) {


        if(content != null) {
            if(content instanceof CustomToast)
                ((CustomToast) content).show();

            else if (content instanceof Snackbar) {
                ((Snackbar) content).show();
            }
        }
    }

    @Override
    public void showErrorParams(Map<String, String> params) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showMessage(Object content) {
        // Hides the keyboard before showing CustomToast or Snackbar content; null or other types
        // show nothing.
        prefs.hideKeyboard();
        if(content != null)
            if(content instanceof  CustomToast) {
                ((CustomToast) content).show();
            }
            else if(content instanceof Snackbar) {
                ((Snackbar)content).show();
            }

    }

    /**
     * Dismisses content only when it is a Snackbar; anything else is ignored.
     */
    @Override
    public void showWarning(Object content) {
        if(content != null)
            if(content instanceof Snackbar)
            ((Snackbar)content).dismiss();
    }

    /**
     * Called by the presenter and by the remember-token check in onCreate; finish() keeps Login
     * off the back stack.
     */
    @Override
    public void dismissAll() {

            Intent intent = new Intent(Login.this, MainActivity.class);
            startActivity(intent);
            finish();

    }

    @Override
    public void showInfo(Object content) {
        prefs.hideKeyboard();
        if(content instanceof  AlertDialog) {
            ((AlertDialog) content).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // prefs comes first because the presenter, the email prefill and the token check all read
        // it.
        prefs = new AppPreferences(this,this);


        resources = getResources();


        String message = resources.getString(R.string.logintoacnt);
        requestHandler = new AccountPresenter(Login.this,message,prefs);

        // Captured once here; the permission-denied alert takes its title and body from it.
        remoteConfig = requestHandler.getRemoteConfig();
        scrollView = (ScrollView) findViewById(R.id.scroll);

        loginGuideText = (TextView) findViewById(R.id.login_guide);
        resetPasswordLink = (TextView) findViewById(R.id.resetPass);
        loginNoticeCard = (CardView) findViewById(R.id.loginnoticecard);
        signupGuide = (TextView) findViewById(R.id.signup_guide);
        joinGuide = (TextView) findViewById(R.id.join_guide);
        connectGuide = (TextView) findViewById(R.id.connect_guide);
        loginNoticeText = (TextView) findViewById(R.id.login_notice);

        emailInput = (EditText) findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.password);
        if (prefs.getEmail() != null && !prefs.getEmail().isEmpty()) {
            emailInput.setText(prefs.getEmail());
            passwordInput.requestFocus();
        }
        loginButton = (Button) findViewById(R.id.login);
        // Views, topics and link handlers are set up before the token check below, so they run
        // even when the activity redirects, while the click listeners after the check are skipped
        // in that case.
        bindSignupViews();
        subscribeTopics();
        bindRepairViews();
        setLinkHandlers();

        // A token longer than five characters counts as a saved session: a 40-character token
        // redirects to MainActivity, while an empty one runs checkSessionState instead.
        if(prefs.getRememberToken().length() > 5){
            dismissAll();
            return;
        }else{
            checkSessionState();
        }


        resetPasswordLink.setOnClickListener((view)->{
            onResetClick(view);
        });
        loginButton.setOnClickListener((view)->{
            onLoginClick(view);
        });



        // New config values are requested, then the config the presenter currently returns is
        // applied at once.
        requestHandler.refreshConfig();

        showFirebaseMessage(requestHandler.getRemoteConfig());






    }




    @Override
    protected void onDestroy() {

        // Closes the presenter's loading indicator while the activity still exists, before
        // super.onDestroy.
        requestHandler.dismissLoading();
        super.onDestroy();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; any other code does nothing.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                    assert tMgr != null;
                    // getDeviceId needs READ_PHONE_STATE, so the grant is checked again; the id is
                    // then stored in prefs and the login the permission check interrupted is
                    // retried.
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED)
                        return;
                    String mPhoneNumber = tMgr.getDeviceId();
                     deviceId = mPhoneNumber;
                    prefs.setUniqueDeviceKey(deviceId);
                    attemptLogin();

                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED){

                    // On API 23 and above, a denial with no rationale to show means the system
                    // will not ask again, so the alert offers opening settings or closing the app
                    // using remote config texts; otherwise the permission check runs again.
                    if(android.os.Build.VERSION.SDK_INT >= 23 && !shouldShowRequestPermissionRationale(permissions[0])){
                        requestHandler.showAlert(R.drawable.error,remoteConfig.getString("permissionneeded"),remoteConfig.getString("permissionneededcontent"),
                                resources.getString(R.string.opensettings),resources.getString(R.string.closeapp),
                                "dialog");
                    }else{
                        prefs.checkPhonePermission();
                    }



                }
                return;

        }
    }


}
