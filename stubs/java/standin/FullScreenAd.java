// Helper for the interstitial and rewarded ad stand-ins (no real ads): a load completes on the main looper; show
// opens a plain "Ad" dialog on the ad's activity with a Close button (closes the ad) and a Visit button (the user
// clicks the ad; the dialog stays). After show the ad is no longer loaded until the next load.
package standin;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class FullScreenAd {
    private final Context context;
    private final Runnable onLoaded, onOpened, onVisit, onClosed;
    private boolean loading, loaded;

    public FullScreenAd(Context context, Runnable onLoaded, Runnable onOpened, Runnable onVisit, Runnable onClosed) {
        this.context = context;
        this.onLoaded = onLoaded;
        this.onOpened = onOpened;
        this.onVisit = onVisit;
        this.onClosed = onClosed;
    }

    public void load() {
        if (loading) return;
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            loaded = true;
            onLoaded.run();
        });
    }

    public boolean isLoading() { return loading; }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Ad")
                .setPositiveButton("Close", null).setNeutralButton("Visit", null).create();
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> onVisit.run());
        onOpened.run();
    }
}
