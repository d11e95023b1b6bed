/*
 * Declares the callbacks a screen implements to show messages, parameter maps, errors, warnings,
 * info and results, to toggle progress, to display a ready AlertDialog or a remote-config message,
 * and to expose its application context, context and activity. Message arguments are plain
 * Objects, so each implementer decides how to render them.
 */
package com.selletec.flexicash.ViewModel.alert.contract;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.util.Map;

public interface AlertContract {
    interface AlertView{
        void showMessage(Object object);

        void showParams(Map<String,String> map);

        void showError(Object object);

        void showErrorParams(Map<String,String> map);

        void showProgress();

        void hideProgress();

        void dismissAll();

        void showPopup(AlertDialog dialog);

        Context getAppContext();

        Context getContext();

        Activity getActivity();

        void showWarning(Object object);

        void showInfo(Object object);

        void showResult(Object object);

        void showFirebaseMessage(FirebaseRemoteConfig mFirebaseRemoteConfig);

        void showDialog(AlertDialog dialog);
    }
}
