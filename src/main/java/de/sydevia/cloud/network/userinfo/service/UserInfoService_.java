/*
 * Provides a process-wide singleton of UserInfoService whose dependencies come from the other
 * services' singletons. getUserInfo runs the whole base flow, including URL building and
 * enqueueing, on a BackgroundExecutor task. consumeInUiThread posts delivery of the cached data to
 * the UI thread.
 */
package de.sydevia.cloud.network.userinfo.service;

import android.content.Context;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.SessionHandlingAccess_;
import de.sydevia.cloud.network.SessionRequestFactory_;
import de.sydevia.cloud.network.VolleyRequestQueue_;
import de.sydevia.cloud.network.userinfo.data.UserInfo;
import de.sydevia.cloud.utilities.Consumer;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfoService_
    extends UserInfoService
{

    private Context context;
    private static UserInfoService_ instance;

    private UserInfoService_(Context context) {
        this.context = context;
    }

    public static UserInfoService_ getInstance_(Context context) {
        if (instance == null) {
            // Clears the current OnViewChangedNotifier while the instance is built and
            // initialized, then restores the previous one.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity.
            instance = new UserInfoService_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    /**
     * Must run before any request, because the base getUserInfo dereferences sessionHandling,
     * sessionRequestFactory and requestQueue.
     */
    private void init_() {
        sessionRequestFactory = SessionRequestFactory_.getInstance_(context);
        requestQueue = VolleyRequestQueue_.getInstance_(context);
        sessionHandling = SessionHandlingAccess_.getInstance_(context);
    }


    @Override
    protected void consumeInUiThread(final Consumer<Result<UserInfo>> consumer) {
        // Posts with delay 0 and an empty id; the task reads lastData only when it runs on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                UserInfoService_.super.consumeInUiThread(consumer);
            }

        }
        , 0);
    }


    @Override
    public void getUserInfo(final Consumer<Result<UserInfo>> consumer) {
        // Returns at once; the caller's thread never does the URL lookup or the enqueueing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    UserInfoService_.super.getUserInfo(consumer);
                } catch (Throwable _ex) {
                    // A Throwable from the base call goes to the default uncaught handler, and the
                    // consumer is not notified.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ex);
                }
            }

        }
        );
    }

}
