/*
 * Declares what presenters may ask of the hosting screen: page navigation, links, panels and
 * dialogs. It also gives access to the context, the activity, the AppPreferences session, Firebase
 * remote config and the MainPresenter.
 */
package com.selletec.flexicash.ViewModel.contracts;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.ViewModel.mainactivity.presenter.MainPresenter;
import com.selletec.flexicash.helper.AppPreferences;

/**
 * Gives presenters access to the hosting screen: page navigation, context, session and remote config.
 */
public interface ActivityView {
    void openHomePage();
    void openWithdrawPage();
    void showPanelTip(String type);
    void openLink(String target);

    void openSlidingPanel();
    void joinGroup();
    void openReferDialog();
    void openConvertPage();

    Context getContext();
    AppCompatActivity getActivity();
    AppPreferences getUserSession();
    FirebaseRemoteConfig getRemoteConfig();
    MainPresenter getMainListener();
}
