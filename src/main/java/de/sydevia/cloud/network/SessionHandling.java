/*
 * Contract an app registers with SessionHandlingAccess. It supplies credentials and identifiers,
 * decides whether network actions are allowed, and reacts to login, logout and data reset.
 */
package de.sydevia.cloud.network;

import de.sydevia.cloud.login.user.LoginApp;

public interface SessionHandling {
    String getAPIKey();

    String getAppId();

    LoginApp getLoginApp();

    String getSyncAdapterAuthority();

    String getUserAgent();

    boolean isMetadataActionAllowed();

    void onLogin();

    void onLogout();

    void resetAppData();
}
