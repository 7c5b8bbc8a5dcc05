/*
 * Receives a login's outcome: its data on success, otherwise an error message.
 */
package de.sydevia.cloud.login.service;

import de.sydevia.cloud.login.data.LoginData;

public interface LoginResultListener {
    void onSuccess(LoginData result);

    void onError(String message);
}
