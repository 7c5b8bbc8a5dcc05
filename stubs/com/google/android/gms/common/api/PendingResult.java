/*
 * Stand-in for Google Play services' PendingResult (not served). It holds the result that the
 * stand-in worked out when the call was made and hands it to the callback on the main thread, as
 * the real one does.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Every call posts the same result again, whereas Google Play services accepts one
        // callback per PendingResult and throws once its result has been consumed.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
