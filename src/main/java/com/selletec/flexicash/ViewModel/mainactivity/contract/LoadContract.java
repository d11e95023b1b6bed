/*
 * Defines the callbacks a screen implements so a loader can drive its progress display, messages
 * and results.
 */
package com.selletec.flexicash.ViewModel.mainactivity.contract;

import android.content.Context;

public interface LoadContract {
    interface LoadView{
        Context getContext();
        void showLoading();
        void hideLoading();
        void showMessage(String title, String message);
        /**
         * Receives whatever result the loader produces; DataLoadPresenter passes a JSONArray,
         * which may be null.
         */
        void showData(Object response);
    }
}
