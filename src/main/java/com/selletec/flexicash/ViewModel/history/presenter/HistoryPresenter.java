/*
 * Fetches pages of transaction history from a URL and hands the parsed items to a HistoryView.
 * Each load method shows loading, builds a ResultView callback and passes it with the URL and
 * preferences to an ObjectRequest; on success the JSON page becomes TransactionItem objects, the
 * view is told the next page number, and the list is replaced, or appended in the load-more case.
 * Connection loss and timeouts show a snackbar whose retry re-runs the same loader by a type code,
 * and an auth failure shows a logout dialog kept in a field so dismissDialog can close it.
 */
package com.selletec.flexicash.ViewModel.history.presenter;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.history.TransactionItem;
import com.selletec.flexicash.ViewModel.history.contract.HistoryContract;
import com.selletec.flexicash.ViewModel.contracts.ResultView;
import com.selletec.flexicash.ViewModel.requests.ObjectRequest;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.DialogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPresenter implements HistoryContract.HistoryPresenterActions {

    private HistoryContract.HistoryView view;
    private AppPreferences helper;
    /**
     * Holds the latest retry snackbar; each showRetrySnackbar call overwrites it.
     */
    private Snackbar snackbar;

    /**
     * Set only by showLogoutDialog; dismissDialog does nothing while it is still null.
     */
    private AlertDialog dialog;


    private Resources resources;

    public HistoryPresenter(HistoryContract.HistoryView view, AppPreferences helper) {
        this.view = view;
        this.helper = helper;
        // Resources are taken once here, so view.getActivity() must already return an activity
        // when the presenter is built.
        resources = view.getActivity().getResources();
    }

    public void showLogoutDialog() {
        AlertDialog.Builder builder = DialogHelper.createDialog(view.getActivity(),
                R.drawable.error,
                resources.getString(R.string.loginerror),
                resources.getString(R.string.logout),
                resources.getString(R.string.logoutbtn),
                null,
                null,null);

        // Not cancelable, so the back key or an outside touch cannot close it; the logout button
        // is the only way out offered.
        builder.setCancelable(false);
        dialog = builder.create();
        // The buttons are looked up in the show listener because an AlertDialog creates them only
        // when shown; getButton returns null before that.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog d = (AlertDialog) dialogInterface;
                Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
                // A listener set directly on the button replaces the dialog's own handler, so
                // pressing it calls logout without dismissing the dialog first.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HistoryPresenter.this.view.logout();
                    }
                });
                d.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
                d.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.GONE);

            }
        });
        // The dialog is not shown here; the view decides how to display it.
        view.showPopup(dialog);
    }

    @Override
    public void loadTransactions(final String url) {
        // Loading is shown before the request and hidden again through setLoading.
        view.showLoading();
        ResultView resultView = new ResultView() {
            @Override
            public void onNoConnection() {
                // Type 0 makes the retry call this method again with the same URL.
                showRetrySnackbar(url,0);
            }

            @Override
            public void onSuccess(Object object) {


                try {
                    JSONObject response = (JSONObject) object;
                    // optInt gives 0 when current_page is missing, so the view is then told page
                    // 1; with current_page 3 it is told 4.
                    int page = response.optInt("current_page");
                    view.setCurrentPage(++page);
                    // getJSONArray throws when data is absent or not an array; the catch below
                    // only prints the trace and the view's list is left as it was.
                    JSONArray jsonArray = response.getJSONArray("data");
                    ArrayList<TransactionItem> transactionItems = new ArrayList<>();
                    for (int i =0;i<jsonArray.length();i++){
                        final TransactionItem transactionItem = new TransactionItem();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        transactionItem.setId(obj.optString("id"));
                        transactionItem.setPaymentMethod(obj.optString("payment_method"));
                        transactionItem.setMoney(obj.optString("money"));
                        transactionItem.setStatus(obj.optString("status"));
                        // Keeps the first ten characters of created_at; a shorter value, including
                        // a missing one, throws StringIndexOutOfBoundsException, which the
                        // JSONException handler does not catch.
                        transactionItem.setCreatedAt(obj.optString("created_at").substring(0,10));
                        transactionItem.setAccountNumber(obj.optString("account_number"));
                        transactionItem.setMessage(obj.optString("message"));
                        transactionItems.add(transactionItem);
                    }

                    // Replaces the whole list; an empty data array gives an empty list.
                    view.setTransactions(transactionItems);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
                // Errors only stop the progress indicator in this callback.
                view.hideProgress();
            }

            @Override
            public void setLoading(boolean isLoading) {
                // The isLoading flag is ignored: any call hides the loading indicator.
                view.hideLoading();
            }

            @Override
            public void onAuthFailure() {
                view.hideProgress();
                // Progress is hidden first, then the non-cancelable logout dialog is built and
                // handed to the view.
                showLogoutDialog();


            }

            @Override
            public void onServerError(String errorBody) {
                view.hideProgress();

            }

            @Override
            public void onTimeout() {
                showRetrySnackbar(url,0);

            }

            @Override
            public void onNotAcceptable() {

            }
        };
        // The request gets the callback and is not kept; every result comes back through
        // resultView.
        new ObjectRequest(view.getContext(),resultView,url,helper);

    }

    /**
     * Builds an indefinite no-connection snackbar whose retry action calls the loader chosen by
     * type with the same URL, so it stays until dismissed or replaced.
     */
    public void showRetrySnackbar(final String url, final int type){
        // Any NullPointerException, such as from a missing activity, window or snackbar text view,
        // is swallowed and no snackbar is handed over.
        try {
            // Anchored to the window's root view, so it does not depend on a particular layout in
            // the activity.
            snackbar = Snackbar.make(view.getActivity().getWindow().getDecorView().getRootView(), R.string.internetnotavailable, Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            TextView snackTextView = snackbarView.findViewById(R.id.snackbar_text);
            // Sizes are in scaled pixels, the TextView default unit: 12 for the message, 14 for
            // the action.
            snackTextView.setTextSize(12);
            TextView snackbarActionTextView = snackbarView.findViewById(R.id.snackbar_action);
            snackbarActionTextView.setTextSize(14);
            snackbar.setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // type picks the list to reload: 0 all, 1 pending, 2 done, 3 the appended page
                    switch (type){
                        case 0:
                            loadTransactions(url);
                            break;

                        case 1:
                            loadPendingTransactions(url);
                            break;

                        case 2:
                            loadDoneTransactions(url);
                            break;

                        case 3:
                            loadMoreTransactions(url);
                            break;

                        default:
                            break;
                    }
                }
            });
            // Like the logout dialog, the snackbar is handed to the view to show.
            view.showPopup(snackbar);
        }catch (NullPointerException e){

        }
    }


    @Override
    public void dismissDialog() {
        // Dismisses the most recent logout dialog, if one has been created.
        if(dialog!=null)
            dialog.dismiss();
    }

    @Override
    public void loadPendingTransactions(final String url) {
        // Same flow as loadTransactions, but retries use type 1, items get no id, and only those
        // with status pending are kept.
        view.showLoading();
        ResultView resultView = new ResultView() {
            @Override
            public void onNoConnection() {
                showRetrySnackbar(url,1);
            }

            @Override
            public void onSuccess(Object object) {


                try {
                    JSONObject response = (JSONObject) object;
                    int page = response.optInt("current_page");
                    // Paging follows the server page, not the filtered list, so a page with no
                    // pending items still advances the page number and yields an empty list.
                    view.setCurrentPage(++page);
                    JSONArray jsonArray = response.getJSONArray("data");
                    ArrayList<TransactionItem> transactionItems = new ArrayList<>();
                    for (int i =0;i<jsonArray.length();i++){
                        final TransactionItem transactionItem = new TransactionItem();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        transactionItem.setPaymentMethod(obj.optString("payment_method"));
                        transactionItem.setMoney(obj.optString("money"));
                        transactionItem.setStatus(obj.optString("status"));
                        transactionItem.setCreatedAt(obj.optString("created_at").substring(0,10));
                        transactionItem.setAccountNumber(obj.optString("account_number"));
                        transactionItem.setMessage(obj.optString("message"));
                        // optString gives a non-null value even for a missing key, so equals never
                        // sees null; the match is case-sensitive.
                        if(transactionItem.getStatus().equals("pending"))
                            transactionItems.add(transactionItem);
                    }

                    view.setTransactions(transactionItems);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
                view.hideProgress();
            }

            @Override
            public void setLoading(boolean isLoading) {
                view.hideLoading();
            }

            @Override
            public void onAuthFailure() {
                view.hideProgress();
                showLogoutDialog();


            }

            @Override
            public void onServerError(String errorBody) {
                view.hideProgress();

            }

            @Override
            public void onTimeout() {
                showRetrySnackbar(url,1);

            }

            @Override
            public void onNotAcceptable() {

            }
        };
        new ObjectRequest(view.getContext(),resultView,url,helper);

    }


    @Override
    public void loadDoneTransactions(final String url) {
        // Mirrors loadPendingTransactions with retry type 2 and a filter on status done.
        view.showLoading();
        ResultView resultView = new ResultView() {
            @Override
            public void onNoConnection() {
                showRetrySnackbar(url,2);
            }

            @Override
            public void onSuccess(Object object) {


                try {
                    JSONObject response = (JSONObject) object;
                    int page = response.optInt("current_page");
                    view.setCurrentPage(++page);
                    JSONArray jsonArray = response.getJSONArray("data");
                    ArrayList<TransactionItem> transactionItems = new ArrayList<>();
                    for (int i =0;i<jsonArray.length();i++){
                        final TransactionItem transactionItem = new TransactionItem();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        transactionItem.setPaymentMethod(obj.optString("payment_method"));
                        transactionItem.setMoney(obj.optString("money"));
                        transactionItem.setStatus(obj.optString("status"));
                        transactionItem.setCreatedAt(obj.optString("created_at").substring(0,10));
                        transactionItem.setAccountNumber(obj.optString("account_number"));
                        transactionItem.setMessage(obj.optString("message"));
                        // Exact, case-sensitive match; items with any other status are dropped
                        // from this page.
                        if(transactionItem.getStatus().equals("done"))
                            transactionItems.add(transactionItem);
                    }

                    view.setTransactions(transactionItems);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
                view.hideProgress();
            }

            @Override
            public void setLoading(boolean isLoading) {
                view.hideLoading();
            }

            @Override
            public void onAuthFailure() {
                view.hideProgress();
                showLogoutDialog();


            }

            @Override
            public void onServerError(String errorBody) {
                view.hideProgress();

            }

            @Override
            public void onTimeout() {
                showRetrySnackbar(url,2);

            }

            @Override
            public void onNotAcceptable() {

            }
        };
        new ObjectRequest(view.getContext(),resultView,url,helper);

    }

    /**
     * Loads the next page and appends it to the list instead of replacing it; on failure the retry
     * reloads through this method.
     */
    @Override
    public void loadMoreTransactions(final String url) {
        view.showLoading();
        ResultView resultView = new ResultView() {
            @Override
            public void onNoConnection() {
                showRetrySnackbar(url,3);
            }

            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject response = (JSONObject) object;
                    int page = response.optInt("current_page");
                    // Advances the page number as the full loads do, so current_page 2 tells the
                    // view 3.
                    view.setCurrentPage(++page);
                    JSONArray jsonArray = response.getJSONArray("data");
                    ArrayList<TransactionItem> transactionItems = new ArrayList<>();
                    for (int i =0;i<jsonArray.length();i++){
                        final TransactionItem transactionItem = new TransactionItem();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        transactionItem.setId(obj.optString("id"));
                        transactionItem.setPaymentMethod(obj.optString("payment_method"));
                        transactionItem.setMoney(obj.optString("money"));
                        transactionItem.setStatus(obj.optString("status"));
                        transactionItem.setCreatedAt(obj.optString("created_at").substring(0,10));
                        transactionItem.setAccountNumber(obj.optString("account_number"));
                        transactionItem.setMessage(obj.optString("message"));
                        transactionItems.add(transactionItem);
                    }

                    // Adds to the list the view already holds; every item, with its id, is kept,
                    // with no status filter.
                    view.appendTransactions(transactionItems);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String message) {
                view.hideProgress();
            }

            @Override
            public void setLoading(boolean isLoading) {
                view.hideLoading();
            }

            @Override
            public void onAuthFailure() {
                view.hideProgress();
                showLogoutDialog();


            }

            @Override
            public void onServerError(String errorBody) {
                view.hideProgress();

            }

            @Override
            public void onTimeout() {
                showRetrySnackbar(url,3);

            }

            @Override
            public void onNotAcceptable() {

            }
        };
        new ObjectRequest(view.getContext(),resultView,url,helper);

    }
}
