/*
 * Gives the cloud library the music app's API key, app id, sync authority, user agent and network
 * rule, and reacts to login, logout and a change of user. It also gives the screens their ways
 * into login, relogin and logout. A single instance is built by MusicSessionHandling_, which fills
 * the package-private fields below before any method can be called on it. Every login request
 * names MusicAfterLoginService as the after-login step and passes the music screen's start intent.
 */
package com.garlerio.access.apps.musicplayer.account;

import android.app.Activity;
import android.content.Context;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil;
import com.garlerio.access.apps.musicplayer.db.Database;
import com.garlerio.access.apps.musicplayer.onboarding.OnBoardingActivity;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;

import de.sydevia.cloud.login.ui.LoginActivity;
import de.sydevia.cloud.login.user.LoginApp;
import de.sydevia.cloud.login.user.PreferenceStorage;
import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.login.useragent.UserAgent;
import de.sydevia.cloud.network.SessionHandling;

/**
 * The music app's session settings for the cloud library, and the app's ways into the login.
 * Registered into SessionHandlingAccess by MusicApplication.
 */
public class MusicSessionHandling implements SessionHandling {

    /**
     * Filled by MusicSessionHandling_.init_ and null until then, so the methods here only work on
     * the instance built there.
     */
    Context context;
    UserService userService;
    PreferenceStorage preferenceStorage;
    PlayerPreferences appPreferences;
    ConnectivityUtil connectivityUtil;

    /**
     * Returns the one shared instance; only the first call creates it, from the application
     * context of the given context.
     */
    public static MusicSessionHandling getInstance(Context context) {
        return MusicSessionHandling_.getInstance_(context);
    }

    @Override
    public String getAPIKey() {
        return context.getString(R.string.cloud_api_key);
    }

    @Override
    public String getAppId() {
        return context.getString(R.string.cloud_app_id);
    }

    @Override
    public LoginApp getLoginApp() {
        return LoginApp.Music;
    }

    @Override
    public String getSyncAdapterAuthority() {
        return context.getString(R.string.sync_adapter_authority);
    }

    @Override
    public String getUserAgent() {
        return UserAgent.getUserAgent(context);
    }

    /**
     * Cloud requests run only while the network may be used (Wi-Fi, or mobile data when the user
     * allows it).
     */
    @Override
    public boolean isMetadataActionAllowed() {
        return connectivityUtil.isNetworkUsageAllowed();
    }

    @Override
    public void onLogin() {
    }

    /**
     * The music of the logged-out account stops playing.
     */
    @Override
    public void onLogout() {
        AsyncPlayerController.create(context).stop();
    }

    /**
     * Another user logs in: the music list of the previous one is removed.
     */
    @Override
    public void resetAppData() {
        Database.wipeDB(context);
    }

    /**
     * Shows the onboarding on the very first start (no account known yet) when asked to, else
     * the login if one is needed.
     */
    public void startLogin(Activity activity, boolean onboardingOnFirstStart) {
        // Example: with onboardingOnFirstStart true and no accounts known, onboarding opens; with
        // one account, or with the flag false, the login path is taken directly.
        if (onboardingOnFirstStart && userService.getAllAvailableAccounts().isEmpty()) {
            OnBoardingActivity.startOnBoarding(activity);
        } else {
            startLoginFromOnboarding(activity);
        }
    }

    public void startLoginFromOnboarding(Activity activity) {
        // Asks the user service to log in only when needed, naming MusicAfterLoginService as the
        // step to run afterwards and the music screen's intent to open.
        userService.startLoginIfNeeded(activity, MusicAfterLoginService.class, MusicActivity.getStartIntent(activity), null, null);
    }

    public void startRelogin(Activity activity) {
        // Unlike startLoginIfNeeded, no after-login service is passed here.
        userService.startRelogin(activity, MusicActivity.getStartIntent(activity));
    }

    /**
     * An account name left by an older version of the app has still to be taken over.
     */
    public boolean isUpdateNecessary() {
        return appPreferences.getLastUsedAccountName() != null;
    }

    /**
     * Takes the older version's account name over as the current user, so the login offers it.
     */
    public void updateLogin() {
        // An account already set as current user wins; the old name is copied only when there is
        // none.
        if (preferenceStorage.getCurrentUser() == null) {
            preferenceStorage.setCurrentUser(appPreferences.getLastUsedAccountName());
        }
        // Cleared in both cases, so isUpdateNecessary returns false afterwards and the takeover
        // runs only once.
        appPreferences.clearLastUsedAccountName();
    }

    /**
     * Logs the active user out. On the music screen the login is shown on top of it; any other
     * screen answers the logout by opening the music screen, which shows the login itself.
     */
    public void logout(Activity activity) {
        userService.logoutActiveUser();
        if (activity instanceof MusicActivity) {
            LoginActivity.start(activity, MusicAfterLoginService.class, getLoginApp(), null, null, true);
        }
    }
}
