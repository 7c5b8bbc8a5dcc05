/*
 * Volley retry policy that handles a 401 by re-authenticating before the normal timeout and
 * backoff retry, but only while attempts remain. Enhanced status "20" asks for a re-login and
 * fails the request. Otherwise it tries a login of the last active user and rethrows the error if
 * that login fails. All other errors follow DefaultRetryPolicy unchanged.
 */
package de.sydevia.cloud.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

public class ReLoginRetryPolicy extends DefaultRetryPolicy {
    private final SessionHandlingAccess sessionHandling;

    public ReLoginRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier, SessionHandlingAccess sessionHandling) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        this.sessionHandling = sessionHandling;
    }

    public void retry(VolleyError error) throws VolleyError {
        // This check runs before super.retry, which counts the attempt and throws once attempts
        // are used up. On the final attempt a 401 therefore skips the login and fails through
        // super.
        if(this.hasAttemptRemaining() && error.networkResponse != null && 401 == error.networkResponse.statusCode) {
            String status = error.networkResponse.headers.get("X-UI-Enhanced-Status");
            // enhanced status "20": ask for a re-login and give up on this request
            if("20".equals(status)) {
                this.sessionHandling.requestRelogin();
                throw error;
            }

            // After a successful login, control falls through to super.retry and Volley resends
            // the request. Its headers are rebuilt then, so the new session id is sent.
            if(!this.sessionHandling.login()) {
                throw error;
            }
        }

        super.retry(error);
    }
}
