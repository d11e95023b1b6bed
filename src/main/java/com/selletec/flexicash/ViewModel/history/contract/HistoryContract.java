/*
 * Pairs the screen and presenter sides of the transaction history: the presenter actions take a
 * URL to load all, pending, done or further transactions, and the view receives full or appended
 * lists, the next page number, popups, loading state and a logout request.
 */
package com.selletec.flexicash.ViewModel.history.contract;

import android.app.Activity;
import android.content.Context;

import com.selletec.flexicash.ViewModel.history.TransactionItem;

import java.util.ArrayList;

public interface HistoryContract {

    interface HistoryView{
        void setTransactions(ArrayList<TransactionItem> arrayList);
        /**
         * Receives the server's current_page plus one, the page to load next.
         */
        void setCurrentPage(int page);
        void appendTransactions(ArrayList<TransactionItem> arrayList);
        /**
         * Takes Object because the presenter passes both AlertDialog and Snackbar instances here.
         */
        void showPopup(Object object);
        void showLoading();
        void hideLoading();
        void logout();
        Context getContext();
        Activity getActivity();
        void hideProgress();
    }

    interface HistoryPresenterActions{
        void loadTransactions(String url);
        void dismissDialog();
        void loadPendingTransactions(String url);
        void loadDoneTransactions(String url);
        void loadMoreTransactions(String url);
    }
}
