/*
 * Callback that handles the network response of a login redirect.
 */
package de.sydevia.cloud.login.service;

import com.android.volley.NetworkResponse;

public interface RedirectAction {
    void perform(NetworkResponse response);
}
