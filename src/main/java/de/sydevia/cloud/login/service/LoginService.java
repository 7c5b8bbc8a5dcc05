/*
 * Logs a user in by posting the credentials as form fields to a login URL and reading the outcome
 * from the redirect that answers it. LoginRequest turns every 2xx reply into an error, so all
 * results flow through the error listener into handleRedirect. A 302 yields a token and a session
 * id, a 301 counts as wrong credentials and triggers a local AUTHENTICATION_FAILED broadcast, and
 * anything else is an error. Callers either block on login(user, password) or pass a listener to
 * the asynchronous overload.
 */
package de.sydevia.cloud.login.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import de.sydevia.cloud.R;
import de.sydevia.cloud.login.data.LoginData;
import de.sydevia.cloud.login.useragent.UserAgent;
import de.sydevia.cloud.network.NonRedirectingHurlStack;
import de.sydevia.cloud.network.SessionHandlingAccess;

import org.apache.http.HttpStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class LoginService {
    /**
     * Action of the local broadcast sent when the server answers with a permanent redirect.
     */
    public static final String AUTHENTICATION_FAILED = "de.sydevia.cloud.login.service.AUTHENTICATION_FAILED";
    private static final String LOG_TAG = LoginService.class.getSimpleName();
    private static final String USER_PARAM = "username";
    private static final String PASSWORD_PARAM = "password";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String URL_PARAMS = "?serviceID=%s";
    private static final String HEADER_SET_COOKIE = "Set-Cookie";
    private static final String HEADER_LOCATION = "Location";
    private static final String UTF_8 = "UTF-8";
    protected Context context;
    private RequestQueue requestQueue;

    public LoginService(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context, new NonRedirectingHurlStack());
    }

    public LoginData login(String user, String password) {
        // The latch and the one-element array let the listener, called on another thread, hand its
        // result back to the blocked caller. Volley delivers results on the main thread by
        // default, so calling this method there blocks forever.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final LoginData[] result = new LoginData[1];

        performLogin(user, password, new LoginResultListener() {
            @Override
            public void onSuccess(LoginData loginResult) {
                result[0] = loginResult;
                countDownLatch.countDown();
            }

            @Override
            public void onError(String message) {
                // Failures still return a LoginData: the first four arguments are empty and the
                // message fills the fifth, the slot that is empty on success.
                result[0] = new LoginData("", "", "", "", message);
                // The latch is released before relogin is requested and logged, so the waiting
                // caller may resume first.
                countDownLatch.countDown();
                SessionHandlingAccess.getInstance(context).requestRelogin();
                Log.e(LOG_TAG, "LoginResultListener on error " + message);
            }

        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }

        return result[0];
    }

    public void login(String user, String password, LoginResultListener listener) {
        // The background task only enqueues the request. The listener runs later on Volley's
        // delivery thread, or at once in the task thread if encoding fails.
        new LoginBackgroundTask(listener).execute(user, password);
    }

    private void performLogin(String user, String password, LoginResultListener listener) {
        try {
            requestQueue.add(new LoginRequest(
                    user,
                    password,
                    error -> getSessionIdFromFirstRedirect(user, password, error, listener)));
        } catch (UnsupportedEncodingException e) {
            // Encoding fails while the URL is built, so the listener hears the error synchronously
            // on the calling thread.
            String message = context.getString(R.string.error_unsupported_encoding);
            Log.e(LOG_TAG, message, e);
            listener.onError(message);
        }
    }

    private String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, UTF_8);
    }

    private void getSessionIdFromFirstRedirect(String user, String password, VolleyError error, LoginResultListener listener) {
        handleRedirect(error, listener, redirect -> {
            String cookieHeader = redirect.headers.get(HEADER_SET_COOKIE);

            if (cookieHeader != null) {
                // The token is everything after the first '=' in Set-Cookie, so "sid=abc; Path=/"
                // gives "abc; Path=/".
                String token = cookieHeader.substring(cookieHeader.indexOf("=") + 1);
                String locationHeader = redirect.headers.get(HEADER_LOCATION);
                // The session id is everything after the last '=' in Location, so
                // "/start?x=1&session=42" gives "42".
                String sessionId = locationHeader.substring(locationHeader.lastIndexOf("=") + 1, locationHeader.length());
                listener.onSuccess(new LoginData(token, sessionId, user, password, ""));
            } else {
                // A 302 without Set-Cookie is reported as a generic login error.
                listener.onError(context.getString(R.string.login_error));
            }
        });
    }

    private void handleRedirect(VolleyError error, LoginResultListener listener, RedirectAction redirectAction) {
        NetworkResponse response = error.networkResponse;

        // A null networkResponse means no HTTP status arrived at all, as with a timeout or a lost
        // connection.
        if (response == null) {
            listener.onError(context.getString(R.string.error_no_network_response));
        } else if (response.statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
            redirectAction.perform(response);
        } else if (response.statusCode == HttpStatus.SC_MOVED_PERMANENTLY) {
            // a permanent redirect is treated as rejected credentials
            listener.onError(context.getString(R.string.error_wrong_credentials));
            Intent intent = new Intent(AUTHENTICATION_FAILED);
            android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            // The status code is appended to the message, so a 500 ends in "500".
            listener.onError(context.getString(R.string.error_other_http_error) + response.statusCode);
        }
    }

    private final class LoginRequest extends Request<Void> {
        private final String user;
        private final String password;

        public LoginRequest(String user, String password, Response.ErrorListener listener) throws UnsupportedEncodingException {
            // The service id is URL-encoded here, which is where UnsupportedEncodingException can
            // arise.
            super(Method.POST, de.sydevia.cloud.network.CloudUrl.of("https://login.example/login") + String.format(URL_PARAMS, encode("YOUR_SERVICE_ID")), listener);

            this.user = user;
            this.password = password;
            // Volley's cache is bypassed, so every login reaches the server.
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> result = new HashMap<>();
            result.put(HEADER_USER_AGENT, UserAgent.getUserAgent(context));
            return result;
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley form-encodes these into the POST body.
            Map<String, String> params = new HashMap<>();
            params.put(USER_PARAM, user);
            params.put(PASSWORD_PARAM, password);

            return params;
        }

        @Override
        protected Response<Void> parseNetworkResponse(NetworkResponse response) {
            // A 2xx answer is reported as an error; the outcome always comes from the error
            // listener.
            return Response.error(new VolleyError(response));
        }

        @Override
        protected void deliverResponse(Void response) {
        }
    }

    private final class LoginBackgroundTask extends AsyncTask<String, Void, Void> {
        private final LoginResultListener listener;

        public LoginBackgroundTask(LoginResultListener listener) {
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(String... credentials) {
            // Expects exactly two strings, user then password, as the listener overload of login
            // passes them.
            performLogin(credentials[0], credentials[1], listener);
            return null;
        }
    }
}
