/*
 * Runs a login screen that lets the user pick a stored account from a spinner or type a username
 * and password, then hands the credentials to LoginService and reports progress to the hosting
 * activity through LoginListener. The fields username, password, loginInProgress, noNetwork and
 * showInputTexts hold the screen state, and setViewState turns them into view visibility and the
 * login button's enabled state, so every change to them is followed by a call to it. A typed
 * username that matches no stored account first opens a settings dialog, and the login then
 * continues in onActivityResult. Local broadcasts asking for a relogin switch the screen to manual
 * input.
 */
package de.sydevia.cloud.login.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.sydevia.cloud.R;
import de.sydevia.cloud.connectivity.NetworkStateMonitor;
import de.sydevia.cloud.connectivity.NetworkStateView;
import de.sydevia.cloud.login.data.LoginData;
import de.sydevia.cloud.login.service.LoginResultListener;
import de.sydevia.cloud.login.service.LoginService;
import de.sydevia.cloud.login.user.User;
import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.login.util.DefaultTextWatcher;
import de.sydevia.cloud.utilities.modaldialog.ModalDialogs;
import de.sydevia.cloud.utilities.view.UnregisteringOnPreDrawListener;

import java.util.List;

public class LoginFragment extends Fragment {
    private static final String CONTROL_CENTER_APP_PACKAGE_NAME = "com.garlerio.controlcenter";
    private static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach; the login callbacks check it for null because the
     * result can arrive after the fragment is detached.
     */
    private LoginListener listener;
    private EditText usernameText;
    private EditText passwordText;
    private View loadingView;
    private View loadingViewText;
    private View titleView;
    private View spaceTitleAndInputView;
    private View inputView;
    private View manuelInputContainer;
    private Spinner existingUsers;
    private Button loginButton;
    /**
     * Mirrors the network state view; while true, the login button stays disabled whatever else
     * setViewState decides.
     */
    private boolean noNetwork;
    /**
     * True from performLogin until restoreLoginView or a login error; it stays true after success
     * so the loading block remains shown.
     */
    private boolean loginInProgress;
    private NetworkStateMonitor networkStateUtil;
    private View login1und1PageView;
    private View login1und1LoginPageView;
    private ReloginNecessaryBroadcastReceiver reloginNecessaryBroadcastReceiver;
    private NetworkStateView networkStateView;
    private LoginService loginService;
    private UserService userService;
    /**
     * Kept in sync with the text fields by UserOrPasswordChangedWatcher, and preset by
     * presetInputFields before the fields are filled.
     */
    private String username;
    private List<Account> existingAccounts;
    private String password;
    /**
     * When true, initInputMethod always shows manual input instead of the account spinner; set
     * from the configuration's relogin flag or by a relogin broadcast.
     */
    private boolean showInputTexts;
    private LoginConfiguration loginConfiguration;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Runs first so the login button that doLogin disabled is enabled again even when the
        // dialog is cancelled.
        setViewState();
        // Request code 0 matches the one doLogin passes to ModalDialogs.showWithTarget, so only
        // the settings dialog's OK result starts the login.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            performLogin(data.getBooleanExtra("sendError", false));
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement LoginListener; any other host fails here with an
        // IllegalStateException.
        if (context instanceof LoginListener) {
            this.listener = (LoginListener) context;

            // Catch broadcast if relogin necessary
            reloginNecessaryBroadcastReceiver = new ReloginNecessaryBroadcastReceiver();
            // The same receiver is registered for both actions, so either broadcast triggers the
            // switch to manual input.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reloginNecessaryBroadcastReceiver,
                    new IntentFilter("de.sydevia.cloud.login.user.RELOGIN_NECESARRY"));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(reloginNecessaryBroadcastReceiver,
                    new IntentFilter("de.sydevia.cloud.login.service.AUTHENTICATION_FAILED"));
        } else {
            throw new IllegalStateException("The attaching activity has to implement " + LoginListener.class.getCanonicalName());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A retained instance keeps fields such as loginInProgress across configuration changes,
        // while the views are inflated and looked up again on each call.
        setRetainInstance(true);
        final View loginView = inflater.inflate(R.layout.login_fragment, container, false);
        findViews(loginView);
        networkStateUtil = NetworkStateMonitor.forContext(getContext());
        userService = UserService.getInstance(getContext());
        loginService = new LoginService(getActivity().getApplicationContext());
        networkStateView.setListener(new NetworkStateView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(final boolean noNetwork) {
                onNetworkStateUiChanged(noNetwork);
            }
        });

        loginConfiguration = listener.getLoginConfiguration();
        // On a relogin the stored account is treated as failed, so the inputs are shown and the
        // wrong-credentials toast explains why.
        showInputTexts = loginConfiguration.isRelogin();
        if (showInputTexts) {
            Toast.makeText(getActivity(), getString(R.string.error_wrong_credentials), Toast.LENGTH_LONG).show();
        }

        // Presetting has to come before initInputFields, which copies username and password into
        // the text fields.
        presetInputFields();
        initInputFields();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                doLogin();
            }
        });
        loginButton.requestFocus();
        initLinks();
        // Must run after initInputFields and before setViewState, because setViewState reads the
        // spinner visibility that initInputMethod decides.
        initInputMethod();
        setViewState();
        return loginView;
    }

    @Override
    public void onResume() {
        super.onResume();
        networkStateUtil.attachView(networkStateView);
        networkStateUtil.refreshView(networkStateView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the attachView done in onResume, so network updates reach the view only while the
        // fragment is resumed.
        networkStateUtil.unregisterReceiver(getContext());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(reloginNecessaryBroadcastReceiver);
    }

    public void initInputMethod() {
        existingUsers.getBackground().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.white, null), PorterDuff.Mode.SRC_ATOP);

        existingAccounts = userService.getAllAvailableAccounts();
        final User lastActiveUser = userService.findLastActiveUser();
        Log.d(TAG, "initInputMethod existingAccounts " + existingAccounts.size() + " "
                + (lastActiveUser != null ? lastActiveUser.getUserData().getUserId() : " no last user found")
                + " " + "showInputTexts " + showInputTexts);

        // The spinner is offered only when at least one account exists and no relogin forces
        // manual input; otherwise the else branch shows the text fields.
        if (existingAccounts.size() > 0 && !showInputTexts) {
            existingUsers.setVisibility(View.VISIBLE);
            manuelInputContainer.setVisibility(View.GONE);

            existingUsers.setAdapter(new AccountAdapter(getActivity(), existingAccounts));
            existingUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // An entry beyond the accounts switches to manual input
                    if (position > existingAccounts.size() - 1) {
                        existingUsers.setVisibility(View.GONE);
                        manuelInputContainer.setVisibility(View.VISIBLE);
                        setViewState();
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });
            // Preselects the last active user by matching account names; the return ends the
            // method once a match is found, and without a match the spinner keeps its default
            // selection.
            if (lastActiveUser != null) {
                for (int i = 0; i < existingAccounts.size(); i++) {
                    final Account account = existingAccounts.get(i);
                    if (lastActiveUser.getAccount().name.equals(account.name)) {
                        existingUsers.setSelection(i);
                        return;
                    }
                }
            }
        } else {
            existingUsers.setVisibility(View.GONE);
            manuelInputContainer.setVisibility(View.VISIBLE);
        }
    }

    public void restoreLoginView() {
        loginInProgress = false;
        setViewState();
    }

    /**
     * Returns true when the back press was used to go from manual input back to the account
     * spinner, which then shows its first account; it returns false when the spinner is already
     * visible or there are no accounts.
     */
    public boolean onBackPressed() {
        boolean showAccountSelector = false;
        if (existingUsers.getVisibility() == View.GONE && !existingAccounts.isEmpty()) {
            existingUsers.setVisibility(View.VISIBLE);
            existingUsers.setSelection(0);
            manuelInputContainer.setVisibility(View.GONE);
            setViewState();
            showAccountSelector = true;
        }
        return showAccountSelector;
    }

    final void onNetworkStateUiChanged(final boolean noNetwork) {
        this.noNetwork = noNetwork;
        setViewState();
    }

    private void presetInputFields() {
        // A relogin refills the fields with the last active user's stored name and password,
        // otherwise the configuration's preset values are used; both may leave the fields null.
        if (showInputTexts) {
            final User user = userService.findLastActiveUser();
            if (user != null) {
                username = user.getAccount().name;
                password = user.getUserData().getPassword();
            }
        } else {
            username = loginConfiguration.getPresetUserName();
            password = loginConfiguration.getPresetPassword();
        }
    }

    private void initLinks() {
        // Both footer links prefer to launch the installed app named by
        // CONTROL_CENTER_APP_PACKAGE_NAME, fall back to a URL from a string resource, and in
        // either case send a broadcast naming the action taken.
        login1und1PageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(CONTROL_CENTER_APP_PACKAGE_NAME);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    startURL(R.string.login_1und1_control_center);
                }
                intent("de.sydevia.cloud.login.createAcount");
            }
        });
        login1und1LoginPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(CONTROL_CENTER_APP_PACKAGE_NAME);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    startURL(R.string.login_1und1_login_page);
                }
                intent("de.sydevia.cloud.login.lostPassword");
            }
        });
    }

    private void initInputFields() {
        // The text is set before the watcher is added, so filling the fields here does not trigger
        // afterTextChanged.
        usernameText.setText(username);
        passwordText.setText(password);
        final UserOrPasswordChangedWatcher watcher = new UserOrPasswordChangedWatcher();
        usernameText.addTextChangedListener(watcher);
        passwordText.addTextChangedListener(watcher);

        // The loading text is only hidden here, so a retained instance that is still logging in
        // keeps it visible after the view is recreated.
        if (!loginInProgress) {
            loadingViewText.setVisibility(View.INVISIBLE);
        }

        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // The keyboard's done action only logs in when the same check that enables the
                // button passes; any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE && newLoginAllowed()) {
                    doLogin();
                    return true;
                }
                return false;
            }
        });
    }

    private void findViews(final View loginView) {
        loadingView = loginView.findViewById(R.id.login_loading_progress_block);
        loadingViewText = loginView.findViewById(R.id.login_loading_progress_text);
        final ProgressBar loadingProgressbar = (ProgressBar) loginView.findViewById(R.id.login_loading_progressbar);
        titleView = loginView.findViewById(R.id.login_title);
        spaceTitleAndInputView = loginView.findViewById(R.id.login_space_title_input_block);
        inputView = loginView.findViewById(R.id.login_input_block);
        manuelInputContainer = loginView.findViewById(R.id.login_manuel_input);
        existingUsers = (Spinner) loginView.findViewById(R.id.login_existing_users);
        usernameText = (EditText) loginView.findViewById(R.id.login_username_input);
        passwordText = (EditText) loginView.findViewById(R.id.login_password_input);
        loginButton = (Button) loginView.findViewById(R.id.login_button);
        login1und1PageView = loginView.findViewById(R.id.login_footer_eins_und_eins_link);
        login1und1LoginPageView = loginView.findViewById(R.id.login_footer_eins_und_eins_login_link);

        final Drawable progressDrawable = loadingProgressbar.getIndeterminateDrawable();
        // Tints the indeterminate progress drawable white, replacing its own colour through
        // SRC_IN.
        progressDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);

        networkStateView = (NetworkStateView) loginView.findViewById(R.id.login_network_state);
    }

    private void intent(final String action) {
        final Intent intent = new Intent(action);
        // Sent through the activity's sendBroadcast, so it is a normal system broadcast rather
        // than a local one like the relogin actions.
        getActivity().sendBroadcast(intent);
    }

    private void doLogin() {
        // Disabling at once prevents a second tap from starting a second login or dialog before
        // the view state is recomputed.
        loginButton.setEnabled(false);
        // A typed username that equals a stored account name is treated like a spinner selection
        // and logs in at once with the configuration's sendError flag.
        if (existingUsers.getVisibility() == View.VISIBLE || usernameInExistingAccounts()) {
            performLogin(loginConfiguration.isPresetSendError());
        } else {
            // New account: show the settings dialog first, the login follows in onActivityResult
            ModalDialogs.showWithTarget(getActivity().getSupportFragmentManager(),
                    this, 0, SettingsDialogCreator.class,
                    getResources().getDimensionPixelSize(R.dimen.login_settings_dialog_width),
                    getResources().getDimensionPixelSize(R.dimen.login_settings_dialog_height));
        }
        hideKeyboard();
    }

    private boolean usernameInExistingAccounts() {
        boolean hasUser = false;
        if (existingAccounts != null && !existingAccounts.isEmpty()) {
            for (final Account account : existingAccounts) {
                // The comparison is exact and case-sensitive; a null username matches no account
                // and returns false.
                if (account.name.equals(username)) {
                    hasUser = true;
                    break;
                }
            }
        }
        return hasUser;
    }

    final void setViewState() {
        if (loginInProgress) {
            loadingView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            spaceTitleAndInputView.setVisibility(View.GONE);
            inputView.setVisibility(View.GONE);
            login1und1PageView.setVisibility(View.INVISIBLE);
            login1und1LoginPageView.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            spaceTitleAndInputView.setVisibility(View.VISIBLE);
            inputView.setVisibility(View.VISIBLE);
            login1und1PageView.setVisibility(View.VISIBLE);
            login1und1LoginPageView.setVisibility(View.VISIBLE);
        }

        // A visible spinner always has a selection to log in with, so the button is enabled
        // without checking the text fields.
        if (existingUsers.getVisibility() == View.VISIBLE) {
            loginButton.setEnabled(true);
        } else if (newLoginAllowed()) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }

        // Applied last so a missing network overrides both enabling branches above.
        if (noNetwork) {
            loginButton.setEnabled(false);
        }
    }

    private boolean newLoginAllowed() {
        // For example, username "a" with an empty password gives false, and so does any input
        // while noNetwork is true.
        return username != null && (username.length() > 0 & password != null) && password.length() > 0 && !noNetwork;
    }

    private void performLogin(final boolean sendError) {
        String loginUsername;
        String loginPassword;

        // With the spinner visible, the password comes from the selected account through
        // UserService, and the text fields are filled with it, which also updates username and
        // password through the watcher.
        if (existingUsers.getVisibility() == View.VISIBLE) {
            final Account selectedAccont = (Account) existingUsers.getSelectedItem();
            loginUsername = selectedAccont.name;
            try {
                loginPassword = userService.getPassword(selectedAccont);
            } catch (SecurityException exc) {
                // The listener handles a refused password read, and the method returns before
                // loginInProgress is set, so the screen stays as it was.
                listener.onSecurityException();
                return;
            }
            usernameText.setText(loginUsername);
            passwordText.setText(loginPassword);
        } else {
            loginUsername = username;
            loginPassword = password;
        }

        loginInProgress = true;
        listener.onLoginStarted();

        // The state change is applied just before the next draw of titleView instead of at once.
        UnregisteringOnPreDrawListener.performOnPreDraw(titleView, new Runnable() {
            @Override
            public void run() {
                setViewState();
            }
        });

        loginService.login(loginUsername, loginPassword, new LoginResultListener() {
            @Override
            public void onSuccess(final LoginData loginData) {
                // On success loginInProgress is left true, so setViewState keeps the loading block
                // and shows its text while the listener moves on.
                if (listener != null) {
                    listener.onLoginSuccess(loginData, sendError);
                    setViewState();
                    loadingViewText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(final String message) {
                Log.e(LoginFragment.class.getSimpleName(), "LoginResultListener on error " + message);
                if (listener != null) {
                    listener.onLoginError(message);
                    // Resetting the flag before setViewState brings the inputs back and enables
                    // the button again so the user can retry.
                    loginInProgress = false;
                    setViewState();
                }
            }
        });
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the login button's window token, so the button must be attached to a window when
        // this runs.
        imm.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
    }

    private void startURL(final int urlResId) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The string resource must hold a full URL; the view intent is started without checking
        // that any app can handle it.
        intent.setData(Uri.parse(getString(urlResId)));
        startActivity(intent);
    }

    private class UserOrPasswordChangedWatcher extends DefaultTextWatcher {
        @Override
        public void afterTextChanged(final Editable s) {
            // Both fields are read again on any change in either field, so username and password
            // always match the text fields.
            username = usernameText.getText().toString();
            password = passwordText.getText().toString();
            setViewState();
        }
    }

    private class ReloginNecessaryBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "ReloginNecessaryBroadcastReceiver showInputTexts = true");
            // After this flag is set, initInputMethod always takes its manual input branch, and
            // the fields keep their current text.
            showInputTexts = true;
            initInputMethod();
            setViewState();
        }
    }

    /**
     * The host activity implements this; getLoginConfiguration is read once per onCreateView, and
     * the callbacks follow the order started, then success or error.
     */
    public interface LoginListener {
        void onLoginStarted();

        void onLoginSuccess(LoginData loginData, boolean sendError);

        void onLoginError(String errorMessage);

        void onSecurityException();

        LoginConfiguration getLoginConfiguration();
    }
}
