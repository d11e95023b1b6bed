/*
 * Lets the user turn accumulated points into a reward. A spinner offers multiples of
 * MainActivity.minPoint up to MainActivity.points, and the convert button sends the chosen amount
 * through MainPresenter.convertPoints. Which card is visible (low points, convert or success)
 * depends on MainActivity's static point fields, and the message texts come from the remote config
 * "convert" JSON array. onAttach must set the ActivityView callback before onCreateView, which
 * reads the session, remote config and presenter from it and then calls onProfileSaved and
 * onProfileError to set the cards, spinner and messages. onProfileStart adds an AdMob or Facebook
 * banner to the shared adMobView container.
 */
package com.selletec.flexicash.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.contracts.ActivityView;
import com.selletec.flexicash.ViewModel.contracts.ViewContracts;
import com.selletec.flexicash.ViewModel.mainactivity.presenter.MainPresenter;
import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.links.ClickableLinkMovement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertFragment extends Fragment implements View.OnClickListener, ViewContracts.ProfileCallbacks {

    FirebaseRemoteConfig remoteConfig;
    ActivityView callback;
    Resources resources;
    Spinner pointSpinner;
    Button convertButton;
    CardView lowPointCard, convertCard, successCard;
    TextView successView, withdrawAfterConvertView, notEnoughPointView, accountPointsView;
    Button withdrawButton;
    MainPresenter mainPresenter;
    private View rootView;
    private AppPreferences userSession;
    /**
     * Raw "success" template from remote config, stored as received before it is formatted.
     */
    private String successMessage = "";
    /**
     * Bonus amount copied from MainActivity.rewardBonus in onProfileSaved; it is the second format
     * argument of the success message.
     */
    private int convertedPoints = 0;
    private com.facebook.ads.AdView facebookBanner;
    /**
     * Written by the spinner's selection listener; onClick sends nothing while it is empty.
     */
    String selectedPoint = "";


    /**
     * Adds an AdMob banner to the adMobView container, which the cast requires to be a
     * RelativeLayout; nothing is added when the fragment has no context.
     */
    private void showAdMobBanner() {
        View adContainer = rootView.findViewById(R.id.adMobView);
        Context context = getContext();
        if(context != null){
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            // When AppConstants.adsEnabled is false, the unit id is read from remote config key
            // "convert_banner"; otherwise the fixed AppConstants.bannerAdUnit is used.
            adView.setAdUnitId(!AppConstants.adsEnabled ? remoteConfig.getString("convert_banner") : AppConstants.bannerAdUnit);
            ((RelativeLayout)adContainer).addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Hides the container so a failed banner leaves no empty space; a successful
                    // load shows it again.
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked() {
                }


            });
        }
    }


    /**
     * Chooses at most one banner: AdMob when "show_convert_banner" is true, otherwise Facebook
     * when "showfbbanner" is true. It needs rootView and remoteConfig, so it only works after
     * onCreateView.
     */
    @Override
    public void onProfileStart() {
        // Handle ads
        if (this.remoteConfig.getBoolean("show_convert_banner")) {
            this.showAdMobBanner();
        }else if(this.remoteConfig.getBoolean("showfbbanner")){
            this.showFacebookBanner();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.convert, container, false);
        // Relies on the callback set in onAttach; without it this line throws.
        userSession = this.callback.getUserSession();
        this.remoteConfig = this.callback.getRemoteConfig();
        this.mainPresenter = this.callback.getMainListener();
        resources = getResources();
        lowPointCard = rootView.findViewById(R.id.lowpointcard);
        successCard = rootView.findViewById(R.id.successcard);
        convertCard = rootView.findViewById(R.id.convertcard);
        // Runs before the text views and spinner are looked up because it only touches the three
        // cards. It also sets convertedPoints, which onProfileError later formats into the success
        // text.
        onProfileSaved(); // Show appropriate card
        withdrawButton = rootView.findViewById(R.id.withdraw);
        successView = rootView.findViewById(R.id.success);
        withdrawAfterConvertView = rootView.findViewById(R.id.withdrawafterconvert);
        notEnoughPointView = rootView.findViewById(R.id.notenoughpoint);
        accountPointsView = rootView.findViewById(R.id.accountpoints);
        pointSpinner = rootView.findViewById(R.id.convertpoint);
        convertButton = rootView.findViewById(R.id.convert);
        convertButton.setOnClickListener(this);
        // Must come after the spinner and text-view lookups, because it rebuilds the spinner
        // through onProfileCancel and writes each configured message.
        onProfileError(); // Set messages
        withdrawButton.setOnClickListener(view -> {
            callback.openWithdrawPage();
        });
        // Routes link taps inside the not-enough-points text to callback.openLink instead of the
        // default link handling.
        notEnoughPointView.setMovementMethod(new ClickableLinkMovement() {
            @Override
            public void onLinkClick(String hyperlink) {
                // Handle the hyperlink click here
                callback.openLink(hyperlink);
            }
        });

        return rootView;
    }


    /**
     * Any host that does not implement ActivityView fails here with a ClassCastException, so
     * callback is non-null from attach until onDetach.
     */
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
    }
    /**
     * Facebook alternative to the AdMob banner, placed in the same adMobView container. Any
     * exception during creation or loading is swallowed, leaving no banner.
     */
    public void showFacebookBanner(){
        try {
            Context context = getContext();
            if(context != null){
                // When adsEnabled is false, the placement comes from remote config "fbbanner";
                // otherwise AppConstants.imagePlacement is used.
                facebookBanner = new com.facebook.ads.AdView(context, !AppConstants.adsEnabled ? remoteConfig.getString("fbbanner") : AppConstants.imagePlacement, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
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
     * Rebuilds the spinner, then applies each entry of remote config "convert", a JSON array of
     * objects with "key", "value" (a format template rendered as HTML) and "show". Keys other than
     * the four handled here are skipped. A JSONException stops processing of the remaining
     * entries.
     */
    @Override
    @SuppressLint("StringFormatMatches")
    public void onProfileError() {
        onProfileCancel();
        // Show messages based on configuration
        try {
            JSONArray taskItems = new JSONArray(remoteConfig.getString("convert"));
            for (int x = 0; x < taskItems.length(); x++) {
                JSONObject task = (JSONObject) taskItems.get(x);
                // optString and optBoolean return "" and false for missing fields, so an entry
                // without "show" hides its view.
                String key = task.optString("key");
                String text = task.optString("value");
                boolean status = task.optBoolean("show");
                boolean action = task.optBoolean("action");
                String actionType = task.optString("action_type");

                switch (key) {
                    case "success":
                        successMessage = text;
                        if (status) {
                            successView.setVisibility(View.VISIBLE);
                            // The template receives, in this order, rewardValue, convertedPoints,
                            // points and bonusPoints, and its placeholders must index them in that
                            // order.
                            successView.setText(Html.fromHtml(String.format(text, MainActivity.rewardValue, convertedPoints, MainActivity.points, MainActivity.bonusPoints)));
                        } else {
                            successView.setVisibility(View.GONE);
                        }
                        break;
                    case "withdrawafterconvert":
                        if (status) {
                            withdrawAfterConvertView.setVisibility(View.VISIBLE);
                            withdrawAfterConvertView.setText(Html.fromHtml(String.format(text)));
                        } else {
                            withdrawAfterConvertView.setVisibility(View.GONE);
                        }
                        break;


                    case "notenoughpoint":
                        if (status) {
                            notEnoughPointView.setVisibility(View.VISIBLE);
                            // The third argument is the shortfall: for example, minPoint 100 and
                            // points 40 give 60.
                            notEnoughPointView.setText(Html.fromHtml(String.format(text, MainActivity.minPoint, MainActivity.points, MainActivity.minPoint - MainActivity.points)));

                        } else {
                            notEnoughPointView.setVisibility(View.GONE);
                        }
                        break;
                    case "accountpoints":


                        if (status) {
                            accountPointsView.setVisibility(View.VISIBLE);
                            // The arguments are the current points, then minPoint.
                            accountPointsView.setText(Html.fromHtml(String.format(text, MainActivity.points, MainActivity.minPoint)));
                        } else {
                            accountPointsView.setVisibility(View.GONE);
                            accountPointsView.setVisibility(View.GONE);
                        }


                        break;
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the spinner with every multiple of minPoint up to the balance. For example, points 250
     * and minPoint 100 give "100" and "200"; with points below minPoint the only item is "0". A
     * NullPointerException, such as one from a callback cleared by onDetach, is swallowed and
     * leaves the spinner as it was.
     */
    @Override
    public void onProfileCancel() {
        try {
            // Create dropdown items
            List<String> spinnerArray = new ArrayList<>();
            if (MainActivity.points >= MainActivity.minPoint) {
                for (int x = MainActivity.minPoint; x <= MainActivity.points; x += MainActivity.minPoint) {
                    spinnerArray.add(x + "");
                }
            } else {
                spinnerArray.add("0");
            }
            // The adapter takes the host activity as its context, reached through callback.
            ArrayAdapter<String> convertAdapter = new ArrayAdapter<>(this.callback.getActivity(), R.layout.spinner, spinnerArray);
            pointSpinner.setAdapter(convertAdapter);
            pointSpinner.setPrompt("Select point");
            pointSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    // Stores the item's text, which is the point amount as a string.
                    selectedPoint = parent.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * With no stored selection and no selected spinner item, opens the spinner and shows a toast;
     * with no stored selection but a selected item, nothing happens. Otherwise posts {"point":
     * selectedPoint} to appName + "/convert" and hides the keyboard.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.convert:

                if (TextUtils.isEmpty(selectedPoint)) {
                    if (pointSpinner.getSelectedItem() == null) {
                        pointSpinner.performClick();
                        mainPresenter.showMessageToast("Please select point number");
                    }
                } else {

                    Map<String, String> data = new HashMap<>();
                    data.put("point", selectedPoint);
                    mainPresenter.convertPoints(AppConstants.appName + "/convert", data);
                    userSession.hideKeyboard();
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The first two checks are complementary, so exactly one of the low-point and convert cards
     * ends up visible. A positive rewardBonus also makes the success card visible.
     */
    @Override
    public void onProfileSaved() {

        if (MainActivity.points < MainActivity.minPoint) {
            lowPointCard.setVisibility(View.VISIBLE);
            successCard.setVisibility(View.GONE);
            convertCard.setVisibility(View.GONE);
        }
        if (MainActivity.points >= MainActivity.minPoint) {
            convertCard.setVisibility(View.VISIBLE);
            lowPointCard.setVisibility(View.GONE);
            successCard.setVisibility(View.GONE);
        }
        if (MainActivity.rewardBonus > 0) {
            // Copies the bonus, then zeroes the static field so the success card appears only once
            // per bonus.
            convertedPoints = MainActivity.rewardBonus;
            MainActivity.rewardBonus = 0;
            successCard.setVisibility(View.VISIBLE);
            // Asks the card's parent to move focus to the success card.
            successCard.getParent().requestChildFocus(successCard, successCard);
        }
    }

}
