/*
 * Shows the signed-in user's profile details, a paged list of withdrawal transactions, a
 * change-password form and an optional banner ad. onAttach captures the host ActivityView, and
 * onCreateView takes the session, remote config and presenter from it, builds the views and
 * creates a HistoryPresenter that calls back through the HistoryView methods here. Pages arrive
 * through setTransactions, which adds rows, or appendTransactions, which replaces them. Both set
 * hasMore, which lets the scroll listener ask for the next page once the list rests at its end.
 * The page number is shared by setCurrentPage, onPaymentStart and that listener.
 */
package com.selletec.flexicash.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.transition.TransitionManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.contracts.ActivityView;
import com.selletec.flexicash.ViewModel.contracts.ViewContracts;
import com.selletec.flexicash.ViewModel.history.TransactionItem;
import com.selletec.flexicash.ViewModel.history.presenter.HistoryPresenter;
import com.selletec.flexicash.ViewModel.history.contract.HistoryContract;
import com.selletec.flexicash.ViewModel.mainactivity.presenter.MainPresenter;
import com.selletec.flexicash.activity.MainActivity;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.CustomToast;
import com.selletec.flexicash.helper.PayInfoSingleAdapter;
import com.selletec.flexicash.links.ClickableLinkMovement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click handler for its own buttons, and as the view that the history and main
 * presenters call back into.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, ViewContracts.PaymentCallbacks, HistoryContract.HistoryView {

    View rootView;
    /**
     * Filled by showUserInfo from static fields on MainActivity and from remote config.
     */
    TextView paymentIssueView,
    emailView,
    uniqueKeyView,
    pointView,
    balanceView,
    totalPaidView,
    totalPendingView;
    /**
     * Read and checked only when the change-password button is clicked.
     */
    EditText oldPassField,
    newPassField,
    confirmPassField;
    /**
     * Shown by showResetPass and hidden by hideResetPass, with the half button toggled the other
     * way.
     */
    LinearLayout resetPassLayout;
    Button changePassButton,
    resetPassHalfButton,
    changePassTopButton;
    CardView resetPassCard;
    ProgressBar progressView;
    ListView paymentList;
    ImageView copyKeyButton;
    /**
     * Created in onCreateView with this fragment as its view, so its results come back through
     * setTransactions, appendTransactions, setCurrentPage and hideLoading.
     */
    HistoryContract.HistoryPresenterActions pageLoader;
    public PayInfoSingleAdapter paymentAdapter;
    /**
     * The same list instance backs paymentAdapter, so changing it and then calling
     * notifyDataSetChanged is what refreshes the rows.
     */
    public  ArrayList<TransactionItem> payments;
    /**
     * Progress row added when scrolling stops and removed by hideLoading; it is inflated once and
     * reused.
     */
    private View loadingFooter;
    /**
     * Page number sent with each scroll-triggered request; it starts at 1.
     */
    public int page = 1;
    /**
     * Reset to now after each scroll-triggered request, so that requests are spaced at least one
     * whole second apart.
     */
    private Time lastLoadTime;
    /**
     * Set when a page arrives and cleared when a request goes out, so at most one scroll-triggered
     * request is sent per page received.
     */
    private boolean hasMore = false;
    Resources resources;
    private com.facebook.ads.AdView facebookAd;
    private FirebaseRemoteConfig remoteConfig;
    AppPreferences session;
    ActivityView activityListener;
    MainPresenter profilePresenter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * The list sits inside a scrolling parent. On touch down the parent is told not to intercept,
     * so the list scrolls; on touch up the parent may intercept again. Every event is passed to
     * the list itself and reported as consumed.
     */
    private void setupTouchListener() {
        paymentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // To disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Only onScrollStateChanged acts. When scrolling goes idle it adds the footer if none is
     * present. If the last visible row is at or past the end, it waits 200 ms, then requests
     * another page if hasMore is set and enough time has passed. For example, with 20 rows and no
     * footer the count is 20, so a last visible position of 19 or more triggers the check.
     */
    private AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int totalItemCount = paymentList.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (paymentList.getFooterViewsCount() == 0)
                        paymentList.addFooterView(loadingFooter);
                    if (paymentList.getLastVisiblePosition() >= totalItemCount - 1)
                        new Handler().postDelayed(() -> {
                            if(hasMore){
                                Time currentTime = new Time();
                                currentTime.setToNow();
                                // Each time is cut to whole seconds before subtracting. Times of
                                // 10.9 s and 11.1 s give 11 − 10 = 1, so a request can go out only
                                // 0.2 s after the last one.
                                long timeDiff = TimeUnit.MILLISECONDS.toSeconds(currentTime.toMillis(false)) - TimeUnit.MILLISECONDS.toSeconds(lastLoadTime.toMillis(false));
                                if (timeDiff >= 1) {
                                    // Cleared before the request so that another idle event cannot
                                    // send a second one before a page arrives.
                                    hasMore = false;
                                    // page changes through setCurrentPage, which never lowers it,
                                    // and onPaymentStart, which sets it back to 1. If the presenter
                                    // does not report a higher page, the same page is requested
                                    // again.
                                    pageLoader.loadTransactions(AppConstants.appName + "/withdraw/me?page=" + page);
                                    lastLoadTime.setToNow();
                                }
                            }
                      }, 200);
                }
            }
        };
    }

    /**
     * Builds the adapter over a new empty payments list; later code must mutate this same list
     * instead of replacing it.
     */
    private void setupList() {
        payments = new ArrayList<>();
        paymentAdapter = new PayInfoSingleAdapter(getActivity(),
                R.layout.payinfo_single, R.id.id, payments);
        paymentList.setAdapter(paymentAdapter);
    }

    /**
     * Adds a Google Mobile Ads banner to adMobView and does nothing when there is no context. The
     * unit id comes from AppConstants when adsEnabled is set, otherwise from remote config key
     * "bannerad". The container is shown on load and hidden on failure.
     */
    private void loadAdMobBanner() {
        final RelativeLayout adMobView = (RelativeLayout) rootView.findViewById(R.id.adMobView);
        // Uses the fragment's own context, not the overridden getContext below, which prefers the
        // activity listener.
        final Context context = super.getContext();
        if (context != null) {
            com.google.android.gms.ads.AdView bannerView = new com.google.android.gms.ads.AdView(context);
            bannerView.setAdSize(AdSize.BANNER);
            bannerView.setAdUnitId(AppConstants.adsEnabled ? AppConstants.bannerAdUnit :
                    remoteConfig.getString("bannerad"));
            adMobView.addView(bannerView);
            AdRequest request = new AdRequest.Builder().build();
            bannerView.loadAd(request);


            bannerView.setAdListener(new com.google.android.gms.ads.AdListener() {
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
     * Looks up the reset-password card pieces; changePassTopButton uses the same id,
     * R.id.changepass, as changePassButton.
     */
    private void bindViews(View view){
        resetPassCard = (CardView) view.findViewById(R.id.resetpasscard);
        resetPassHalfButton = (Button) view.findViewById(R.id.resetpasshalf);
        resetPassLayout = (LinearLayout) view.findViewById(R.id.resetpasslayout);
        changePassTopButton = (Button) view.findViewById(R.id.changepass);
        resetPassHalfButton.setOnClickListener(clicked -> showResetPass(clicked));
    }

    /**
     * Starts a delayed transition on the card so that the layout becoming visible afterwards is
     * animated. It then asks the parent to focus the card, which brings the opened form into view.
     */
    private void showResetPass(View v) {
        resetPassHalfButton.setVisibility(View.GONE);
        TransitionManager.beginDelayedTransition(resetPassCard);
        resetPassLayout.setVisibility(View.VISIBLE);
        resetPassCard.getParent().requestChildFocus(resetPassCard, resetPassCard);
    }

    @Override
    public void showLoading() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onPaymentStart() {
        // Always reloads from page 1 through loadMoreTransactions, so paging starts over too.
        page = 1;
        pageLoader.loadMoreTransactions(AppConstants.appName + "/withdraw/me?page=" + 1);
    }

    /**
     * rootView must be inflated here first, because bindViews, loadAdMobBanner and
     * loadFacebookBanner all look up views through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activityListener must already be set by onAttach, which runs first; otherwise the
        // session, config and presenter lookups below throw.
        rootView = inflater.inflate(R.layout.profile, container, false);
        session = activityListener.getUserSession();
        resources = getResources();
        remoteConfig = activityListener.getRemoteConfig();
        profilePresenter = activityListener.getMainListener();
        copyKeyButton = (ImageView) rootView.findViewById(R.id.copyuniquekey);
        copyKeyButton.setOnClickListener(this);
        paymentIssueView = (TextView) rootView.findViewById(R.id.paymentissue);
        emailView = (TextView) rootView.findViewById(R.id.email);
        uniqueKeyView = (TextView) rootView.findViewById(R.id.unique_key);
        pointView = (TextView) rootView.findViewById(R.id.user_point);
        balanceView = (TextView) rootView.findViewById(R.id.user_balance);
        totalPaidView = (TextView) rootView.findViewById(R.id.total_paid);
        totalPendingView = (TextView) rootView.findViewById(R.id.total_pending);
        oldPassField = (EditText) rootView.findViewById(R.id.oldpass);
        newPassField = (EditText) rootView.findViewById(R.id.newpass);
        confirmPassField = (EditText) rootView.findViewById(R.id.confirmnewpass);
        changePassButton = (Button) rootView.findViewById(R.id.changepass);
        changePassButton.setOnClickListener(this);
        // Must exist before the scroll listener is attached, because the listener calls it.
        pageLoader = new HistoryPresenter(this, session);
        progressView = (ProgressBar) rootView.findViewById(R.id.progress_view);
        paymentList = (ListView) rootView.findViewById(R.id.listview);
        // The payment-issues view stands in for the list while the adapter has no rows.
        paymentList.setEmptyView(rootView.findViewById(R.id.paymentissues));
        paymentList.setFastScrollEnabled(true);
        // The footer is inflated without a parent so it can be added to and removed from the list
        // repeatedly.
        LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingFooter = mInflater.inflate(R.layout.progress, null, false);
        bindViews(rootView);
        setupList();
        // Created before the scroll listener is set, because the delayed request reads it.
        lastLoadTime = new Time();
        paymentList.setOnScrollListener(createScrollListener());
        setupTouchListener();
        // Links in the payment-issue text are handed to the activity instead of being opened by
        // the default link handling.
        paymentIssueView.setMovementMethod(new ClickableLinkMovement() {
            @Override
            public void onLinkClick(String link) {
                activityListener.openLink(link);
            }
        });
        // Runs last because it needs resources, remoteConfig and the bound text views set above.
        showUserInfo();
        return rootView;
    }

    /**
     * Keeps the larger value. With page 3, a report of 2 leaves it at 3 and a report of 4 raises
     * it to 4.
     */
    @Override
    public void setCurrentPage(int currentPage) {
       if(currentPage > page){
           page = currentPage;
       }
    }

    /**
     * The host activity must implement ActivityView. Otherwise attaching throws
     * ClassCastException, and the lookups in onCreateView could not run.
     */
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

    /**
     * Shows a CustomToast or a Snackbar; null and any other type are ignored.
     */
    @Override
    public void showPopup(Object object) {
        if(object != null) {
            if (object instanceof CustomToast) {
                ((CustomToast) object).show();
            } else if (object instanceof Snackbar) {
                ((Snackbar) object).show();
            }
        }
    }

    /**
     * Adds the page after the existing rows and re-arms paging.
     */
    @Override
    public void setTransactions(ArrayList<TransactionItem> historyItems) {
        payments.addAll(historyItems);
        hasMore = true;
        paymentAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a Facebook ads banner to the same container. Its placement id is imagePlacement + "#" +
     * the remote "fbbanner" value when adsEnabled is set, otherwise the remote value alone. Any
     * exception is swallowed, which leaves no banner.
     */
    public void loadFacebookBanner(){
        try {
            final Context context = super.getContext();
            if (context != null) {
                String codeText = AppConstants.adsEnabled ? AppConstants.imagePlacement + "#" + remoteConfig.getString("fbbanner") :
                        remoteConfig.getString("fbbanner");
                facebookAd = new com.facebook.ads.AdView(context,codeText, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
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
        }catch (Exception e){}
    }

    /**
     * Reverses showResetPass: it hides the form and brings back the half button.
     */
    public void hideResetPass(){
        resetPassLayout.setVisibility(View.GONE);
        TransitionManager.beginDelayedTransition(resetPassCard);
        resetPassHalfButton.setVisibility(View.VISIBLE);
    }

    /**
     * Values come from static fields on MainActivity at the time of the call, so it must be called
     * again to show updates. The point text and the remote-config "profile" text are parsed as
     * HTML.
     */
    @Override
    public void showUserInfo(){
        emailView.setText(resources.getString(R.string.email, MainActivity.userEmail));
        uniqueKeyView.setText(resources.getString(R.string.unique_key, MainActivity.referralKey));
        pointView.setText(Html.fromHtml(resources.getString(R.string.user_point, MainActivity.points)));
        balanceView.setText(resources.getString(R.string.user_balance, MainActivity.bonusPoints));
        totalPaidView.setText(resources.getString(R.string.total_paid, MainActivity.referralCount));
        totalPendingView.setText(resources.getString(R.string.total_pending, MainActivity.totalEarned));
        String paymentIssueText = remoteConfig.getString("profile");
        paymentIssueView.setText(Html.fromHtml(paymentIssueText));
    }

    /**
     * Replaces every row with the given items, unlike setTransactions, and re-arms paging.
     */
    @Override
    public void appendTransactions(ArrayList<TransactionItem> historyItems) {
        payments.clear();
        payments.addAll(historyItems);
        hasMore = true;
        paymentAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the session, unsubscribes from the logged-in messaging topic, opens the Login screen
     * and then finishes the host if it is still attached.
     */
    @Override
    public void logout() {
        session.logout();
        FirebaseMessaging.getInstance().unsubscribeFromTopic("flexicash_onlylogged");
        startActivity(new android.content.Intent(getActivity(), com.selletec.flexicash.login.Login.class));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The Facebook banner wins when both remote flags are true; when neither is true, no banner is
     * loaded.
     */
    @Override
    public void onPaymentDone() {
        if(remoteConfig.getBoolean("showfbbanner")){
            loadFacebookBanner();
        }else if(remoteConfig.getBoolean("showgbanner")){
            loadAdMobBanner();
        }
    }

    /**
     * Clearing the listener makes getContext fall back to getActivity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activityListener = null;
    }

    /**
     * Hides the progress bar and drops the footer if one is attached; any failure while removing
     * it is ignored.
     */
    @Override
    public void hideLoading() {
        progressView.setVisibility(View.GONE);
        try {
            if (paymentList.getFooterViewsCount() != 0)
                paymentList.removeFooterView(loadingFooter);
        }catch (Exception e){}
    }

    @Override
    public Context getContext() {
        // Falls back to the attached activity when the listener has been cleared by onDetach().
        try {
            return activityListener.getContext();
        }catch (NullPointerException e){
            return getActivity();
        }
    }

    @Override
    public Activity getActivity() {
        return super.getActivity();
    }

    /**
     * The copy button copies the referral key through the presenter. The change button checks the
     * fields in order and shows one error at a time: old, new and confirm must be non-empty, and
     * new must equal confirm. For example, "abc" and "abd" put a mismatch error on the confirm
     * field.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.copyuniquekey:
                profilePresenter.copyToClipboard(MainActivity.referralKey, resources.getString(R.string.keycopied));
                break;
            case R.id.changepass:
                session.hideKeyboard();
                String oldPass = oldPassField.getText().toString();
                String newPass = newPassField.getText().toString();
                String confirmPass = confirmPassField.getText().toString();
                Map<String, String> mapData;
                if (TextUtils.isEmpty(oldPass)) {
                    oldPassField.setError(resources.getString(R.string.inputoldpass));
                } else if (TextUtils.isEmpty(newPass)) {
                    newPassField.setError(resources.getString(R.string.inputnewpass));
                } else if (TextUtils.isEmpty(confirmPass)) {
                    confirmPassField.setError(resources.getString(R.string.confirmnewpasserr));
                }
                else if(!newPass.equals(confirmPass)){
                    confirmPassField.setError(resources.getString(R.string.passmissmatch));
                }
                else if(session.checkPhonePermission()){
                    session.getDeviceId();
                    mapData = new HashMap<>();
                    mapData.put("email", MainActivity.userEmail);
                    mapData.put("old_password", oldPass);
                    mapData.put("password", newPass);
                    mapData.put("password_confirmation", confirmPass);
                    profilePresenter.changePassword(AppConstants.appName + "/user",mapData);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
