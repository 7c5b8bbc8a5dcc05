/*
 * Wraps the outcome of loading the root listing in the shared Result type, packing the root
 * folder, the trash folder and the children into nested Pairs. The factory methods set the state
 * and the data, and the getters unpack the pairs.
 */
package de.sydevia.cloud.network.resources.data;

import android.util.Pair;

import com.android.volley.VolleyError;

import de.sydevia.cloud.network.Result;

import java.util.Collection;

public class RootResult extends Result<Pair<Pair<SpecialFolder, SpecialFolder>, Collection<ReSTFSResource>>> {

    private RootResult(final State state) {
        super(state);
    }

    public static RootResult success(SpecialFolder root, SpecialFolder trash, Collection<ReSTFSResource> children) {
        final RootResult result = new RootResult(State.Success);
        result.data = new Pair<>(new Pair<>(root, trash), children);
        return result;
    }

    public static RootResult failure(final int errorCode, final String errorMsg) {
        final RootResult result = new RootResult(State.Failure);
        result.errorCode = errorCode;
        result.errorMsg = errorMsg;
        return result;
    }

    /**
     * Takes the HTTP status from networkResponse when there is one, and 0 when the error has no
     * response. A null error leaves the code and message unset.
     */
    public static RootResult failure(VolleyError error) {
        final RootResult result = new RootResult(State.Failure);
        if (error != null) {
            result.errorCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
            result.errorMsg = error.getMessage();
        }
        return result;
    }

    /**
     * Success result without data
     */
    public static RootResult success() {
        return new RootResult(State.Success);
    }

    /**
     * The getters read data directly, so they work only on a result built by the three-argument
     * success.
     */
    public SpecialFolder getRoot() {
        return data.first.first;
    }

    public SpecialFolder getTrash() {
        return data.first.second;
    }

    public Collection<ReSTFSResource> getChildren() {
        return data.second;
    }
}
