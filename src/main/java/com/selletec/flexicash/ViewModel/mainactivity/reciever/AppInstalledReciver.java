package com.selletec.flexicash.ViewModel.mainactivity.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.helper.AppPreferences;

/**
 * Enabled by MainPresenter.enableReceiver for the self-install task: stores the package that
 * was just installed and starts the usage countdown, which runs while that app is in use.
 */
public class AppInstalledReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or an intent without a package URI, is ignored, so getData is not null
        // below.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        // getSchemeSpecificPart drops the "package:" scheme and leaves the package name. A later
        // install overwrites the stored one.
        new AppPreferences(context, null).setAppInstalledId(intent.getData().getSchemeSpecificPart());
        // No presenter means the main screen is gone, so there is no countdown to run.
        if (MainActivity.presenter != null) {
            MainActivity.presenter.startUsageTimer();
        }
    }
}
