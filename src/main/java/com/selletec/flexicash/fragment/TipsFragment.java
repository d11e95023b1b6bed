/*
 * Builds an expandable list of tips from the JSON string in remote config key "tips" and can show
 * a banner ad. onAttach captures the host ActivityView; onCreateView takes remote config from it
 * and calls onListLoaded. That method parses each tip into a group whose children are
 * WithdrawalData rows, hands them to StringExpandableAdapter along with the listener, and expands
 * the first group flagged to expand. titles and expandedFlags hold one entry per parsed group,
 * indexed like the list groups. onListCleared chooses which banner to load.
 */
package com.selletec.flexicash.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.contracts.ActivityView;
import com.selletec.flexicash.ViewModel.contracts.ViewContracts;
import com.selletec.flexicash.ViewModel.withdrawal.WithdrawalData;
import com.selletec.flexicash.adapters.StringExpandableAdapter;
import com.selletec.flexicash.helper.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsFragment extends Fragment implements ViewContracts.ListCallbacks {

    View rootView;
    Resources resources;
    FirebaseRemoteConfig googleAdsConfig;
    private ExpandableListView tipsList;
    private StringExpandableAdapter tipsAdapter;
    /**
     * Holds each tip's "tips_type" value, not its group title; expandMatchingTip searches these.
     */
    ArrayList<String> titles = new ArrayList<>();
    /**
     * Holds each tip's "expand" flag in group order.
     */
    ArrayList<Boolean> expandedFlags = new ArrayList<>();
    private com.facebook.ads.AdView facebookAd;
    ActivityView activityListener;
    public TipsFragment() {}

    /**
     * onAttach must have set activityListener, and googleAdsConfig must be set before onListLoaded
     * reads it. Removing the group indicator drops the default expand arrow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tips, container, false);
        googleAdsConfig = activityListener.getRemoteConfig();
        resources = getResources();
        tipsList = (ExpandableListView) rootView.findViewById(R.id.expend);
        tipsList.setGroupIndicator(null);
        onListLoaded();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityView) {
            activityListener = (ActivityView) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implemenet pccmain.tips listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables vector drawables loaded from resources for the whole app, since this is a static
        // AppCompatDelegate setting.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Each array element is an object with title, tips_type, expand, action, action_type,
     * action_title and a descriptions array. Children are keyed by title, so two tips with the
     * same title both list the second one's children. If a JSONException stops parsing, the groups
     * read so far are kept and the adapter is still built.
     */
    @Override
    public void onListLoaded() {
        List<String> dataKeys = new ArrayList<String>();
        HashMap<String, List<WithdrawalData>> dataCollections = new HashMap<String, List<WithdrawalData>>();
        titles.clear();
        expandedFlags.clear();
        try {

            String tipsData = googleAdsConfig.getString("tips");
            JSONArray jsonTips = new JSONArray(tipsData);
            for (int i = 0; i < jsonTips.length(); i++) {
                JSONObject jsonTip = (JSONObject) jsonTips.get(i);
                String listItemTitle = jsonTip.optString("title");
                dataKeys.add(listItemTitle);
                ArrayList<WithdrawalData> listDatas = new ArrayList<WithdrawalData>();
                boolean hasAction = jsonTip.optBoolean("action");
                String actionTitle;
                String actionType;
                String tipTitle = jsonTip.optString("tips_type");
                boolean isExpanded = jsonTip.optBoolean("expand");
                // The action fields are read only when "action" is true; otherwise they stay null.
                if (hasAction) {
                    actionType = jsonTip.optString("action_type");
                    actionTitle = jsonTip.optString("action_title");
                } else {
                    actionType = null;
                    actionTitle = null;
                }
                // optJSONArray returns null when "descriptions" is missing; such a tip is a group
                // with no children.
                JSONArray listItemArray = jsonTip.optJSONArray("descriptions");
                for (int j = 0; listItemArray != null && j < listItemArray.length(); j++) {
                    JSONObject listItem = listItemArray.getJSONObject(j);
                    boolean withImage = listItem.optBoolean("image");
                    String description = listItem.optString("description");
                    WithdrawalData withdrawalDatas = new WithdrawalData();
                    // Only image rows carry the image URL and caption; text rows set both to null.
                    if (withImage) {
                        String title = listItem.optString("imgtxt");
                        String url = listItem.optString("imageurl");
                        withdrawalDatas.setAccountNumber(url);
                        withdrawalDatas.setPhone(title);
                    } else {
                        withdrawalDatas.setAccountNumber(null);
                        withdrawalDatas.setPhone(null);
                    }
                    // Every child repeats its group's action flag, expand flag, action fields and
                    // tips_type alongside its own description.
                    withdrawalDatas.setVerified(hasAction);
                    withdrawalDatas.setActive(isExpanded);
                    withdrawalDatas.setBranch(actionTitle);
                    withdrawalDatas.setBankName(actionType);
                    withdrawalDatas.setAccountName(description);
                    withdrawalDatas.setNote(tipTitle);
                    listDatas.add(withdrawalDatas);
                }
                // Both get one entry per group, so their indexes are group indexes.
                expandedFlags.add(isExpanded);
                titles.add(tipTitle);
                dataCollections.put(listItemTitle, listDatas);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter is built on every call, matching titles and expandedFlags, which were
        // cleared at the start.
        tipsAdapter = new StringExpandableAdapter(getActivity(),
                dataKeys, dataCollections,activityListener );
        tipsList.setAdapter(tipsAdapter);
        expandFirstExpanded();
    }

    /**
     * Expands only the first flagged group; flags [false, true, true] expand group 1 alone.
     */
    public void expandFirstExpanded() {
        for (int i = 0; i < expandedFlags.size(); i++) {
            if (expandedFlags.get(i)) {
                tipsList.expandGroup(i);
                return;
            }
        }
    }

    /**
     * If the adapter does not exist yet, the exception is caught and nothing is collapsed.
     */
    public void collapseAll() {
        try {
            int count = tipsAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                tipsList.collapseGroup(i);
            }
        }catch (Exception e){}
    }

    /**
     * The Facebook banner wins when both remote flags are true; when neither is true, no banner is
     * loaded.
     */
    @Override
    public void onListCleared() {
        if(googleAdsConfig.getBoolean("showfbbanner")){
            loadFacebookBanner();
        }else if(googleAdsConfig.getBoolean("showgbanner")){
            loadAdMobBanner();
        }
    }

    /**
     * Collapses everything, then expands the first group whose tips_type contains itemTitle; the
     * match is a case-sensitive substring test. For titles ["Bank transfer", "Mobile"], "Bank"
     * opens group 0, and no match leaves every group collapsed.
     */
    public void expandMatchingTip(String itemTitle) {
        collapseAll();
        for (int i = 0; i < titles.size(); i++) {

            // titles is refilled in onListLoaded, one entry per group.
            if (titles.get(i).contains(itemTitle)) {
                tipsList.expandGroup(i);
                break;
            }
        }

    }

    /**
     * Adds a Google Mobile Ads banner to adMobView when a context exists. The unit id comes from
     * AppConstants when adsEnabled is set, otherwise from remote config; the container is shown on
     * load and hidden on failure.
     */
    private void loadAdMobBanner() {
        final RelativeLayout adMobView = (RelativeLayout) rootView.findViewById(R.id.adMobView);

        final Context context = getContext();
        if (context != null) {
            com.google.android.gms.ads.AdView bannerView = new com.google.android.gms.ads.AdView(context);
            bannerView.setAdSize(AdSize.BANNER);

            bannerView.setAdUnitId(AppConstants.adsEnabled ? AppConstants.bannerAdUnit :
                    googleAdsConfig.getString("bannerad"));
            adMobView.addView(bannerView);
            AdRequest request = new AdRequest.Builder().build();
            bannerView.loadAd(request);


            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {}

                @Override
                public void onAdLoaded() {
                    adMobView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adMobView.setVisibility(View.GONE);
                }

                @Override
                public void onAdClicked() {}
            });

        }

    }

    /**
     * Adds a Facebook ads banner with placement imagePlacement + "#" + the remote "fbbanner" value
     * when adsEnabled is set, otherwise the remote value alone. Any exception is swallowed.
     */
    public void loadFacebookBanner() {
        try {
            final Context context = getContext();
            if (context != null) {
                String codeText = AppConstants.adsEnabled ? AppConstants.imagePlacement + "#" + googleAdsConfig.getString("fbbanner") :
                        googleAdsConfig.getString("fbbanner");
                facebookAd = new com.facebook.ads.AdView(context, codeText, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                final RelativeLayout adMobView = (RelativeLayout) rootView.findViewById(R.id.adMobView);
                adMobView.addView(facebookAd);
                facebookAd.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        adMobView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                        adMobView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                });
                facebookAd.loadAd();
            }
        } catch (Exception e) {}
    }

    /**
     * Drops the reference to the host, so onCreateView must not run again before the next
     * onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activityListener = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
