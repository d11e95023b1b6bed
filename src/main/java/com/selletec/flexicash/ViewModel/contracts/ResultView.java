/*
 * Receives request outcomes: each request class calls setLoading, then onSuccess or one failure
 * callback chosen by error type.
 */
package com.selletec.flexicash.ViewModel.contracts;

public interface ResultView {
    void setLoading(boolean loading);
    void onSuccess(Object response);
    
    void onNoConnection();
    void onError(String error);
    void onTimeout();
    void onAuthFailure();
    void onServerError(String error);
    void onNotAcceptable();
}
