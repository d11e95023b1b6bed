/*
 * Drives the account and login screen's loading dialogs, alerts, snackbars and form requests for
 * an AlertContract.AlertView, which is asked to show or hide nearly every widget built here. The
 * constructor builds a loading dialog and sets up Firebase Remote Config with local defaults,
 * copying "hosturl" into AppConstants.appName, which request paths such as the reset URL are built
 * from. submitRequest and requestPasswordReset send a SecureFormRequest and route its callbacks. A
 * lost connection or timeout raises a retry snackbar, and server errors become account-status
 * dialogs or per-field error snackbars. The dialog field is shared: each builder method replaces
 * it, and dismissLoading closes whichever dialog was built last.
 */
package com.selletec.flexicash.ViewModel.account.login;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.alert.contract.AlertContract;
import com.selletec.flexicash.ViewModel.contracts.ResultView;
import com.selletec.flexicash.ViewModel.requests.SecureFormRequest;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.CustomToast;
import com.selletec.flexicash.helper.DialogHelper;
import com.selletec.flexicash.helper.Keys;
import com.selletec.flexicash.login.Login;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountPresenter {

    /**
     * Owns the activity and performs the show, hide and result calls; widgets built here are
     * handed to it rather than shown directly, except in showResetPasswordDialog.
     */
    private AlertContract.AlertView view;
    /**
     * Most recently built dialog, whether loading, confirm, retry, success or login problem; each
     * builder overwrites it, so dismissLoading and the request callbacks act only on the latest
     * one.
     */
    private AlertDialog dialog;
    /**
     * Created lazily by getRemoteConfig, whose defaults read string resources, so resources must
     * be set before the first call.
     */
    private FirebaseRemoteConfig remoteConfig;
    private Resources resources;
    /**
     * Loading text; while non-null, each request rebuilds the loading dialog with it, and
     * submitPasswordReset replaces it for every later request too.
     */
    private String message;
    /**
     * Last network-error snackbar; it is kept after it is shown so the next request can pass it to
     * view.showWarning through dismissLoader.
     */
    private Snackbar snackbar;
    private AppPreferences session;

    public AccountPresenter(AlertContract.AlertView view, String message, AppPreferences session) {
        this.view = view;
        // Enables vector drawables from resources on older platform levels before any dialog or
        // icon is inflated here.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        this.resources = view.getActivity().getResources();
        dialog = showLoading(message);
        this.message = message;
        this.session = session;
        // Must come after resources is assigned, because the defaults map reads several string
        // resources.
        remoteConfig = getRemoteConfig();
        // Before any fetch is activated, this yields previously activated values or the
        // Keys.getHost() default.
        AppConstants.appName = remoteConfig.getString("hosturl");
    }

    /**
     * Wires the showAlert confirm dialog once it is shown: positive opens app settings and closes
     * the dialog, negative finishes the whole activity, and the neutral button is hidden.
     */
    private void bindConfirmDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = ((AlertDialog) dialogInterface);
        Button initiateB = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        initiateB.setOnClickListener(v -> acceptAndDismiss(dialogInterface, v));
        Button cancelB = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelB.setOnClickListener(this::finishActivity);
        Button okB = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        okB.setVisibility(View.GONE);
    }

    private void acceptAndDismiss(DialogInterface dialogInterface, View v) {
        session.openAppSettings();
        dialogInterface.dismiss();
    }

    private void finishActivity(View v) {
        view.getActivity().finish();
    }

    /**
     * Checks for an empty address, then its format; each failure sets an inline error and returns
     * with the dialog left open. On success the path is appName plus "/reset", so an appName of H
     * posts to H/reset, and the dialog is closed only after the request starts.
     */
    private void submitPasswordReset(EditText email, AlertDialog dialog, View view) {
        String emailS = email.getText().toString();
        if (emailS.isEmpty()) {
            email.setError(resources.getString(R.string.inputemail));
            return;
        }
        if (!session.isValidEmail(emailS)) {
            email.setError(resources.getString(R.string.emailerror));
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("email", emailS);
        // Replaces the loading text before requestPasswordReset reads it to build the loading
        // dialog.
        message = "\u09aa\u09be\u09b8\u09cb\u09df\u09be\u09b0\u09cd\u09a1 \u09b0\u09bf\u09b8\u09c7\u099f \u0995\u09b0\u09be \u09b9\u099a\u09cd\u099b\u09c7...";
        // The view passed in is the clicked reset button, used only to find the window whose
        // keyboard is hidden.
        session.hideKeyboardFromView(view);
        requestPasswordReset(AppConstants.appName + "/reset", params);
        dialog.dismiss();
    }

    /**
     * On success the fetched values are activated so getString returns them, updateUi is cleared
     * so refreshConfig uses the cache duration next time, and appName is refreshed. Either way the
     * view receives the config, on failure holding defaults or earlier activated values.
     */
    private void onRemoteConfigFetched(Task<Void> task) {
        if (task.isSuccessful()) {
            remoteConfig.activateFetched();
            session.setUpdateUi(false);
            view.showFirebaseMessage(remoteConfig);
            AppConstants.appName = remoteConfig.getString("hosturl");
        } else {
            if (session.isUpdateUi()) {
                session.setUpdateUi(true);
            }
            view.showFirebaseMessage(remoteConfig);
        }
    }

    /**
     * Wires the dialog from showDialog: positive runs handleRetryAction with the captured url and
     * params, negative only closes, and the neutral button is hidden.
     */
    private void bindRetryDialog(String url, Map<String,String> params, DialogInterface dialogInterface) {
        AlertDialog dialog = ((AlertDialog) dialogInterface);
        Button retryB = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        retryB.setOnClickListener(v -> handleRetryAction(url, params, dialogInterface, v));
        Button okB = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        okB.setOnClickListener(v -> dismissDialog(dialogInterface, v));
        Button cancelB = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        cancelB.setVisibility(View.GONE);
    }

    private void handleRetryAction(String url, Map<String,String> params, DialogInterface dialogInterface, View v) {
        // Matches url against the literal keys join, refer and connect, each handing off to a
        // different view callback; any other value only closes the dialog.
        switch (url) {
            case "join":
                view.showErrorParams(params);
                break;
            case "refer":
                view.hideProgress();
                break;
            case "connect":
                view.showParams(params);
                break;
        }
        dialogInterface.dismiss();
    }

    /**
     * Snackbar retry action: resends the same path and params through submitRequest, whose success
     * callback passes the raw result to view.showResult.
     */
    private void retryRequest(String url, Map<String,String> params, View view) {
        submitRequest(url, params);
    }

    /**
     * Wires the success dialog: the positive button calls view.dismissAll and then closes, and the
     * other two buttons are hidden.
     */
    private void bindSingleButtonDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = ((AlertDialog) dialogInterface);
        Button okB = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okB.setOnClickListener(v -> completeAndDismiss(dialogInterface, v));
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancel.setVisibility(View.GONE);
        Button cancelB = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        cancelB.setVisibility(View.GONE);
    }

    private void completeAndDismiss(DialogInterface dialogInterface, View v) {
        view.dismissAll();
        dialogInterface.dismiss();
    }

    /**
     * Action of the permission snackbar built in showAlert.
     */
    private void acknowledge(View view) {
        session.openAppSettings();
    }

    /**
     * Wires the login-problem dialog: positive opens the support email chooser and closes,
     * negative only closes, and the neutral button is hidden.
     */
    private void bindContactDialog(DialogInterface dialogInterface) {
        AlertDialog dialog = ((AlertDialog) dialogInterface);
        Button supportB = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        supportB.setOnClickListener(v -> sendSupportEmail(dialogInterface, v));
        Button cancelB = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelB.setOnClickListener(v -> dismissOnly(dialogInterface, v));
        Button okB = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        okB.setVisibility(View.GONE);
    }

    private static void dismissDialog(DialogInterface dialogInterface, View v) {
        dialogInterface.dismiss();
    }

    private void showNetworkError(String url, Map<String,String> params) {
        // LENGTH_INDEFINITE keeps it on screen until the retry action is tapped or it is replaced.
        snackbar = Snackbar.make(view.getActivity().getWindow().getDecorView().getRootView(), R.string.internetnotavailable, Snackbar.LENGTH_INDEFINITE);
        View snackBarView = snackbar.getView();
        TextView mainTextView = snackBarView.findViewById(R.id.snackbar_text);
        mainTextView.setTextSize(12);
        TextView textView = snackBarView.findViewById(R.id.snackbar_action);
        textView.setTextSize(14);
        // Inside this lambda, view is the clicked snackbar action, not the presenter's AlertView
        // field.
        snackbar.setAction(R.string.retry, view -> retryRequest(url, params, view));
        view.showMessage(snackbar);
    }

    private static void dismissOnly(DialogInterface dialogInterface, View v) {
        dialogInterface.dismiss();
    }

    private void sendSupportEmail(DialogInterface dialogInterface, View v) {
        emailSupport();
        dialogInterface.dismiss();
    }

    /**
     * Handles two body shapes. With a "status" key, hold, joined and ban each take the first entry
     * of the "error" array and fall back to a remote config text when it is empty, so
     * {"status":"ban","error":[""]} shows the accountblock text. Any other status does nothing.
     * Without "status", every key must map to an array of messages, each shown in its own
     * snackbar.
     */
    private void handleServerResponse(String result) {
        try {
            String errorText;
            JSONObject json = new JSONObject(result);
            if (json.has("status")) {
                switch (json.optString("status")) {
                    case "hold":
                        errorText = json.getJSONArray("error").optString(0);
                        if (errorText.isEmpty()) {
                            errorText = remoteConfig.getString("accounthold");
                        }
                        showLoginProblem(errorText);
                        break;
                    case "joined":
                        errorText = json.getJSONArray("error").optString(0);
                        if (errorText.isEmpty()) {
                            errorText = remoteConfig.getString("accountdelete");
                        }
                        showLoginProblem(errorText);
                        break;
                    case "ban":
                        errorText = json.getJSONArray("error").optString(0);
                        if (errorText.isEmpty()) {
                            errorText = remoteConfig.getString("accountblock");
                        }
                        showLoginProblem(errorText);
                        break;
                }
            } else {
                // For {"email":["taken"],"phone":["bad","short"]} this shows three snackbars, in
                // key order.
                for (int i = 0; i < json.length(); i++) {
                    JSONArray errors = json.getJSONArray(json.names().getString(i));
                    for (int j = 0; j < errors.length(); j++){
                        showErrorSnackbar(errors.getString(j));
                    }
                }
            }
        } catch (JSONException e) {
            // Reached for a body that is not JSON, a status body without an "error" array, or a
            // field that is not an array; snackbars already shown stay.
            view.showProgress();
        }
    }

    /**
     * Appends ".json", so "login" opens login.json from assets. It reads a buffer sized by
     * available(), decodes it as UTF-8 and returns null on an IOException.
     */
    private String readAssetJson(String fileName) {
        AssetManager am = view.getActivity().getAssets();
        InputStream is;
        byte[] buffer;
        String json;
        fileName = fileName + ".json";
        try {
            is = am.open(fileName);
            buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the last network-error snackbar, if any, to view.showWarning; the field is not
     * cleared here, so after one network error each later request passes that same instance.
     */
    private void dismissLoader() {
        if (snackbar != null) {
            view.showWarning(snackbar);
        }
    }

    /**
     * Called only from createShortcut on Android O and later, where
     * ShortcutManager.requestPinShortcut exists. The launcher is asked to pin a shortcut that
     * opens Login, and the shortcut flag is stored right after the request.
     */
    @TargetApi(26)
    private void requestPinnedShortcut() {
        ShortcutManager shortcutManager = view.getActivity().getSystemService(ShortcutManager.class);
        Intent intent = new Intent(view.getAppContext(), Login.class);
        intent.setAction(Intent.ACTION_VIEW);
        ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(view.getContext(), "shortcut1")
                .setIntent(intent)
                .setShortLabel(resources.getString(R.string.shortcut))
                .setLongLabel("Earn Money From Your Phone")
                .setDisabledMessage("Tap To Earn")
                .setIcon(Icon.createWithResource(view.getActivity(), R.mipmap.logo)).build();

        assert shortcutManager != null;
        shortcutManager.requestPinShortcut(pinShortcutInfo, null);
        session.setShortcut(true);
    }

    /**
     * Builds a mailto intent to the remote config support address, with the device id in the
     * subject, and lets the user pick an email app.
     */
    public void emailSupport() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",remoteConfig.getString("supportmail"), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support - " + session.getDeviceId());
        view.getActivity().startActivity(Intent.createChooser(emailIntent,"Send email..."));
    }

    /**
     * The dialog argument picks the widget and must not be null. "snackbar" shows the fixed
     * permission text with an open-settings action and uses none of the other arguments; any other
     * value builds a confirm dialog, stores it in the dialog field and wires it through
     * bindConfirmDialog.
     */
    public void showAlert(int icon, String warning, String message, String yes, String no, String dialog) {
        if (dialog.equals("snackbar")) {
            Snackbar snackbar = Snackbar.make(view.getActivity().getWindow().getDecorView().getRootView(), R.string.permissionneededcontent, Snackbar.LENGTH_INDEFINITE);
            View snackBarView = snackbar.getView();
            TextView mainTextView = snackBarView.findViewById(R.id.snackbar_text);
            mainTextView.setSingleLine(false);
            mainTextView.setTextSize(12);
            snackbar.setAction(R.string.opensettings, this::acknowledge);
            view.showInfo(snackbar);
        } else {
            AlertDialog.Builder alert = DialogHelper.createDialog(view.getActivity(), icon, warning, message, yes, no, null, "");
            AlertDialog dialog1 = alert.create();
            this.dialog = dialog1;
            dialog1.setOnShowListener(this::bindConfirmDialog);
            view.showInfo(this.dialog);
        }
    }

    /**
     * Builds a dialog with up to four button labels; url and params are captured so the positive
     * button can dispatch on url in handleRetryAction.
     */
    public void showDialog(int icon, String warning, String message, String yes, String no, String later, String contact, String url, Map<String,String> params) {
        AlertDialog.Builder alert = DialogHelper.createDialog(view.getActivity(), icon,
                warning, message, yes, no, later, contact);
        AlertDialog dialog1 = alert.create();
        dialog = dialog1;
        dialog1.setOnShowListener(dInterface -> bindRetryDialog(url, params, dInterface));
        view.showInfo(dialog);
    }

    /**
     * cacheExpiration is in seconds; the listener is bound to the activity, so it is removed when
     * that activity stops.
     */
    public void fetchConfig(long cacheExpiration) {
        Task<Void> task = remoteConfig.fetch(cacheExpiration);
        task.addOnCompleteListener(view.getActivity(), this::onRemoteConfigFetched);
    }

    /**
     * Long snackbar with the error icon before the text, which is centred; setTextAlignment exists
     * only from API 17, so older levels rely on gravity alone.
     */
    public void showErrorSnackbar(String error) {
        Snackbar snackbar = Snackbar.make(view.getActivity().getWindow().getDecorView().getRootView(), error, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.error, 0, 0, 0);
        textView.setCompoundDrawablePadding(resources.getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        textView.setGravity(Gravity.CENTER);
        view.showMessage(snackbar);
    }

    /**
     * Success dialog with a single "Login Now" button, wired by bindSingleButtonDialog.
     */
    public void showSuccessDialog(String title, String message) {
        AlertDialog.Builder alert = DialogHelper.createDialog(view.getActivity(), R.drawable.success,
                title, message, "Login Now", null, null, null);
        AlertDialog dialog1 = alert.create();
        dialog = dialog1;
        dialog1.setOnShowListener(this::bindSingleButtonDialog);
        view.showInfo(dialog);
    }

    /**
     * The order matters: rebuild the loading dialog when a message is set, pass any earlier
     * network snackbar to the view, show the loading dialog, then start the request. A lost
     * connection and a timeout both raise the retry snackbar for the same path and params.
     */
    public void submitRequest(String path, Map<String, String> params) {
        if (message != null) {
            dialog = showLoading(message);
        }
        dismissLoader();
        view.showDialog(dialog);
        new SecureFormRequest(view.getContext(), new ResultView() {
            @Override
            public void onNoConnection() {
                showNetworkError(path, params);
            }

            @Override
            public void onSuccess(Object result) {
                view.showResult(result);
            }

            @Override
            public void onError(String message) {
                view.showProgress();
            }

            @Override
            public void setLoading(boolean loading) {
                // Reads the dialog field when the callback fires, so if another dialog was built
                // meanwhile, that one is passed to view.showPopup, for either loading value.
                view.showPopup(dialog);
            }

            @Override
            public void onAuthFailure() {

            }

            @Override
            public void onServerError(String result) {
                handleServerResponse(result);
            }

            @Override
            public void onTimeout() {
                showNetworkError(path, params);
            }

            @Override
            public void onNotAcceptable() {

            }
        }, path, params, session);
    }

    /**
     * Android O and later pin through ShortcutManager. Older levels send the launcher install
     * broadcast with a target, a name and an icon, and store the shortcut flag before sending.
     */
    public void createShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestPinnedShortcut();
        } else {
            // Older launchers add home screen shortcuts through a broadcast
            Intent shortcutIntent = new Intent(view.getAppContext(), Login.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Earn Now");
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(view.getAppContext(), R.mipmap.logo));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // Asks the launcher not to add a second copy when a shortcut with this name and target
            // already exists.
            addIntent.putExtra("duplicate", false);
            session.setShortcut(true);
            view.getAppContext().sendBroadcast(addIntent);
        }
    }

    /**
     * Title comes from remote config "loginproblem", the body from the server or the fallback in
     * handleServerResponse, and the positive button opens the support email.
     */
    public void showLoginProblem(String error) {
        AlertDialog.Builder alert = DialogHelper.createDialog(view.getActivity(), R.drawable.error,
                remoteConfig.getString("loginproblem"), error, "Contact Support", "Cancel", null, "");
        AlertDialog dialog1 = alert.create();
        dialog = dialog1;
        dialog1.setOnShowListener(this::bindContactDialog);
        view.showInfo(dialog);
    }

    /**
     * Same flow as submitRequest, except success parses the body as JSON and shows its "message"
     * value, empty when the key is missing, in a success dialog.
     */
    public void requestPasswordReset(String path, Map<String, String> params) {
        if (message != null) {
            dialog = showLoading(message);
        }
        dismissLoader();
        view.showDialog(dialog);
        new SecureFormRequest(view.getContext(), new ResultView() {
            @Override
            public void onNoConnection() {
                showNetworkError(path, params);
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject json = new JSONObject((String) result);
                    String message =  json.optString("message");
                    showSuccessDialog(resources.getString(R.string.emailresetsuccess), message);
                } catch (JSONException e) {
                    // When the body is not JSON, the error is only logged and no success dialog is
                    // shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                view.showProgress();
            }

            @Override
            public void setLoading(boolean loading) {
                view.showPopup(dialog);
            }

            @Override
            public void onAuthFailure() {

            }

            @Override
            public void onServerError(String result) {
                handleServerResponse(result);
            }

            @Override
            public void onTimeout() {
                showNetworkError(path, params);
            }

            @Override
            public void onNotAcceptable() {

            }
        }, path, params, session);
    }

    /**
     * Closes only the dialog currently held in the field, which is the last one built.
     */
    public void dismissLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showToast(String message) {
        CustomToast toast = CustomToast.makeText(view.getAppContext(), message, CustomToast.defaultStyle, Toast.LENGTH_LONG);
        view.showError(toast);
    }

    /**
     * Builds but does not show the loading dialog; it is both stored in the dialog field and
     * returned, so the constructor's assignment repeats the same value.
     */
    public AlertDialog showLoading(String message) {
        LayoutInflater li = LayoutInflater.from(view.getContext());
        View promptsView = li.inflate(R.layout.loadview, null);
        TextView loadText = promptsView.findViewById(R.id.loadingtext);
        loadText.setText(message);
        dialog = new AlertDialog.Builder(view.getContext()).setView(promptsView).create();
        return dialog;
    }

    /**
     * The timer fires immediately on its own background thread, so the view work is posted back to
     * the UI thread; the timer then ends its thread.
     */
    public void scheduleDelayedDismiss() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            private void dismissAll() {
                view.dismissAll();
            }

            @Override
            public void run() {
                view.getActivity().runOnUiThread(this::dismissAll);
                timer.cancel();
            }
        }, 0);
    }

    /**
     * getRemoteConfig keeps an existing instance, so this only creates one when the field is null.
     * With updateUi set the expiration is 0, forcing a fresh fetch; otherwise
     * AppConstants.cacheDuration applies.
     */
    public void refreshConfig() {
        remoteConfig = getRemoteConfig();
        long cacheExpiration = session.isUpdateUi() ? 0 : AppConstants.cacheDuration;
        fetchConfig(cacheExpiration);
    }

    /**
     * Creates the Remote Config instance once with developer mode off and registers local
     * defaults; later calls return the same instance unchanged.
     */
    public FirebaseRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings =
                    new FirebaseRemoteConfigSettings.Builder()
                            .setDeveloperModeEnabled(false)
                            .build();
            remoteConfig.setConfigSettings(configSettings);
            Map<String, Object> remoteConfigDefaults = new HashMap<>();
            remoteConfigDefaults.put("hosturl", Keys.getHost());
            remoteConfigDefaults.put("supportmail", resources.getString(R.string.supportmail));
            // Stores the login.json asset text as the "login" default, which is null when the
            // asset cannot be read.
            remoteConfigDefaults.put("login", readAssetJson("login"));
            remoteConfigDefaults.put("permissionneeded", resources.getString(R.string.permissionneeded));
            remoteConfigDefaults.put("permissionneededcontent", resources.getString(R.string.permissionneededcontent));
            remoteConfigDefaults.put("accountdelete", resources.getString(R.string.accountdelete));
            remoteConfigDefaults.put("accountblock", resources.getString(R.string.accountblock));
            remoteConfigDefaults.put("accounthold", resources.getString(R.string.accounthold));
            remoteConfigDefaults.put("loginproblem", resources.getString(R.string.loginproblem));
            remoteConfigDefaults.put("refer", true);
            remoteConfig.setDefaults(remoteConfigDefaults);
            return remoteConfig;
        } else {
            return remoteConfig;
        }
    }

    /**
     * Shown directly rather than through the view; its fields are found after show() because an
     * AlertDialog installs its content view when it is first shown.
     */
    public void showResetPasswordDialog() {
        AlertDialog dialog = DialogHelper.inflateDialog(view.getActivity(), R.layout.resetpassword);
        dialog.show();
        EditText email = dialog.findViewById(R.id.email);
        Button reset = dialog.findViewById(R.id.reset);
        assert reset != null;
        reset.setOnClickListener(view -> submitPasswordReset(email, dialog, view));
    }
}
