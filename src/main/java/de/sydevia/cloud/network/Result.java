/*
 * Outcome of a network call: a state plus either data with optional response headers, or an error
 * code and message. Fields are public and mutable, and each factory fills only its own subset.
 */
package de.sydevia.cloud.network;

import com.android.volley.VolleyError;

import java.util.Map;

public class Result<T> {
    /**
     * Error code for a call refused before reaching the network, as used by BaseRestService's
     * gate.
     */
    public static final int NETWORK_UNAVAILABLE = 0;
    public State state;
    public int errorCode;
    public String errorMsg;
    public Map<String, String> responseHeaders;
    public T data;

    protected Result(State state) {
        this.state = state;
    }

    public static <T> Result<T> success(T data) {
        Result<T> result = new Result(State.Success);
        result.data = data;
        return result;
    }

    public static <T> Result<T> success(T data, Map<String, String> responseHeaders) {
        Result<T> result = new Result(State.Success);
        result.data = data;
        result.responseHeaders = responseHeaders;
        return result;
    }

    public static <T> Result<T> failure(int errorCode, String errorMsg) {
        Result<T> result = new Result(State.Failure);
        result.errorCode = errorCode;
        result.errorMsg = errorMsg;
        return result;
    }

    public static <T> Result<T> failure() {
        return new Result(State.Failure);
    }

    /**
     * The code is the HTTP status when the error carries a response, else 0. Errors without a
     * response therefore share the code of NETWORK_UNAVAILABLE. A null message becomes an empty
     * string. A null error leaves code 0 and a null message.
     */
    public static <T> Result<T> failure(VolleyError volleyError) {
        Result<T> result = new Result(State.Failure);
        if(volleyError != null) {
            result.errorCode = volleyError.networkResponse != null?volleyError.networkResponse.statusCode:0;
            String message = volleyError.getMessage();
            result.errorMsg = message == null?"":message;
        }

        return result;
    }

    public static enum State {
        Success,
        Failure;

        private State() {
        }
    }
}
