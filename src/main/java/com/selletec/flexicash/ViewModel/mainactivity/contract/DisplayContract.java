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
        int getPositon();

        void showAlertDialog(AlertDialog dialog);
        void dismissDialog(AlertDialog dialog);
        void addResult(Object result);
        void removeResult(Object result);
        void showResult(Object result);
        void updateResult(Object result);
        void applyToolbar(CustomToast toast);

        void showItem(Object snackbar, int pos);
        void updateItem(Object snackbar, int pos);
        void addItem(Object snackbar, int pos);
        void selectResult(Object snackbar);
        void highlightResult(Object snackbar);
        void enableItem(Object snackbar);

        void removeItem(Object rewardState);
        void clearResult(Object userInfo);
        void setStatus(int points);
        void onPointsConverted(int rewardValue, int rewardBonus, int points, int bonusPoints);
        void onWithdrawSuccess(int earned, int bonus);
        void showConvertResult(String message);
        void setSubtitle(String notice);
        void setMessage(String message);
        void setHint(String hint);
        void setLabel(String url);
        void setTooltip(String url);
        void setPermissions(String[] rewardIds);
        void disableItem(Object appList);

        void scrollToTop();
        void removeCallback(FirebaseRemoteConfig config);
        void showUpdateFailed(FirebaseRemoteConfig config);
        void showCallback(FirebaseRemoteConfig config);

        void showSpinner();
        void hideSpinner();
        void enableRefresh();
        void disableRefresh();
        void showEmpty();
        void clearFields();
    }
}
