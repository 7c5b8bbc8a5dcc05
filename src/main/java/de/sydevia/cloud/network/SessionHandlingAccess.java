/*
 * Facade through which the network layer reaches session data. User-bound calls, such as session
 * id, user id, login state, login and re-login, go to UserService. App-specific calls go to the
 * registered SessionHandling. Those app-specific calls need register to have run first and throw
 * IllegalStateException otherwise; the user-bound ones work without it. getInstance hands out the
 * generated singleton.
 */
package de.sydevia.cloud.network;

import android.content.Context;

import de.sydevia.cloud.login.user.LoginApp;
import de.sydevia.cloud.login.user.UserService;

public class SessionHandlingAccess {
    /**
     * Package-private so the generated subclass can inject it.
     */
    UserService userService;
    Context context;
    private SessionHandling sessionHandling;

    public static SessionHandlingAccess getInstance(Context context) {
        return SessionHandlingAccess_.getInstance_(context);
    }

    public boolean login() {
        return this.userService.loginLastActiveUser();
    }

    public String getSessionId() {
        // Passes an empty string as the fallback value for the active user's session id.
        return this.userService.getValueFromActiveUser(user -> user.getUserData().getSessionId(), "");
    }

    public String getUserAgent() {
        this.validateStatus();
        return this.sessionHandling.getUserAgent();
    }

    public String getUserId() {
        return this.userService.getValueFromActiveUser(user -> user.getUserData().getUserId(), "");
    }

    public boolean isUserDataPresent() {
        return this.userService.isUserLoggedIn();
    }

    public boolean isMetadataActionAllowed() {
        this.validateStatus();
        return this.sessionHandling.isMetadataActionAllowed();
    }

    public String getAPIKey() {
        this.validateStatus();
        return this.sessionHandling.getAPIKey();
    }

    public String getAppId() {
        this.validateStatus();
        return this.sessionHandling.getAppId();
    }

    /**
     * Replaces any earlier registration. Registering null brings back the IllegalStateException
     * path.
     */
    public void register(SessionHandling authenticatedApp) {
        this.sessionHandling = authenticatedApp;
    }

    public void requestRelogin() {
        this.userService.requestRelogin();
    }

    public void resetAppData() {
        this.validateStatus();
        this.sessionHandling.resetAppData();
    }

    public LoginApp getLoginApp() {
        this.validateStatus();
        return this.sessionHandling.getLoginApp();
    }

    public void onLogout() {
        this.validateStatus();
        this.sessionHandling.onLogout();
    }

    public void onLogin() {
        this.validateStatus();
        this.sessionHandling.onLogin();
    }

    public String getSyncAdapterAuthority() {
        this.validateStatus();
        return this.sessionHandling.getSyncAdapterAuthority();
    }

    /**
     * Precondition for every app-specific call; the exception carries no message.
     */
    private void validateStatus() {
        if(this.sessionHandling == null) {
            throw new IllegalStateException();
        }
    }
}
