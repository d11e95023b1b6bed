/*
 * Exposes the AppPreferences session, the source of request tokens and device id.
 */
package com.selletec.flexicash.ViewModel.contracts;

import com.selletec.flexicash.helper.AppPreferences;

public interface SessionProvider {
    AppPreferences getSession();
}
