/*
 * Singleton subclass that wires UserService to the AccountManager system service,
 * PreferenceStorage_ and SessionHandlingAccess_, then calls init(). It also moves every saveUser
 * call onto the AndroidAnnotations BackgroundExecutor. Callers therefore return before the account
 * is written, and after-save callbacks run on that background thread.
 */
package de.sydevia.cloud.login.user;

import android.accounts.AccountManager;
import android.content.Context;

import de.sydevia.cloud.network.SessionHandlingAccess_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserService_ extends UserService {
    private Context context_;

    private UserService_(Context context) {
        context_ = context;
    }

    /**
     * The first call creates the instance with the application context; later calls return it and
     * ignore their context. The view notifier is cleared during construction and restored
     * afterwards.
     */
    public static UserService_ getInstance_(Context context) {
        if (instance_ == null) {
            final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Fields are set before init(), which builds LoginService from context.
     */
    private void init_() {
        accountManager = ((AccountManager) context_.getSystemService(Context.ACCOUNT_SERVICE));
        preferenceStorage = PreferenceStorage_.getInstance_(context_);
        sessionHandlingAccess = SessionHandlingAccess_.getInstance_(context_);
        context = context_;
        init();
    }

    private static UserService_ instance_;

    @Override
    void saveUser(final User user, final Runnable actionAfterSave) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UserService_.super.saveUser(user, actionAfterSave);
                } catch (Throwable e) {
                    // Errors, including the IllegalStateException from adding an account, go to
                    // the default uncaught exception handler, not to the caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
