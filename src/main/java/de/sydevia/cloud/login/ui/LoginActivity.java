/*
 * Hosts the login fragment and acts as its listener. start opens it for a result and passes the
 * after-login service class name and preset values. startRelogin opens it as a plain activity,
 * finishes the caller, and stores an intent to launch after success. onCreate turns the intent
 * extras into the LoginConfiguration that the fragment reads. On success the login data becomes a
 * stored user who is logged in. The screen then either closes at once or first binds to the named
 * after-login service, sends it the result through a Messenger and waits for the reply.
 * performingLogin is set when a login starts and cleared on each outcome, and back presses are
 * ignored while it is set.
 */
package de.sydevia.cloud.login.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import de.sydevia.cloud.R;
import de.sydevia.cloud.login.data.LoginData;
import de.sydevia.cloud.login.data.LoginResult;
import de.sydevia.cloud.login.service.AbstractAfterLoginService;
import de.sydevia.cloud.login.user.LoginApp;
import de.sydevia.cloud.login.user.User;
import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.utilities.Consumer;

public class LoginActivity extends AppCompatActivity implements LoginFragment.LoginListener  {

    public static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * The request code that start passes to startActivityForResult, so the caller can match it in
     * onActivityResult.
     */
    public static final int REQUEST_LOGIN = 9014;
    public static final String RESULT_LOGIN = "loginResult";
    /**
     * Used both as the what of the message sent to the after-login service and as the reply code
     * that means success.
     */
    public static final int POST_ACTION_SUCCESS = 0;
    /**
     * The handler treats any reply code other than POST_ACTION_SUCCESS, including this one, as
     * failure.
     */
    public static final int POST_ACTION_FAILURE = -1;

    public final static String CREATE_ACCOUNT_INTENT = "de.sydevia.cloud.login.createAcount";
    public final static String LOST_PASSWORD_INTENT = "de.sydevia.cloud.login.lostPassword";
    public static final String LOGIN_POST_ACTION = "de.sydevia.cloud.login.post_action";

    private static final String REQUEST_ARG_CALLER_CLASS = "afterLogin";
    private static final String REQUEST_ARG_LOGIN_APP = "loginApp";
    private static final String REQUEST_ARG_PRESET_USER = "presetUserName";
    private static final String REQUEST_ARG_PRESET_PASSWORD = "presetPassword";
    private static final String REQUEST_ARG_PRESET_SEND_ERROR = "presetSendError";
    private static final String REQUEST_ARG_RELOGIN = "relogin";
    private static final String REQUEST_ARG_START_MAIN_INTENT = "startMainIntent";

    private View loginFragmentView;

    /**
     * Canonical class name of the after-login service; a null or empty value skips the bind after
     * login.
     */
    private String afterLogin;
    /**
     * True from onLoginStarted until success, error or security exception; while it is true,
     * onBackPressed does nothing.
     */
    private boolean performingLogin;
    private LoginApp loginApp;

    /**
     * Used as is when the intent has no extras: no presets, send-error on, and no relogin.
     */
    private LoginConfiguration loginConfiguration = new LoginConfiguration(null, null, true, false);
    private LoginPostActionConnection loginPostActionConnection;
    private View titleView;
    private View footerView;
    /**
     * Set only through startRelogin; when it is non-null, success launches it instead of returning
     * a result.
     */
    private Intent startMainIntent;

    /**
     * Written during global layout and read in the next pre-draw to show or hide the title and
     * footer.
     */
    private boolean titleVisible = true;

    /**
     * Starts the login screen from the given {@code caller} context, either with, or without explicitly setting a
     * local user name and preset password.
     *
     * @param caller the context from which to call this method.
     * @param afterLoginClass an {@link AbstractAfterLoginService} service which shall be executed after login of
     *                        a new user.
     * @param loginApp the login app.
     * @param presetUserName an optional preset user name.
     * @param presetPassword an optional preset password.
     * @param presetSendError if true then send errors are preset to on; else to off
     */
    public static void start(final Activity caller, final Class<? extends AbstractAfterLoginService> afterLoginClass,
                             final LoginApp loginApp, final String presetUserName, final String presetPassword, final boolean presetSendError) {
        final Intent intent = new Intent(caller, LoginActivity.class);
        // This name is later given to setClassName so the service can be bound.
        intent.putExtra(REQUEST_ARG_CALLER_CLASS, afterLoginClass.getCanonicalName());
        intent.putExtra(REQUEST_ARG_LOGIN_APP, loginApp);
        intent.putExtra(REQUEST_ARG_PRESET_USER, presetUserName);
        intent.putExtra(REQUEST_ARG_PRESET_PASSWORD, presetPassword);
        intent.putExtra(REQUEST_ARG_PRESET_SEND_ERROR, presetSendError);
        intent.putExtra(REQUEST_ARG_RELOGIN, false);
        Log.d(TAG, "startActivityForResult");
        // The caller gets RESULT_OK with the RESULT_LOGIN extra on success, or RESULT_CANCELED
        // when back closes the screen.
        caller.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * No caller class is passed, so afterLogin stays null and the after-login service is never
     * bound on this path.
     */
    public static void startRelogin(final Activity caller, final LoginApp loginApp, final Intent startMainIntent) {
        final Intent intent = new Intent(caller, LoginActivity.class);
        intent.putExtra(REQUEST_ARG_LOGIN_APP, loginApp);
        intent.putExtra(REQUEST_ARG_RELOGIN, true);
        intent.putExtra(REQUEST_ARG_START_MAIN_INTENT, startMainIntent);
        caller.startActivity(intent);
        Log.d(TAG, "startRelogin calling caller context.finish()");
        caller.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide animation replaces the default close transition.
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Reacts to the pressing of the back button if the user is not performing a login at the moment.
     */
    @Override
    public void onBackPressed() {
        if (!performingLogin) {
            final LoginFragment loginFragment = (LoginFragment)getSupportFragmentManager().findFragmentById(R.id.login_fragment);
            // The fragment can consume back first, for example to leave an inner step; only if it
            // declines is the activity cancelled.
            if (!loginFragment.onBackPressed()) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // extract properties from starting intent
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            afterLogin = bundle.getString(REQUEST_ARG_CALLER_CLASS);
            loginApp = (LoginApp)bundle.getSerializable(REQUEST_ARG_LOGIN_APP);
            final String presetUserName = bundle.getString(REQUEST_ARG_PRESET_USER);
            final String presetPassword = bundle.getString(REQUEST_ARG_PRESET_PASSWORD);
            final boolean presetSendError = bundle.getBoolean(REQUEST_ARG_PRESET_SEND_ERROR);
            final boolean relogin = bundle.getBoolean(REQUEST_ARG_RELOGIN);
            startMainIntent = bundle.getParcelable(REQUEST_ARG_START_MAIN_INTENT);

            // Missing extras read as null or false, so a relogin start gets no presets and
            // send-error off.
            loginConfiguration = new LoginConfiguration(presetUserName, presetPassword, presetSendError, relogin);
        }

        setContentView(R.layout.login_activity);

        final FragmentManager sfm = getSupportFragmentManager();
        // Pops every fragment back-stack entry synchronously, so the screen opens on the
        // fragment's base state.
        while(sfm.getBackStackEntryCount() > 0) {
            sfm.popBackStackImmediate();
        }

        loginFragmentView = findViewById(R.id.login_fragment);
        titleView = findViewById(R.id.login_title_block);

        final View dontHideTitle = findViewById(R.id.login_dont_hide_title);
        footerView = findViewById(R.id.login_footer_block);

        // watch the layout to hide title and footer when the fragment gets short of space
        if (dontHideTitle == null) {
            // A layout that contains the login_dont_hide_title view skips both listeners, so the
            // title and footer stay as laid out.
            final ViewTreeObserver viewTreeObserver = loginFragmentView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onPerformingGlobalLayout();
                }
            });

            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    onPerformPreDraw();
                    // Returning true lets the current draw go ahead after the visibility is
                    // updated.
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // unbind from post action service
        if (loginPostActionConnection != null) {
            // The connection exists only if the after-login service was bound, so unbinding
            // happens only in that case.
            unbindService(loginPostActionConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onLoginStarted() {
        performingLogin = true;
    }

    @Override
    public void onLoginSuccess(final LoginData loginData, final boolean sendError) {
        // buffer login result
        final LoginResult result = new LoginResult(loginData, true, "");

        // move login data into user storage
        final UserService userService = UserService.getInstance(this);
        User user = null;
        // If this throws, user stays null, nothing more happens here, and onSecurityException has
        // already cleared performingLogin.
        try {
            user = userService.createFromLoginData(loginData);
        }
        catch (SecurityException e) {
            onSecurityException();
        }
        if (user != null) {
            final User lastActiveUser = userService.findLastActiveUser();
            // If last active user is not equal to new user then execute post login action.
            final boolean isSameUser = lastActiveUser !=null && lastActiveUser.getUserData().getUserId().equals(user.getUserData().getUserId());

            // The send-error choice is stored on the user before loginUser runs.
            user.getUserSettings().setSendError(sendError);
            userService.loginUser(user, loginApp, new Runnable() {
                @Override
                public void run() {
                    // The service is skipped when the same user logs in again or when no service
                    // class was given; performingLogin is cleared here because no reply will come.
                    if (isSameUser || afterLogin == null || afterLogin.length() ==0) {
                        Log.d(TAG, "skip after login service");
                        performingLogin = false;
                        finishLoginSuccessfully(result);
                    }
                    else {
                        Log.d(TAG, "run after login service");
                        //bind to the post action and receive the result
                        loginPostActionConnection = new LoginPostActionConnection(result);
                        final Intent serviceIntent = new Intent(LOGIN_POST_ACTION);
                        // Points the action intent at the named class inside this app's package,
                        // so the bind goes to that service.
                        serviceIntent.setClassName(getBaseContext(), afterLogin);
                        // BIND_AUTO_CREATE starts the service if needed; the reply arrives later
                        // through PostActionResultMessageHandler.
                        bindService(serviceIntent, loginPostActionConnection, Context.BIND_AUTO_CREATE);
                    }
                }
            });
        }


    }

    @Override
    public void onLoginError(final String errorMsg) {
        // The screen stays open so the user can try again; only a toast shows the message.
        performingLogin = false;

        Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onSecurityException() {
        performingLogin = false;

        // The login view is restored first, and then the dialog is shown over it.
        restoreLoginScreen();
        showSecurityExceptionDialog();
    }

    @Override
    public LoginConfiguration getLoginConfiguration() {
        return loginConfiguration;
    }

    /**
     * Example at density 3, where 512dp is 1536px: with a root height of 1920 and a fragment
     * height of 1400, the difference is 520, which is above 100, and 1400 is below 1536, so the
     * title is hidden. With a fragment height of 1700, the title stays visible.
     */
    final void onPerformingGlobalLayout() {
        final int hl = loginFragmentView.getHeight();
        // keep the title unless something else takes space and the fragment is lower than 512dp
        boolean actualTitleVisible = loginFragmentView.getRootView().getHeight() -hl <= 100 || !(hl < dpToPx(512));
        titleVisible = actualTitleVisible;
    }

    private void onPerformPreDraw() {
        // Runs before every draw and applies the last layout decision to both the title and the
        // footer.
        if (titleVisible) {
            titleView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        }
        else {
            // make title and footer invisible to give more space to the fragment
            titleView.setVisibility(View.INVISIBLE);
            footerView.setVisibility(View.INVISIBLE);
        }
    }

    private float dpToPx(final int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void showSecurityExceptionDialog() {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.error_security_exception_title)
                .setMessage(R.string.error_security_exception_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Created per successful login that needs the after-login service, and kept in a field so
     * onDestroy can unbind it.
     */
    private class LoginPostActionConnection implements ServiceConnection {

        private final LoginResult loginResult;

        public LoginPostActionConnection(final LoginResult loginResult) {
            this.loginResult = loginResult;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            final Messenger serviceMessenger = new Messenger(service);
            try {
                // The login result goes to the service as the message object, with what set to
                // POST_ACTION_SUCCESS.
                final Message m = Message.obtain(null, POST_ACTION_SUCCESS, loginResult);
                // The service replies through this Messenger; its Handler uses the looper of the
                // thread that runs onServiceConnected.
                m.replyTo = new Messenger(new PostActionResultMessageHandler(LoginActivity.this, loginResult));
                serviceMessenger.send(m);
            }
            catch (RemoteException e) {
                // A failed send becomes an unchecked exception, so the login is not left waiting
                // for a reply that cannot come.
                throw new IllegalStateException("Couldn't contact the post action service", e);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
        }
    }

    /**
     * A static nested class holds the activity only through its own field.
     */
    private static final class PostActionResultMessageHandler extends Handler {

        private final LoginResult loginResult;
        private LoginActivity loginActivity;

        public PostActionResultMessageHandler(final LoginActivity loginActivity, final LoginResult loginResult) {
            this.loginActivity = loginActivity;
            this.loginResult = loginResult;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Cleared on every reply, so back works again whatever the service reports.
            loginActivity.performingLogin = false;
            if (msg.what == POST_ACTION_SUCCESS) {
                loginActivity.finishLoginSuccessfully(loginResult);
            }
            else {
                // On failure the user who was just logged in is logged out again, and the login
                // view is shown again.
                loginActivity.removeLogin();
                loginActivity.restoreLoginScreen();

                final String errorMsg = loginActivity.getString(R.string.login_error);
                Toast toast = Toast.makeText(loginActivity, errorMsg, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    private void finishLoginSuccessfully(final LoginResult result) {
        // The sync adapter is switched on before the screen closes, on both the result path and
        // the relogin path.
        UserService.getInstance(this).setSyncAdapterActive(true);
        if (startMainIntent == null) {
            final Intent resultIntent = new Intent();
            resultIntent.putExtra(RESULT_LOGIN, result);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        else {
            // On relogin no result is set, because the caller was already finished in
            // startRelogin.
            startActivity(startMainIntent);
            finish();
        }
    }

    private void restoreLoginScreen() {
        useLoginFragment(new Consumer<LoginFragment>() {
            @Override
            public void consume(LoginFragment loginFragment) {
                loginFragment.restoreLoginView();
            }
        });
    }

    private void removeLogin() {
        UserService.getInstance(this).logoutActiveUser();
    }


    /**
     * Does nothing if the login_fragment slot is empty or holds something other than a
     * LoginFragment.
     */
    private void useLoginFragment(Consumer<LoginFragment> consumer) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.login_fragment);
        if (f != null && f instanceof LoginFragment) {
            consumer.consume((LoginFragment)f);
        }
    }
}
