package com.selletec.flexicash.ViewModel.contracts;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.ViewModel.mainactivity.presenter.MainPresenter;
import com.selletec.flexicash.helper.AppPreferences;

/**
 * Gives presenters access to the hosting screen: UI feedback, context, session and analytics.
 */
public interface ActivityView {
    void showProgress();
    void hideProgress();
    void showToast(String message);
    void showDialog(String message);

    void showRetry();
    void dismissRetry();
    void clearFields();
    void refresh();

    Context getContext();
    /**
     * Returns the hosting activity as the support type e.
     */
    AppCompatActivity getActivity();
    AppPreferences getUserSession();
    FirebaseRemoteConfig getAnalytics();
    MainPresenter getMainListener();
}
