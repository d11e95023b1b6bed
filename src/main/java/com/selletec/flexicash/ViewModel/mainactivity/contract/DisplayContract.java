/*
 * Declares the one nested view interface that the main presenter talks to. It starts with
 * accessors for the host activity, the contexts, the animation view and the click duration. The
 * callbacks that follow cover dialogs and notices, error snackbars, reward and account results,
 * remote-config updates and plain UI actions. Several methods take Object, so the presenter can
 * hand over different UI or model objects without this contract importing their types, and an
 * implementation must cast to whatever type each caller passes.
 */
package com.selletec.flexicash.ViewModel.mainactivity.contract;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.helper.CustomToast;

/**
 * What the main presenter asks of the main screen. The Object parameters carry a Snackbar,
 * CustomToast, dialog, RewardState, UserInfo or app list, as each caller passes.
 */
public interface DisplayContract {
    interface DisplayView {
        Activity getHostActivity();
        Context getAppContext();
        Context getActivityContext();
        Context getBaseContext();
        LottieAnimationView getAnimationView();
        int getClickDuration();

        void showAlertDialog(AlertDialog dialog);
        void dismissDialog(AlertDialog dialog);
        void showDialogUnlessFinishing(Object dialog);
        void showDialogHidingKeyboard(Object dialog);
        void showNotice(Object notice);
        void showNoticeHidingKeyboard(Object notice);
        void showToast(CustomToast toast);

        /**
         * The pos argument travels with the snackbar, and the presenter that passes it decides
         * what it means.
         */
        void showSlotRequestError(Object snackbar, int pos);
        void showAvailableSlotsError(Object snackbar, int pos);
        void showActionError(Object snackbar, int pos);
        void showConvertError(Object snackbar);
        void showWithdrawError(Object snackbar);
        void showPasswordChangeError(Object snackbar);

        void showAdButtons(Object rewardState);
        void showUserInfo(Object userInfo);
        void setPoints(int points);
        void onPointsConverted(int rewardValue, int rewardBonus, int points, int bonusPoints);
        void onWithdrawSuccess(int earned, int bonus);
        void showConvertResult(String message);
        void setPendingTip(String notice);
        void onPasswordChanged(String message);
        void showSuccessNotice(String message);
        void openUrl(String url);
        void setInterstitialId(String id);
        void setRewardIds(String[] rewardIds);
        void checkInstalledApps(Object appList);

        void showUpdateView();
        /**
         * The config callbacks receive the FirebaseRemoteConfig instance itself, so the view reads
         * the values it needs rather than getting them already unpacked.
         */
        void onConfigUpdated(FirebaseRemoteConfig config);
        void showUpdateFailed(FirebaseRemoteConfig config);
        void applyRemoteConfig(FirebaseRemoteConfig config);

        void showSpinner();
        void logout();
        void anchorPanel();
        void scheduleAdRetry();
        void hideProgressLater();
        void openReferDialog();
    }
}
