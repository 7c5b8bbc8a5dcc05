/*
 * Plugs the app's account type into Android's AccountManager. addAccount does not create the
 * account itself; it returns an intent for LoginActivity, which the framework then starts. Of the
 * other operations, confirmCredentials answers null and all the rest throw
 * UnsupportedOperationException.
 */
package de.sydevia.cloud.login.user;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.sydevia.cloud.login.ui.LoginActivity;
import de.sydevia.cloud.network.SessionHandlingAccess;

/**
 * Authenticator for accounts of type "de.sydevia.Account": adding an account opens the login
 * screen; the other account operations are not offered.
 */
public class UserAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public UserAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        final Intent intent = new Intent(context, LoginActivity.class);
        // Passed under the framework's response key, the extra from which an account activity
        // takes the response it has to answer.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // Tells the login screen which login app to use, as SessionHandlingAccess reports it for
        // this context.
        intent.putExtra("loginApp", SessionHandlingAccess.getInstance(context).getLoginApp());
        final Bundle bundle = new Bundle();
        // Returning KEY_INTENT instead of an account result makes AccountManager start the login
        // screen.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Returns null instead of throwing like the other operations.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
