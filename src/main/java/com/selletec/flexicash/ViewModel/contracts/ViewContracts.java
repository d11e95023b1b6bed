/*
 * Groups small callback interfaces for lists, payments, profile edits, errors, screen setup after
 * login, and dialogs. Most pair start, finish or dismiss events. Interfaces nested in an interface
 * are implicitly public and static, so callers write ViewContracts.ListCallbacks and so on.
 */
package com.selletec.flexicash.ViewModel.contracts;

public interface ViewContracts {

    interface ListCallbacks {
        void onListCleared();
        void onListLoaded();
    }

    interface PaymentCallbacks {
        void onPaymentDone();
        void onPaymentStart();
        void showUserInfo();
    }

    interface ProfileCallbacks {
        void onProfileSaved();
        void onProfileError();
        void onProfileStart();
        void onProfileCancel();
    }

    interface ErrorCallbacks {
        void onErrorShown();
        void showErrorCode(int code);
        void onErrorDismissed();
    }

    interface LoginCallbacks {
         void updateBalanceCards();
         void setDefaultHints();
         void hideInputLayout();
         void bindWithdrawMessages();
         void loadPaymentMethods();
         void loadBannerAd();
    }

    interface DialogCallbacks {
        void onDialogShown();
        void onDialogDismissed();
    }
}
