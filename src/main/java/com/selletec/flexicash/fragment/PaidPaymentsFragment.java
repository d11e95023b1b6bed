/*
 * Shows a paged list of withdrawals with status "done", plus one optional banner ad. onAttach
 * stores the host activity as the SessionProvider, and onCreateView takes the session from it,
 * builds a HistoryPresenter and requests page 1 into a fresh list. Results and loading state come
 * back through the HistoryView methods: setTransactions appends rows and re-enables paging,
 * setCurrentPage sets the page for the next request, and hideProgress disables paging. When
 * scrolling stops at the end of the list, the listener shows a footer spinner and requests the
 * current page if paging is enabled. The ad type and ids come from the host activity's intent
 * extras.
 */
package com.selletec.flexicash.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.contracts.SessionProvider;
import com.selletec.flexicash.ViewModel.history.TransactionItem;
import com.selletec.flexicash.ViewModel.history.presenter.HistoryPresenter;
import com.selletec.flexicash.ViewModel.history.contract.HistoryContract.HistoryPresenterActions;
import com.selletec.flexicash.ViewModel.history.contract.HistoryContract.HistoryView;
import com.selletec.flexicash.activity.Payment;
import com.selletec.flexicash.helper.AppConstants;
import com.selletec.flexicash.helper.AppPreferences;
import com.selletec.flexicash.helper.CustomToast;
import com.selletec.flexicash.helper.PayInfoAdapter;
import com.selletec.flexicash.login.Login;

import java.util.ArrayList;

/**
 * Implements HistoryView so that the presenter created in onCreateView can drive this screen's
 * spinner, list, paging and popups.
 */
public class PaidPaymentsFragment extends Fragment implements HistoryView {

    Boolean isLoading = false;
    /**
     * Paging gate. It starts false, so nothing loads on scroll before the first page arrives.
     * setTransactions sets it true, and it is cleared just before each scroll request and by
     * hideProgress.
     */
    Boolean canLoadMore = false;
    /**
     * This flag and the next are read from intent extras in onCreateView. showAd gives the paid
     * banner precedence.
     */
    private boolean showFbBanner;
    private boolean showPaidBanner;
    private com.facebook.ads.AdView facebookAdView;
    public PayInfoAdapter payInfoAdapter;
    /**
     * Static, so every instance of this fragment shares one list. setupList replaces it with a new
     * empty list each time a view is created, and the adapter wraps that same object.
     */
    public static ArrayList<TransactionItem> payments;
    ListView listView;
    ProgressBar progressView;
    SessionProvider listener;
    private String fbBannerId;
    private String paidBannerId;
    private View footerView;
    /**
     * Page number placed in the request URL. It is reset to 1 in onCreateView and changed only
     * through setCurrentPage.
     */
    private int page = 1;
    /**
     * Sent as the status query value in every request from this fragment.
     */
    private String status = "done";
    HistoryPresenterActions presenter;
    AppPreferences session;
    private View emptyView;

    ///////onItemClick/////////

    private static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    /////end onItemClick/////
    ////////scrollload/////


    /**
     * Scroll Listener
     **/
    private AbsListView.OnScrollListener createScrollListener() {

        return new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With a threshold of 1, a load fires once the last position is visible. For
                // example, 20 rows plus the footer give a count of 21, so position 20 triggers it.
                int threshold = 1;
                int count = listView.getCount();

                // Acts only when a drag or fling has ended, not on every scroll event.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Shows the loading footer at the end of the list. The count check stops a
                    // second copy from being added on later idle events.
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }


                    if (listView.getLastVisiblePosition() >= count
                            - threshold) {

                        // load the next page shortly after scrolling stops at the end
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the flag before the request means later idle events do
                                // nothing until setTransactions sets it again.
                                if (canLoadMore) {
                                    canLoadMore = false;
                                    // For example, with pageLimit 10 and page 2 the path ends in
                                    // /withdraw?per_page=10&status=done&page=2.
                                    presenter.loadDoneTransactions(AppConstants.appName + "/withdraw?per_page=" + Payment.pageLimit + "&status=" +
                                            status + "&page=" + page);
                                }
                            }
                        }, 200);

                    }
                }
            }
        };
    }

    /////////end scrollload/////
    private void setupList() {

        // A fresh list and adapter are bound to the new ListView. They must exist before the first
        // load so that setTransactions has a list to append to.
        payments = new ArrayList<>();
        payInfoAdapter = new PayInfoAdapter(getActivity(), R.layout.payinfo, R.id.balance, payments);
        listView.setAdapter(payInfoAdapter);

    }

    private void showAd(View layout) {
        // The paid banner is used when its flag is on. The Facebook banner is tried only when it
        // is off, and with both flags off no ad view is added.
        if (showPaidBanner) {
            showAdMob(layout);
        } else if (showFbBanner)
            showFacebookAd(layout);
    }

    private void showAdMob(View rootLayout) {
        final View layout = rootLayout.findViewById(R.id.adMobView);
        // Uses super.getContext() rather than this class's override, which returns the application
        // context through getActivity().
        Context context = super.getContext();
        if (context != null) {
            com.google.android.gms.ads.AdView mAdView;
            mAdView = new com.google.android.gms.ads.AdView(context);
            mAdView.setAdSize(AdSize.BANNER);
            // When ads are not enabled, the banner id from the intent is used; otherwise the unit
            // id from AppConstants is used.
            String id = !AppConstants.adsEnabled ? paidBannerId : AppConstants.bannerAdUnit;
            mAdView.setAdUnitId(id);
            ((RelativeLayout) layout).addView(mAdView);
            AdRequest adReq = new AdRequest.Builder().build();

            mAdView.loadAd(adReq);

            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int err) {

                    // The container is hidden with GONE on failure, so an empty slot takes no
                    // space. It is shown again on a successful load.
                    layout.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {

                }
            });
        }
    }

    @Override
    public void showLoading() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void logout() {
        // Clears the stored session, unsubscribes from the topic for logged-in users, and then
        // opens the login screen.
        session.logout();
        FirebaseMessaging.getInstance().unsubscribeFromTopic("flexicash_onlylogged");
        Intent logintent = new Intent(getActivity(), Login.class);
        startActivity(logintent);
        // The fragment may already be detached, in which case getActivity() is null and there is no activity
        // to finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    /**
     * Order matters here: the session comes from the listener set in onAttach, and the presenter
     * needs that session. The footer must be inflated before the scroll listener can add it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(R.layout.payment, container, false);

        // Setup session
        session = listener.getSession();
        // setup Presenter
        presenter = new HistoryPresenter(this, session);
        // Get ListView object from xml
        progressView = rootView.findViewById(R.id.progress_view);
        listView = rootView.findViewById(R.id.listview);
        listView.setFastScrollEnabled(true);
        //Inflate the Footerview
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so the scroll listener can attach it later and setTransactions
        // can remove it.
        footerView = layoutInflater.inflate(R.layout.progress, null, false);
        // Defined Array values to show in ListView
        setupList();
        // A new view starts with an empty list, so it loads from the first page again.
        page = 1;
        //load paid transactions
        presenter.loadDoneTransactions(AppConstants.appName + "/withdraw?per_page=" + Payment.pageLimit + "&status=" + status + "&page=" + page);

        // Correct scrolling optimization
        ViewCompat.setNestedScrollingEnabled(listView, true);
        // ListView Item Click Listener
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        // Registered as the list's empty view only when results arrive in setTransactions, so the
        // empty message does not show while the first page is loading.
        emptyView = rootView.findViewById(android.R.id.empty);


        listView.setOnScrollListener(createScrollListener());
        // Initialise Ads
        Intent intent = getActivity().getIntent();
        // Both flags default to true when the extra is missing, so with no extras the AdMob banner
        // is chosen.
        showFbBanner = intent.getBooleanExtra("showfbbanner", true);
        showPaidBanner = intent.getBooleanExtra("show_paid_banner", true);
        // Either id is null if its extra is absent.
        paidBannerId = intent.getStringExtra("paid_banner");
        fbBannerId = intent.getStringExtra("fbbanner");
        showAd(rootView);

        return rootView;
    }

    @Override
    public void setCurrentPage(int page) {
        // The next scroll-triggered request uses the page set here.
        this.page = page;
    }

    @Override
    public void onAttach(Context co) {
        super.onAttach(co);
        // Fails at attach time when the host has no session to give, because onCreateView reads
        // the session from this listener.
        if (!(co instanceof SessionProvider))
            throw new ClassCastException(co.toString() + " must implemenet pccmain.tips listener");
        listener = (SessionProvider) co;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;//release the fragment from the session Listener
    }

    @Override
    public void hideLoading() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        // Returns the application context and needs the fragment to be attached, since it goes
        // through getActivity().
        return getActivity().getApplicationContext();
    }

    @Override
    public void hideProgress() {
        // Blocks scroll loading until a later setTransactions call sets the flag again.
        isLoading = false;
        canLoadMore = false;
    }

    @Override
    public void showPopup(Object obj) {
        // Shows the object if it is one of the three supported popup types. Null or any other type
        // does nothing.
        if (obj != null)
            if (obj instanceof CustomToast) {
                ((CustomToast) obj).show();
            } else if (obj instanceof Snackbar){
                ((Snackbar)obj).show();
            }else if(obj instanceof AlertDialog){
                ((AlertDialog)obj).show();
            }

    }

    @Override
    public void onDestroy() {
        // Lets the presenter dismiss its dialog before the fragment goes away.
        presenter.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void setTransactions(ArrayList<TransactionItem> transactions) {
        // Appends rather than replaces, so two pages of 10 leave 20 rows.
        payments.addAll(transactions);
        listView.setEmptyView(emptyView);
        payInfoAdapter.notifyDataSetChanged();
        // Removes the footer spinner that the scroll listener added. Any exception from the
        // removal is swallowed.
        try {
            if (listView.getFooterViewsCount() != 0) {
                listView.removeFooterView(footerView);
            }
        } catch (Exception e) {
        }
        // allow load more transaction
        canLoadMore = true;

    }

    /**
     * Does nothing here, because pages are added through setTransactions.
     */
    @Override
    public void appendTransactions(ArrayList<TransactionItem> transactions) {

    }

    @Override
    public Activity getActivity() {
        return super.getActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    public void showFacebookAd(View rootView) {
        // Any exception while building the banner is swallowed, which leaves the screen without an
        // ad.
        try {
            Context context = super.getContext();
            if (context != null) {
                // With ads enabled, the id is the placement prefix and the intent id joined by
                // '#'; otherwise it is the intent id alone.
                String id = !AppConstants.adsEnabled ? fbBannerId : AppConstants.imagePlacement + "#" + fbBannerId;
                facebookAdView = new com.facebook.ads.AdView(context, id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                // Uses the same container as the AdMob banner, since showAd picks only one of the
                // two.
                final RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.adMobView);
                layout.addView(facebookAdView);
                // The container stays as laid out until a callback shows it on load or hides it on
                // error.
                facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                        layout.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }

                });
                // The listener is set before loading so the load result reaches it.
                facebookAdView.loadAd();

            }
        } catch (Exception e) {
        }
    }
}
