/*
 * Runs the withdrawal screen. It reads balance and point counts from static fields on MainActivity
 * to pick which card is visible, builds payment-method radio buttons from the remote config
 * "payment" JSON, and configures the account inputs and amount spinner for the method the user
 * checks. A click on the withdraw button validates the inputs and hands the request to the
 * presenter. The host activity must implement ActivityView, because onAttach stores it and
 * onCreateView pulls the session, presenter and remote config from it. The checked-change and
 * spinner listeners fill selectedPayment, paymentMethodName and selectedAmount, and onClick reads
 * those fields.
 */
package com.selletec.flexicash.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.contracts.ActivityView;
import com.selletec.flexicash.ViewModel.contracts.ViewContracts;
import com.selletec.flexicash.ViewModel.mainactivity.presenter.MainPresenter;
import com.selletec.flexicash.ViewModel.requests.ItemData;
import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class WithdrawFragment extends Fragment implements View.OnClickListener, ViewContracts.LoginCallbacks {

    Button convertButton;
    Spinner amountSpinner;
    private View rootView;
    EditText phoneNumberInput;
    EditText confirmPhoneInput;
    Button withdrawButton;
    CardView lowBalanceCard;
    CardView convertPointCard;
    CardView withdrawCard;
    CardView successCard;
    TextView notEnoughBalanceText;
    TextView notEnoughBalanceButPointText;
    TextView accountsBalanceText;
    TextView successfulWithdrawText;
    LinearLayout inputLayouts;
    RadioGroup paymentGroup;
    FirebaseRemoteConfig remoteConfig;
    Resources resources;
    ActivityView listener;
    MainPresenter mainViewCallback;
    private AppPreferences sessionManager;
    private com.facebook.ads.AdView facebookAdView;

    /**
     * Copied from MainActivity.earnedPoints by updateBalanceCards and later formatted into the
     * success message by bindWithdrawMessages.
     */
    int withdrawnAmount = 0;
    /**
     * The item behind the currently checked radio button; stays null until the user checks one, so
     * setupPointSpinner builds an empty list before that.
     */
    ItemData selectedPayment;
    /**
     * Lowercased title of the checked method, sent as payment_method; onClick treats the empty
     * string as "no method chosen".
     */
    String paymentMethodName = "";
    /**
     * Holds the checked item's description and is inserted into the input error messages.
     */
    String accountLabel     ="";
    /**
     * Last spinner entry the user selected, sent as money; empty until the spinner reports a
     * selection.
     */
    String selectedAmount   ="";

    public WithdrawFragment() {
        // Required empty public constructor
    }

    /**
     * Radio button listener for the withdraw payment methods
     *
     * @param items payment items parsed from the remote config
     */
    private void bindPaymentMethods(final ArrayList<ItemData> items){

        // The listener is detached before clearCheck because clearing would otherwise call
        // onCheckedChanged with -1, and items.get(-1) would throw.
        paymentGroup.setOnCheckedChangeListener(null);
        paymentGroup.clearCheck();
        paymentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioIndex) {

                // the checked id is the payment's pay_id, used as its index in the list
                selectedPayment = items.get(radioIndex);
                // Runs after selectedPayment is assigned because the spinner range is built from
                // that item's minimum amount.
                setupPointSpinner();
                // paymentMethodName and accountLabel are updated on every check, so onClick always
                // uses the most recently checked method.
                paymentMethodName = selectedPayment.getTitle().toLowerCase();
                accountLabel      = selectedPayment.getDescription();

                // The icon value picks the keyboard type for both inputs; a value outside these
                // four cases leaves whatever type was set before.
                switch (selectedPayment.getIcon()){
                    case "number":
                        phoneNumberInput.setInputType(InputType.TYPE_CLASS_PHONE);
                        confirmPhoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;
                    case "password":
                        phoneNumberInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        confirmPhoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                    case "email":
                        phoneNumberInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                        confirmPhoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
                        break;
                    case "other":
                        phoneNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        confirmPhoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                }

                // The input block stays hidden until the first method is checked; later checks
                // only update hints and filters.
                if(inputLayouts.getVisibility() == View.GONE)
                    showInputLayout();
                phoneNumberInput.setHint(resources.getString(R.string.phoneno,selectedPayment.getDescription()));
                // Each call replaces the whole filter array, so the maximum length is always that
                // of the currently checked item (its rank, parsed from min_legth).
                phoneNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(selectedPayment.getRank()) });

                confirmPhoneInput.setHint(resources.getString(R.string.confirmohoneno,selectedPayment.getDescription()));
                confirmPhoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(selectedPayment.getRank()) });
            }
        });

    }

    private void showInputLayout() {

        // Animates the visibility change inside withdrawCard instead of letting the inputs appear
        // abruptly.
        TransitionManager.beginDelayedTransition(withdrawCard);
        inputLayouts.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView        = inflater.inflate(R.layout.withdraw, container, false);
        // listener is assigned in onAttach, which must have run before this. Without it, these
        // calls throw NullPointerException.
        sessionManager  = listener.getUserSession();
        mainViewCallback = listener.getMainListener();
        lowBalanceCard          = rootView.findViewById(R.id.lowbalancecard);
        convertPointCard        = rootView.findViewById(R.id.convertpointcard);
        withdrawCard            = rootView.findViewById(R.id.withdrawcard);
        successCard             = rootView.findViewById(R.id.successcard);
        inputLayouts            = rootView.findViewById(R.id.inputlayouts);
        remoteConfig            = listener.getRemoteConfig();
        // Called before resources and the text views are looked up; that is safe because it only
        // touches the four cards, which are found just above.
        updateBalanceCards();
        resources                       = getResources();
        notEnoughBalanceText            = rootView.findViewById(R.id.notenoughbalance);
        notEnoughBalanceButPointText    = rootView.findViewById(R.id.notenoughbalancebutpoint);
        accountsBalanceText             = rootView.findViewById(R.id.accountsbalance);
        amountSpinner                   = rootView.findViewById(R.id.withdrawamnt);
        phoneNumberInput                = rootView.findViewById(R.id.phoneno);
        confirmPhoneInput               = rootView.findViewById(R.id.confirmphoneno);
        // Needs resources (assigned at 160) and both inputs, so it cannot move above those lines.
        setDefaultHints();
        hideInputLayout();
        paymentGroup                    = rootView.findViewById(R.id.payment);
        withdrawButton                  = rootView.findViewById(R.id.withdraw);
        successfulWithdrawText          = rootView.findViewById(R.id.successfulwithdraw);
        convertButton                   = rootView.findViewById(R.id.convert);
        convertButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        // Runs after updateBalanceCards, so the success message is formatted with the
        // withdrawnAmount that call has just captured.
        bindWithdrawMessages();
        // Needs paymentGroup and resources from the lines above; it builds the radio buttons and
        // then binds their listener.
        loadPaymentMethods();
        return rootView;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);

        // Fails fast with ClassCastException when the host does not implement ActivityView, since
        // onCreateView depends on it.
        if (context instanceof ActivityView) {
            listener = (ActivityView) context;
        }
        else {
            throw new ClassCastException(context.toString()
                    + " must implemenet pccmain listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void hideInputLayout() {
        inputLayouts.setVisibility(View.GONE);
    }

    /*Shows the card that matches the current balance and points*/
    @Override
    public void updateBalanceCards() {
        // Example: with minBalance 1000 and bonusPoints 400, the convert card shows if points is
        // at least minPoint and the low-balance card shows otherwise; either way the withdraw form
        // is hidden. With bonusPoints 1000 or more, only the withdraw card is visible.
        if(MainActivity.bonusPoints < MainActivity.minBalance){
            if(MainActivity.points >= MainActivity.minPoint){
                convertPointCard.setVisibility(View.VISIBLE);
                lowBalanceCard.setVisibility(View.GONE);
            }else{
                lowBalanceCard.setVisibility(View.VISIBLE);
                convertPointCard.setVisibility(View.GONE);
            }
            withdrawCard.setVisibility(View.GONE);
        }else{
            withdrawCard.setVisibility(View.VISIBLE);
            lowBalanceCard.setVisibility(View.GONE);
            convertPointCard.setVisibility(View.GONE);
        }

        /*the success card is only shown after a completed withdrawal*/
        successCard.setVisibility(View.GONE);
        // earnedPoints is consumed: it is copied to withdrawnAmount and reset to 0, so the success
        // card appears once for each reported withdrawal and stays hidden on the next refresh.
        if(MainActivity.earnedPoints > 0){
            withdrawnAmount            = MainActivity.earnedPoints;
            MainActivity.earnedPoints  = 0;
            successCard.setVisibility(View.VISIBLE);
            // Asks the card's parent to treat the success card as its focused child.
            successCard.getParent().requestChildFocus(successCard,successCard);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity; any later use of listener, such as a convert click,
        // would throw until onAttach runs again.
        listener = null;
    }

    @Override
    public void setDefaultHints() {
        // "Number" fills the format argument until a payment method supplies its own description.
        phoneNumberInput.setHint(resources.getString(R.string.phoneno,"Number"));
        confirmPhoneInput.setHint(resources.getString(R.string.confirmohoneno,"Number"));
    }

    @Override
    public void bindWithdrawMessages() {
        try {
            // The "withdraw" value must be a JSON array of objects, each with a key naming one of
            // four text views, an HTML format string in value, and a show flag.
            String notificationString = remoteConfig.getString("withdraw");
            JSONArray jsonArraignmentData = new JSONArray(notificationString);
            for (int i = 0; i < jsonArraignmentData.length(); i++) {
                JSONObject Jobject = (JSONObject) jsonArraignmentData.get(i);
                String key              = Jobject.optString("key");
                String value            = Jobject.optString("value");
                // optBoolean returns false when "show" is absent, so an entry without it hides its
                // text view.
                boolean showAttainment  = Jobject.optBoolean("show");
                boolean startActivity   = Jobject.optBoolean("action");
                String actionType       = Jobject.optString("action_type");

                // Keys that match none of the cases are ignored, and a later entry with the same
                // key overwrites an earlier one.
                switch (key) {
                    case "notenoughbalance":
                        if(!showAttainment)
                            notEnoughBalanceText.setVisibility(View.GONE);
                        else{
                            notEnoughBalanceText.setVisibility(View.VISIBLE);
                            // The value is a format string filled with minBalance, then
                            // bonusPoints. For example, "Need %d, you have %d" with 1000 and 400
                            // becomes "Need 1000, you have 400" before Html.fromHtml renders any
                            // markup.
                            notEnoughBalanceText.setText(Html.fromHtml(String.format(value, MainActivity.minBalance, MainActivity.bonusPoints)));
                        }
                        break;
                    case "notenoughbalancebutpoint":
                        if(!showAttainment)
                            notEnoughBalanceButPointText.setVisibility(View.GONE);
                        else{
                            notEnoughBalanceButPointText.setVisibility(View.VISIBLE);
                            notEnoughBalanceButPointText.setText(Html.fromHtml(String.format(value, MainActivity.points)));
                        }

                        break;
                    case "successfulwithdraw":
                        if(!showAttainment)
                            successfulWithdrawText.setVisibility(View.GONE);
                        else{
                            successfulWithdrawText.setVisibility(View.VISIBLE);
                            // Takes withdrawnAmount and the remote "paydate" string as its two
                            // format arguments.
                            successfulWithdrawText.setText(Html.fromHtml(String.format(value, withdrawnAmount,remoteConfig.getString("paydate"))));
                        }

                        break;
                    case "accountsbalance":
                        if(!showAttainment)
                            accountsBalanceText.setVisibility(View.GONE);
                        else{
                            accountsBalanceText.setVisibility(View.VISIBLE);
                            // Takes the current balance and the remote "paydateinfo" string as its
                            // format arguments.
                            accountsBalanceText.setText(Html.fromHtml(String.format(value, MainActivity.bonusPoints, remoteConfig.getString("paydateinfo"))));
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            // Invalid JSON stops the loop; views handled before the failing entry keep their new
            // state and the rest keep their layout defaults.
            e.printStackTrace();
        }
    }

    @Override
    public void loadPaymentMethods() {

        try{
            // Clears earlier buttons so a repeated call does not add duplicates.
            paymentGroup.removeAllViews();
            final ArrayList<ItemData> items = new ArrayList<>();

            try {
                String paymentMethod = remoteConfig.getString("payment");
                JSONArray jsonArray = new JSONArray(paymentMethod);
                int buttonCount = jsonArray.length();

                for (int i = 0; i < buttonCount; i++) {
                    JSONObject objects = jsonArray.getJSONObject(i);
                    // optInt and optString give 0 and "" for missing fields, so an incomplete
                    // entry still yields an item rather than an exception.
                    int id = objects.optInt("pay_id");
                    String title = objects.optString("pay_method");
                    int count = objects.optInt("min_ammount");
                    String icon = objects.optString("pay_type");
                    int rank = objects.optInt("min_legth");
                    int value = objects.optInt("max_legth");
                    String desc = objects.optString("value_type");
                    boolean active = objects.optBoolean("active");

                    // Constructor order is id, title, minimum amount, active, input type, length
                    // limit, max length, description; the getters used elsewhere depend on it.
                    items.add(new ItemData(id, title, count, active, icon, rank, value, desc));
                }

                for (int j = 0; j < items.size(); j++) {
                    ItemData data = items.get(j);
                    // Inactive entries get no button but remain in items, so the list keeps every
                    // parsed entry in its original order.
                    if(data.isActive()){
                        RadioButton payButton = new RadioButton(getActivity());
                        // The button id is the entry's pay_id; this is the value onCheckedChanged
                        // receives.
                        payButton.setId(data.getId());
                        // A method whose minimum exceeds the balance is still listed but cannot be
                        // checked. For example, minimum 500 with a balance of 300 gives a disabled
                        // button.
                        if(MainActivity.bonusPoints < data.getCount())
                            payButton.setEnabled(false);

                        payButton.setText(resources.getString(R.string.minpay, data.getTitle(),data.getCount()));
                        paymentGroup.addView(payButton);
                    }
                }

                // Bound after the buttons are added so the listener sees the finished group and
                // the full item list.
                bindPaymentMethods(items);

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error shows its message in a toast; the group keeps any buttons added
                // before the failure.
                Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            // Any other exception, for example from a null remoteConfig or resources, is reported
            // through the presenter instead of crashing the screen.
            mainViewCallback.showInfoNotice("Something went wrong..Restart the app!");
        }

    }

    /**
     * Adds a list of available withdraw point into the spinner element
     */
    public void setupPointSpinner(){

        ArrayList<String> pointLists =   new ArrayList<>();
        // With no method checked the list stays empty and the spinner has no entries.
        if (selectedPayment != null) {
            if (MainActivity.bonusPoints >= selectedPayment.getCount()) {

                // The step is 50 when the balance is 500 or more, otherwise 10. Example: minimum
                // 100 and balance 180 gives 100, 110 … 180 (nine entries); minimum 200 and balance
                // 520 gives 200, 250 … 500, because 550 passes the balance.
                int pointIncrement = (MainActivity.bonusPoints >= 500) ? 50 : 10;
                for (int i = selectedPayment.getCount(); i <= MainActivity.bonusPoints; i += pointIncrement) {
                    pointLists.add("" + i);
                }
            } else
                pointLists.add("0");
        }

        assert getActivity() != null;
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner,pointLists);
        amountSpinner.setAdapter(spinnerAdapter);
        amountSpinner.setPrompt("Select point");
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Stores the entry as text; replacing the adapter does not clear it, so the field
                // keeps its old value until the spinner reports a new selection.
                selectedAmount = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void loadBannerAd() {
        // The Facebook flag wins when both are true; with neither set, no banner is loaded.
        if(remoteConfig.getBoolean("showfbbanner"))
            loadFacebookBanner();
        else if(remoteConfig.getBoolean("showgbanner"))
            loadAdMobBanner();

    }

    private void loadAdMobBanner() {
        final com.google.android.gms.ads.AdView mAdView;
        final View adMobView = rootView.findViewById(R.id.adMobView);


        Context context = getContext();
        if (context != null) {

            mAdView = new com.google.android.gms.ads.AdView(context);
            mAdView.setAdSize(AdSize.BANNER);
            // When adsEnabled is true the constant unit id is used; otherwise the id comes from
            // the remote "bannerad" value.
            mAdView.setAdUnitId((AppConstants.adsEnabled ? AppConstants.bannerAdUnit : remoteConfig.getString("bannerad")));
            ((RelativeLayout) adMobView).addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // The container is shown only after a successful load and hidden on failure, so an
            // empty ad slot takes no space.
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    /*Hide ads card on failure*/
                    adMobView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adMobView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked() {

                }
            });

        }

    }



    /**
     * Displays a facebook banner in the ad container.
     * The placement id is read from the remote config property fbbanner.
     */
    public void loadFacebookBanner() {
        try {

            Context context = getContext();
            if (context != null) {
                    // With adsEnabled the constant placement prefix and the remote "fbbanner" id
                    // are joined by '#'; otherwise the remote id is used alone.
                    String adkey = (AppConstants.adsEnabled ? (AppConstants.imagePlacement + '#' + remoteConfig.getString("fbbanner")) : remoteConfig.getString("fbbanner"));
                    facebookAdView = new com.facebook.ads.AdView(context, adkey, com.facebook.ads.AdSize.BANNER_HEIGHT_50);


                // Facebook banners reuse the adMobView container, so only one provider is placed
                // there per loadBannerAd call.
                final RelativeLayout adMobView = rootView.findViewById(R.id.adMobView);
                adMobView.addView(facebookAdView);
                facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        adMobView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                        adMobView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    }
                });

                // Called after the listener is attached, so the load result reaches the visibility
                // handlers.
                facebookAdView.loadAd();

            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.convert:
                // Hands the user to the host activity's conversion screen; listener must still be
                // attached.
                listener.openConvertPage();
                break;
            case R.id.withdraw:

                String phonenumber  = phoneNumberInput.getText().toString();
                String confirmphone = confirmPhoneInput.getText().toString();

                // Only one error is shown per click: an empty first input takes priority over an
                // empty confirmation.
                if(phonenumber.isEmpty() || confirmphone.isEmpty()){
                    if(phonenumber.isEmpty())
                        phoneNumberInput.setError(resources.getString(R.string.inputph, accountLabel));
                    else
                        confirmPhoneInput.setError(resources.getString(R.string.inputphconfirm, accountLabel));
                    return;
                }

                // Exact, case-sensitive match; a mismatch marks the confirmation field and sends
                // nothing.
                if(!phonenumber.equals(confirmphone))
                    confirmPhoneInput.setError(resources.getString(R.string.phonematch,accountLabel));
                else {

                    // Ensures a method is chosen before amount checks; the name is empty until a
                    // radio button has been checked.
                    if (paymentMethodName.isEmpty()) {
                        mainViewCallback.showMessageToast("Please select a payment method");
                        return;
                    }else if(TextUtils.isEmpty(selectedAmount)){
                        // Opens the spinner so the user can pick an amount right away.
                        amountSpinner.performClick();
                        mainViewCallback.showMessageToast("Select an withdraw amount");
                        return;
                    }

                    Map<String, String> params = new HashMap<>();
                    // Request body: the chosen amount, the lowercased method title and the typed
                    // account value.
                    params.put("money",selectedAmount);
                    params.put("payment_method", paymentMethodName);
                    params.put("account_number", phonenumber);
                    // Hides any earlier success card before the new request is sent.
                    successCard.setVisibility(View.GONE);
                    // The path is built from the app name plus "/withdraw"; the presenter performs
                    // the request and reports the result.
                    mainViewCallback.withdrawPoints(AppConstants.appName+"/withdraw",params);
                    sessionManager.hideKeyboard();

                }

        }
    }
}
