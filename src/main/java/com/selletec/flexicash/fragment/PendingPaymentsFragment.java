/*
 * Shows a paged list of withdrawals with status "pending", plus one optional banner ad. onAttach
 * keeps the host activity as the SessionProvider, and onCreateView takes the session from it,
 * builds a HistoryPresenter and requests page 1 via loadPendingTransactions into a fresh list. The
 * HistoryView methods carry results and state back: setTransactions appends rows and re-enables
 * paging, setCurrentPage sets the next page, hideProgress disables paging, and hideLoading hides
 * the spinner and removes the footer. When scrolling stops at the end of the list, the listener
 * adds a footer spinner and, after a short delay, requests the current page if paging is enabled.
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
 * Implements HistoryView so that the presenter created in onCreateView can update this screen.
 */
public class PendingPaymentsFragment extends Fragment implements HistoryView {

    Boolean isLoading = false;
    /**
     * Starts false, so no scroll request happens before the first page arrives. setTransactions
     * sets it true, while a scroll request and hideProgress clear it.
     */
    Boolean canLoadMore = false;
    private boolean showFbBanner;
    /**
     * Read from the "show_pending_banner" extra and checked before showFbBanner in showAd.
     */
    private boolean showPaidBanner;
    private com.facebook.ads.AdView facebookAdView;
    public PayInfoAdapter payInfoAdapter;
    /**
     * Static, so all instances share one list. setupList replaces it with a new empty list each
     * time a view is created, and the adapter wraps that same list.
     */
    public static ArrayList<TransactionItem> payments;
    ListView listView;
    ProgressBar progressView;
    SessionProvider listener;
    private View emptyView;
    private String fbBannerId;
    private String paidBannerId;
    private View footerView;
    /**
     * Reset to 1 in onCreateView and changed afterwards only by setCurrentPage.
     */
    private int page = 1;
    /**
     * Sent as the status query value in every request from this fragment.
     */
    private String status = "pending";
    private AppPreferences session;
    HistoryPresenterActions presenter;

    ///////onItemClick/////////

    private static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    /////end onItemClick/////

    ////////Load more Data FOR ListView //////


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
                // The load fires once the last position is visible, where count includes the
                // footer. For example, 15 rows plus the footer give a count of 16, so position 15
                // triggers it.
                int threshold = 1;
                int count = listView.getCount();

                // Acts only once scrolling has stopped.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Adds the spinner footer at most once. hideLoading and setTransactions remove
                    // it again.
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footerView);
                    }


                    if (listView.getLastVisiblePosition() >= count
                            - threshold) {

                        // load the next page shortly after scrolling stops at the end
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the flag before the request means repeated idle events
                                // do not send the same page twice before setTransactions runs.
                                if (canLoadMore) {
                                    canLoadMore = false;
                                    // For example, with pageLimit 10 and page 3 the path ends in
                                    // /withdraw?per_page=10&status=pending&page=3.
                                    presenter.loadPendingTransactions(AppConstants.appName + "/withdraw?per_page=" + Payment.pageLimit + "&status=" +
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
    /////Define List Adapter//////
    private void setupList() {

        // A new list and adapter are bound to the new ListView before the first request, so
        // setTransactions always has a list to append to.
        payments = new ArrayList<>();
        payInfoAdapter = new PayInfoAdapter(getActivity(), R.layout.payinfo, R.id.balance, payments);
        listView.setAdapter(payInfoAdapter);

    }

    private void showAd(View layout) {
        // The paid banner takes precedence. The Facebook banner is used only when the paid flag is
        // off.
        if (showPaidBanner) {
            showAdMob(layout);
        } else if (showFbBanner)
            showFacebookAd(layout);
    }

    private void showAdMob(View rootLayout) {
        final View layout = rootLayout.findViewById(R.id.adMobView);
        // Calls the framework getContext, not this class's override, and skips the ad when the
        // fragment has no context.
        Context context = super.getContext();
        if (context != null) {
            com.google.android.gms.ads.AdView mAdView;
            mAdView = new com.google.android.gms.ads.AdView(context);
            mAdView.setAdSize(AdSize.BANNER);
            // Uses the intent's pending banner id when ads are not enabled, otherwise the unit id
            // from AppConstants.
            String id = !AppConstants.adsEnabled ? paidBannerId : AppConstants.bannerAdUnit;
            mAdView.setAdUnitId(id);
            ((RelativeLayout) layout).addView(mAdView);
            AdRequest adReq = new AdRequest.Builder().build();
            mAdView.loadAd(adReq);

            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int err) {
                    // Collapses the container when no ad loads and shows it once one does.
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
        // Clears the stored session and stops topic messages for logged-in users before opening
        // the login screen. The host activity is finished only if it is still attached.
        session.logout();
        FirebaseMessaging.getInstance().unsubscribeFromTopic("flexicash_onlylogged");
        Intent logintent = new Intent(getActivity(), Login.class);
        startActivity(logintent);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View rootView = inflater.inflate(R.layout.payment, container, false);

        // Setup Session
        session = listener.getSession();
        // Setup presenter
        presenter = new HistoryPresenter(this, session);
        // Get ListView object from xml
        progressView = rootView.findViewById(R.id.progress_view);
        listView = rootView.findViewById(R.id.listview);
        listView.setFastScrollEnabled(true);
        //Inflate the Footerview
        if (getActivity() != null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = layoutInflater.inflate(R.layout.progress, null, false);
        }
        // Defined Array values to show in ListView
        setupList();
        // A new view starts with an empty list, so it loads from the first page again.
        page = 1;
        //load pending transactions
        presenter.loadPendingTransactions(AppConstants.appName + "/withdraw?per_page=" + Payment.pageLimit + "&status=" + status + "&page=" + page);

        // Correct scrolling optimization
        ViewCompat.setNestedScrollingEnabled(listView, true);
        // ListView Item Click Listener
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        // Made the list's empty view only when a result arrives, so the empty message does not
        // appear during the first load.
        emptyView = rootView.findViewById(android.R.id.empty);


        listView.setOnScrollListener(createScrollListener());
        // Initialise Ads
        Intent intent = getActivity().getIntent();
        // Missing extras default to true, so with none present the AdMob path runs.
        showFbBanner = intent.getBooleanExtra("showfbbanner", true);
        showPaidBanner = intent.getBooleanExtra("show_pending_banner", true);
        // Null when the "pending_banner" extra is absent.
        paidBannerId = intent.getStringExtra("pending_banner");
        fbBannerId = intent.getStringExtra("fbbanner");
        showAd(rootView);

        return rootView;
    }

    @Override
    public void setCurrentPage(int page) {
        // The next scroll request uses the page set here.
        this.page = page;
    }

    @Override
    public void onAttach(Context co) {
        super.onAttach(co);
        // Fails when the host cannot supply the session that onCreateView needs.
        if (!(co instanceof SessionProvider))
            throw new ClassCastException(co.toString() + " must implemenet pccpayment listener");
        listener = (SessionProvider) co;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null; // Release the fragment from its association.
    }

    @Override
    public void hideLoading() {
        progressView.setVisibility(View.GONE);
        // Also removes the footer spinner added by the scroll listener. Any exception from the
        // removal is swallowed.
        try {
            if (listView.getFooterViewsCount() != 0) {
                listView.removeFooterView(footerView);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context through getActivity(), so it needs the fragment to be
        // attached.
        return getActivity().getApplicationContext();
    }

    @Override
    public void hideProgress() {
        isLoading = false;
        // Keeps scroll loading off until setTransactions re-enables it.
        canLoadMore = false;
    }

    @Override
    public void showPopup(Object obj) {
        // Shows a CustomToast, Snackbar or AlertDialog. Any other object or null is ignored.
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
        // Has the presenter dismiss its dialog before the fragment is destroyed.
        presenter.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void setTransactions(ArrayList<TransactionItem> transactions) {
        // Setting the empty view here, not in onCreateView, keeps the empty message hidden until
        // the first response.
        listView.setEmptyView(emptyView);
        // Appends to the existing rows. For example, a second page of 10 after the first gives 20
        // rows.
        payments.addAll(transactions);
        payInfoAdapter.notifyDataSetChanged();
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
     * Left empty, because pages are added through setTransactions.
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
        // Any exception while building the banner is swallowed, which leaves no ad.
        try {
            Context context = super.getContext();
            if (context != null) {
                // With ads enabled, the id is the placement prefix, '#', and the intent id;
                // otherwise it is the intent id alone.
                String id = !AppConstants.adsEnabled ? fbBannerId : AppConstants.imagePlacement + "#" + fbBannerId;
                facebookAdView = new com.facebook.ads.AdView(context, id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                // Shares the adMobView container with the AdMob banner, since only one of the two
                // is ever requested.
                final RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.adMobView);
                layout.addView(facebookAdView);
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
                // Loading starts after the listener is set, so the visibility callbacks receive
                // the result.
                facebookAdView.loadAd();

            }
        } catch (Exception e) {
        }
    }
}
