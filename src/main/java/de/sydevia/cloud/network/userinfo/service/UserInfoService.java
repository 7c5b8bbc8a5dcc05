/*
 * Fetches the current user's info with a GET to a URL built from the session's user id, and keeps
 * the last successful result in memory. When a cached result exists, the consumer receives it
 * first, and the fresh result arrives later, so one call can reach the consumer twice. Successes
 * go through consumeInUiThread, which subclasses may override to change the delivery thread.
 * Failures bypass both the cache and that hook.
 */
package de.sydevia.cloud.network.userinfo.service;

import android.util.Log;

import com.android.volley.Request;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.SessionHandlingAccess;
import de.sydevia.cloud.network.SessionRequest;
import de.sydevia.cloud.network.SessionRequestFactory;
import de.sydevia.cloud.network.URLS;
import de.sydevia.cloud.network.VolleyRequestQueue;
import de.sydevia.cloud.network.userinfo.data.UserInfo;
import de.sydevia.cloud.utilities.Consumer;

public  class UserInfoService {

   private static final String TAG = UserInfoService.class.getSimpleName();

   protected SessionRequestFactory sessionRequestFactory;

   protected VolleyRequestQueue requestQueue;

   SessionHandlingAccess sessionHandling;

   /**
    * Holds the data of the most recent successful response and is shared across calls; each
    * success overwrites it, and nothing here clears it.
    */
   private UserInfo lastData;

	public void getUserInfo(final Consumer<Result<UserInfo>> consumer) {
      Log.i(TAG, "getUserInfo");
      String url = URLS.getUserInfo(sessionHandling.getUserId());

      // cached data is delivered right away, a fresh request is sent anyway
      if(null != lastData) {
         Log.i(TAG, "getUserInfo reuse");
         consumeInUiThread(consumer);
      }

      SessionRequest<UserInfo> request = sessionRequestFactory.createRequest(
            Request.Method.GET, url,UserInfo.class,
            response -> {
               // Failed responses leave the cache as it is and are passed to the consumer as they are.
               if (response.state == Result.State.Success) {
                  Log.i(TAG, "getUserInfo received");
                  lastData = response.data;
                  consumeInUiThread(consumer);
               } else {
                  // Failures reach the consumer on whatever thread runs this callback, not through
                  // consumeInUiThread.
                  consumer.consume(response);
               }
            }, error -> consumer.consume(Result.failure(error)), Request.Priority.NORMAL);

      // Turns off Volley's response cache so every call hits the network; lastData is the only
      // cache.
      request.setShouldCache(false);
      requestQueue.getQueue().add(request);
	}

   /**
    * Reads lastData when it runs rather than when it is scheduled, so a deferred override delivers
    * whatever was cached last.
    */
   protected void consumeInUiThread(Consumer<Result<UserInfo>> consumer) {
      consumer.consume(Result.success(lastData));
   }

}
