/*
 * Shows the user's notifications as an expandable list, with one group per item and a single child
 * holding its content. A DataLoadPresenter created in onCreateView loads the data and reports back
 * through the LoadView methods. showLoading and hideLoading toggle the progress bar, showMessage
 * shows the error layout with a retry button, and showData turns the received JSONArray into
 * groups for NotificationExpandableAdapter. The callback set in onAttach must exist before
 * onCreateView. onDialogShown requests the notifications "seen" path, and onDialogDismissed adds
 * an AdMob or Facebook banner according to remote config.
 */
package com.selletec.flexicash.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.contracts.ActivityView;
import com.selletec.flexicash.ViewModel.contracts.ViewContracts;
import com.selletec.flexicash.ViewModel.withdrawal.WithdrawalData;
import com.selletec.flexicash.ViewModel.mainactivity.contract.LoadContract;
import com.selletec.flexicash.ViewModel.mainactivity.labels.KeyValue;
import com.selletec.flexicash.ViewModel.mainactivity.loading.DataLoadPresenter;
import com.selletec.flexicash.ViewModel.mainactivity.presenter.MainPresenter;
import com.selletec.flexicash.adapters.NotificationExpandableAdapter;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements ViewContracts.DialogCallbacks, LoadContract.LoadView {

    ActivityView callback;
    private ExpandableListView expandableList;
    private NotificationExpandableAdapter adapter;
    /**
     * The "tips_type" of each notification in list order, cleared and refilled together with
     * expandedFlags in showData.
     */
    ArrayList<String> tipTypes = new ArrayList<>();
    /**
     * expandedFlags and tipTypes are refilled on every showData call, so indexes in expandedFlags
     * line up with group positions.
     */
    ArrayList<Boolean> expandedFlags = new ArrayList<>();
    Resources resources;
    ProgressBar progressBar;
    ConstraintLayout errorLayout;

    DataLoadPresenter presenter;
    /**
     * emptyView is the android.R.id.empty view that the list shows when the adapter has no groups.
     */
    private View rootView, emptyView;
    private MainPresenter mainPresenter;
    private AppPreferences userSession;

    Button retryButton;
    TextView errorDetails;
    FirebaseRemoteConfig remoteConfig;
    private com.facebook.ads.AdView facebookBanner;

    /**
     * Adds an AdMob banner to the adMobView container, which the cast requires to be a
     * RelativeLayout; nothing happens without a context.
     */
    private void showAdMobBanner(){
        View adContainer = rootView.findViewById(R.id.adMobView);
        Context context = getContext();
        if(context != null){
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            // When AppConstants.adsEnabled is false, the unit id comes from remote config
            // "notification_banner"; otherwise AppConstants.bannerAdUnit is used.
            adView.setAdUnitId(!AppConstants.adsEnabled ? remoteConfig.getString("notification_banner") : AppConstants.bannerAdUnit);
            ((RelativeLayout)adContainer).addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adContainer.setVisibility(View.GONE);
                }
                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Retry button handler: hides the error layout and restarts loading through presenter.init.
     */
    private void retryLoad(View view){
        errorLayout.setVisibility(View.GONE);
        this.presenter.init();
    }


    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Asks the presenter to load the appName + "/notifications/seen?" path.
     */
    @Override
    public void onDialogShown() {
        this.presenter.loadData(AppConstants.appName + "/notifications/seen?");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notifications, container, false);
        this.mainPresenter = callback.getMainListener();
        this.userSession = callback.getUserSession();
        // The presenter receives this fragment as its view, along with the session and main
        // presenter; a new one is created on each onCreateView.
        this.presenter = new DataLoadPresenter(this, this.userSession, this.mainPresenter);
        this.remoteConfig = callback.getRemoteConfig();
        resources = getResources();
        // Initialize views
        expandableList = rootView.findViewById(R.id.expend);
        progressBar = rootView.findViewById(R.id.progress_view);
        errorLayout = rootView.findViewById(R.id.errorload);
        retryButton = rootView.findViewById(R.id.quizretry);
        errorDetails = rootView.findViewById(R.id.errordetails);

        // Removes the default expand/collapse arrow from the groups.
        expandableList.setGroupIndicator(null);
        emptyView = rootView.findViewById(android.R.id.empty);
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityView) {
            callback = (ActivityView) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implemenet pccmain.tips listener");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Enables AppCompat vector drawables loaded from resources; this is a process-wide static
        // switch, not limited to this fragment.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * data must be a JSONArray of notification objects. Each object becomes a KeyValue group
     * header (title, created_at) and a one-element child list stored under its title, so when two
     * items share a title the map keeps the later item's child while both headers remain. A
     * JSONException ends parsing, but the items read before it are still shown because the adapter
     * is built after the catch.
     */
    @Override
    public void showData(Object data) {
        ArrayList<KeyValue> keys = new ArrayList<>();
        HashMap<String, List<WithdrawalData>> values = new HashMap<>();
        this.expandedFlags.clear();
        this.tipTypes.clear();
        try {
            JSONArray jsonArray = (JSONArray) data;
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String title = jsonObject.optString("title");
                String date = jsonObject.optString("created_at");
                keys.add(new KeyValue(title, date));

                List<WithdrawalData> filterList = new ArrayList<>();
                boolean action = jsonObject.optBoolean("action");
                String tipType = jsonObject.optString("tips_type");
                boolean expand = jsonObject.optBoolean("expand");
                String actionType, actionTitle;
                 // The action fields stay null unless "action" is true.
                 actionType =  actionTitle = null;
                if(action){

                    actionType = jsonObject.optString("action_type");
                    actionTitle = jsonObject.optString("action_title");

                }
                boolean image = jsonObject.optBoolean("image");
                String imgTxt, imageUrl;
                imgTxt =  imageUrl = null;
                String msg = jsonObject.optString("message");
                // WithdrawalData serves as the holder: imageurl goes to accountNumber and imgtxt
                // to phone (both null when "image" is false), action to verified, expand to
                // active, action_title to branch, action_type to bankName, message to accountName
                // and tips_type to note.
                WithdrawalData entry = new WithdrawalData();
                if(image){
                    imgTxt = jsonObject.optString("imgtxt");
                    imageUrl = jsonObject.optString("imageurl");
                    entry.setAccountNumber(imageUrl);
                    entry.setPhone(imgTxt);
                }else{
                    entry.setAccountNumber(null);
                    entry.setPhone(null);
                }

                entry.setVerified(action);
                entry.setActive(expand);
                entry.setBranch(actionTitle);
                entry.setBankName(actionType);
                entry.setAccountName(msg);
                entry.setNote(tipType);
                // One flag is added per item, so flag index x matches group position x.
                this.expandedFlags.add(expand);
                filterList.add(entry);
                this.tipTypes.add(tipType);
                values.put(title, filterList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A new adapter is built on every call and replaces the previous one.
        adapter = new NotificationExpandableAdapter(getActivity(), keys, values, this.callback);
        expandableList.setEmptyView(emptyView);
        expandableList.setAdapter(adapter);
        expandFirstGroup();

    }

    /**
     * Formats the error text and status code into R.string.errorload, shows the error layout and
     * points the retry button at retryLoad.
     */
    @Override
    public void showMessage(String error, String statusCode) {
        errorLayout.setVisibility(View.VISIBLE);
        errorDetails.setText(String.format(resources.getString(R.string.errorload), error, statusCode));
        retryButton.setText(resources.getString(R.string.loadagain));
        retryButton.setOnClickListener(this::retryLoad);
    }



    public void showFacebookBanner(){
        try {
            Context context = getContext();
            if(context != null){
                // When adsEnabled is false, the placement is remote config "fbbanner"; otherwise
                // it is AppConstants.imagePlacement followed by "#" and that remote value. Any
                // exception is swallowed, leaving no banner.
                facebookBanner = new com.facebook.ads.AdView(context, !AppConstants.adsEnabled ? remoteConfig.getString("fbbanner") : AppConstants.imagePlacement +"#"+remoteConfig.getString("fbbanner"), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                RelativeLayout adContainer = rootView.findViewById(R.id.adMobView);
                adContainer.addView(facebookBanner);
                facebookBanner.setAdListener(new com.facebook.ads.AdListener() {

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                    }

                    // Called when an ad fails to load.
                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                        adContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    }
                });
                facebookBanner.loadAd();
            }
        }catch (Exception e){}
    }
    /**
     * Expands only the first group whose "expand" flag is true. For example, flags [false, true,
     * true] expand group 1 alone; if no flag is set, nothing is expanded.
     */
    public void expandFirstGroup() {
        for (int x = 0; x < this.expandedFlags.size(); x++) {
            if (this.expandedFlags.get(x)) {
                expandableList.expandGroup(x);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chooses at most one banner: AdMob when "show_notification_banner" is true, otherwise
     * Facebook when "showfbbanner" is true.
     */
    @Override
    public void onDialogDismissed() {
        // Handle ads if configured
        if (this.remoteConfig.getBoolean("show_notification_banner")) {
            this.showAdMobBanner();
        } else if (this.remoteConfig.getBoolean("showfbbanner")) {
            this.showFacebookBanner();
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, callback is null, so later code that reads it would fail.
        callback = null;
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }


}
