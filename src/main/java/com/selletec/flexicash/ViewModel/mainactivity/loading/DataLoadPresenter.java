/*
 * Sends a query through ObjectRequest and routes each outcome to the LoadView. A success hands the
 * "data" array to showData. Connection, error and timeout failures show a message, an auth failure
 * asks MainPresenter for the logout dialog, and server errors re-send the same query a bounded
 * number of times. loadData records its query so that init can re-run the latest one.
 */
package com.selletec.flexicash.ViewModel.mainactivity.loading;

import com.selletec.flexicash.ViewModel.contracts.ResultView;
import com.selletec.flexicash.ViewModel.mainactivity.contract.LoadContract;
import com.selletec.flexicash.ViewModel.mainactivity.presenter.MainPresenter;
import com.selletec.flexicash.ViewModel.requests.ObjectRequest;
import com.selletec.flexicash.helper.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataLoadPresenter {
        private LoadContract.LoadView view;
        /**
         * Used only to show the logout dialog when authentication fails.
         */
        private MainPresenter progressController;
        /**
         * retryCount resets to zero on success and when the retries run out, so with maxRetries 2
         * every failing query is sent at most three times in total.
         */
        private int maxRetries = 2, retryCount;
        private AppPreferences requestHelper;
        /**
         * Set by each loadData call. It stays null until the first call, so calling init before
         * that sends a null query.
         */
        private String query;
        /**
         * Variable and helper classes end here
         * */
        public DataLoadPresenter(LoadContract.LoadView view, AppPreferences requestHelper, MainPresenter progressController) {
            this.view=view;
            this.requestHelper=requestHelper;
            this.progressController=progressController;
        }

        public void init() {
            loadData(query);
        }


        /**
         * Each call shows loading and builds a new ObjectRequest, which includes the retries made
         * from onServerError.
         */
        public void loadData(String _query) {
            query=_query;
            view.showLoading();
            new ObjectRequest(view.getContext(), new ResultView() {
                @Override
                public void onNoConnection() {
                    view.showMessage("\u09b2\u09cb\u09a1","\u0986\u09aa\u09a8\u09be\u09b0 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u0995\u09be\u09a8\u09c7\u0995\u09b6\u09a8 \u099a\u09c7\u0995 \u0995\u09b0\u09c7");
                }

                @Override
                public void onSuccess(Object response) {
                    retryCount = 0;
                    // The cast assumes the response is a JSONObject; any other type throws
                    // ClassCastException here.
                    JSONObject jsonObject = (JSONObject) response;
                    // optJSONArray returns null when "data" is missing or is not an array, and
                    // that null reaches showData.
                    JSONArray array = jsonObject.optJSONArray("data");
                    view.showData(array);

                }

                @Override
                public void onError(String message) {
                    // Uses the same title and text as onNoConnection and onTimeout, so the user
                    // cannot tell these three failures apart. None of these three paths resets
                    // retryCount.
                    view.showMessage("\u09b2\u09cb\u09a1","\u0986\u09aa\u09a8\u09be\u09b0 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u0995\u09be\u09a8\u09c7\u0995\u09b6\u09a8 \u099a\u09c7\u0995 \u0995\u09b0\u09c7");
                }

                @Override
                public void setLoading(boolean state) {
                    // The state argument is ignored, so every call hides the loading indicator.
                    view.hideLoading();
                }

                @Override
                public void onNotAcceptable() {

                }

                @Override
                public void onAuthFailure() {
                    progressController.showLogoutDialog();
                }

                @Override
                public void onServerError(String message) {
                    // retry the same query a limited number of times
                    if(retryCount < maxRetries){
                        retryCount++;
                        // Recursion re-enters loadData with the captured _query, so the query
                        // field and the loading indicator are set again before the new request.
                        loadData(_query);
                    }else{
                        retryCount = 0;
                        // Once retries are exhausted, the loading title is shown with an empty
                        // message.
                        view.showMessage("\u09b2\u09cb\u09a1","");
                    }
                }

                @Override
                public void onTimeout() {
                    view.showMessage("\u09b2\u09cb\u09a1","\u0986\u09aa\u09a8\u09be\u09b0 \u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u0995\u09be\u09a8\u09c7\u0995\u09b6\u09a8 \u099a\u09c7\u0995 \u0995\u09b0\u09c7");
                }
            }, _query, requestHelper);
        }

}
