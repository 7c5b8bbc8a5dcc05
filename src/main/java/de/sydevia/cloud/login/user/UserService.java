/*
 * Decides when the login or relogin screen must be shown, logs users in and out, and stores each
 * user's id, session, password, settings and per-app login flags in the AccountManager. Users are
 * rebuilt from their account on every lookup, so edits to a returned User are kept only once
 * saveUser writes them back. loginUser and doLogout update the stored current user that
 * findLastActiveUser reads. Login and logout are reported through SessionHandlingAccess callbacks
 * and local broadcasts of RELOGIN_NECESARRY and LOGGED_OUT.
 */
package de.sydevia.cloud.login.user;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.common.collect.Lists;

import de.sydevia.cloud.login.data.LoginData;
import de.sydevia.cloud.login.service.AbstractAfterLoginService;
import de.sydevia.cloud.login.service.LoginService;
import de.sydevia.cloud.login.ui.LoginActivity;
import de.sydevia.cloud.network.SessionHandlingAccess;
import de.sydevia.cloud.update.UpdateService;
import de.sydevia.cloud.utilities.Consumer;
import de.sydevia.cloud.utilities.Mapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps users as AccountManager accounts of type "de.sydevia.Account" and tracks the last
 * active one through the stored current user name and id.
 */
public class UserService {
	private static final String TAG = UserService.class.getSimpleName();

	/**
	 * Local broadcast action sent by requestRelogin after the active user is flagged for relogin.
	 */
	public static final String RELOGIN_NECESARRY = "de.sydevia.cloud.login.user.RELOGIN_NECESARRY";
	/**
	 * Local broadcast action sent on every logout, including a failed silent login and a missing
	 * last user.
	 */
	public static final String LOGGED_OUT = "de.sydevia.cloud.login.user.LOGGED_OUT";

	/**
	 * This field and those below are assigned by UserService_ before init() is called.
	 */
	AccountManager accountManager;

	PreferenceStorage preferenceStorage;

	SessionHandlingAccess sessionHandlingAccess;

	Context context;

	LoginService loginService;

	/**
	 * Returns the shared instance built by UserService_ on the first call.
	 */
	public static UserService getInstance(Context context) {
		return UserService_.getInstance_(context);
	}

	/**
	 * Needs context to be set already; UserService_ calls it last in its setup.
	 */
	public void init() {
		loginService = new LoginService(context);
	}

	/**
	 * The checks run in order. No stored last user opens the full login, and a relogin flag opens
	 * the relogin screen. A user whom the login app does not count as logged in opens the full
	 * login again. While UpdateService reports a forced update, nothing is started.
	 * afterLoginNotRequired is passed on only in the relogin case.
	 */
	public void startLoginIfNeeded(Activity activity, Class<? extends AbstractAfterLoginService> afterLoginService, Intent afterLoginNotRequired, String title, String message) {
		Log.i(TAG, "startLoginIfNeeded");

		LoginApp loginApp = sessionHandlingAccess.getLoginApp();
		User lastActiveUser = findLastActiveUser();
		if (!UpdateService.isUpdateForced()) {
			if (lastActiveUser == null) {
				Log.i(TAG, "startLoginIfNeeded startLogin");
				LoginActivity.start(activity, afterLoginService, loginApp, title, message, true);
				return;
			}
			if (isReloginRequired(lastActiveUser)) {
				Log.i(TAG, "startLoginIfNeeded startRelogin");
				startRelogin(activity, afterLoginNotRequired);
				return;
			}
			if (isNotLoggeIn(loginApp, lastActiveUser)) {
				Log.i(TAG, "startLoginIfNeeded startLogin with existing last user");
				LoginActivity.start(activity, afterLoginService, loginApp, title, message, true);
				return;
			}
		}
		Log.i(TAG, "startLoginIfNeeded no login needed");
	}

	public void startRelogin(Activity activity, Intent afterLoginNotRequired) {
		Log.i(TAG, "startRelogin");
		LoginApp loginApp = sessionHandlingAccess.getLoginApp();
		LoginActivity.startRelogin(activity, loginApp, afterLoginNotRequired);
	}

	public boolean isUserLoggedIn() {
		boolean userLoggedIn = isUserLoggedIn(findLastActiveUser());
		Log.d(TAG, "isUserLoggedIn: " + userLoggedIn);
		return userLoggedIn;
	}

	/**
	 * Returns the last active user only when isUserLoggedIn accepts them. A stored user who needs
	 * relogin gives null here but is still returned by findLastActiveUser.
	 */
	public User getLoggedInUser() {
		User user = findLastActiveUser();
		user = isUserLoggedIn(user) ? user : null;

		Log.d(TAG, "getLoggedInUser: " + ((user != null) ? user.getUserData().getUserId() : "null"));
		return user;
	}

	/**
	 * Builds a User but does not save it. A match by id or name keeps its stored settings and
	 * login state and only gets new user data. Otherwise a new account object is made with default
	 * settings (send errors on, offline off, Wi-Fi only on) and all login flags false.
	 */
	public User createFromLoginData(LoginData loginData) {
		User user = findByUserIdOrUserName(loginData.getUserName(), loginData.getUserId());

		UserData userData = UserData.fromLoginData(loginData);
		if (user == null) {
			Log.i(TAG, "createFromLoginData new user " + loginData.getUserId());
			Account account = new Account(loginData.getUserName(), "de.sydevia.Account");
			user = new User(account, userData, new UserSettings(true, false, true), new LoginState(false, false, false, false));
		} else {
			Log.i(TAG, "createFromLoginData update user " + loginData.getUserId());
			user.setUserData(userData);
		}

		return user;
	}

	public String getPassword(Account loginAccount) {
		Log.d(TAG, "getPassword loginAccount " + loginAccount.name);
		return accountManager.getPassword(loginAccount);
	}

	/**
	 * addAccountExplicitly returns false when the account cannot be added, for example when one
	 * with that name and type already exists; that case becomes an IllegalStateException.
	 */
	void addToAccountManager(final Account account, final String password, final Bundle userData) {
		boolean accountCreated = accountManager.addAccountExplicitly(account, password, userData);
		Log.i(TAG, "addToAccountManager " + account.name + " success " + accountCreated);
		if (!accountCreated) {
			throw new IllegalStateException("could not addAccountExplicitly ...");
		}
	}

	/**
	 * Each call returns a new User read from the matching account, or null when no account
	 * matches.
	 */
	User findByUserIdOrUserName(String userName, String userId) {
		Log.d(TAG, "findByUserIdOrUserName username " + userName + " userid " + userId);
		final Account account = getAccount(userName, userId);
		if (account != null) {
			Log.d(TAG, "findByUserIdOrUserName found " + account.name);
			return createFromAccount(account);
		}
		else {
			Log.d(TAG, "findByUserIdOrUserName found null");
			return null;
		}
	}

	public User findLastActiveUser() {
		Log.d(TAG, "findLastActiveUser");
		return findByUserIdOrUserName(preferenceStorage.getCurrentUser(), preferenceStorage.getCurrentUserId());
	}

	/**
	 * Overwrites the stored session id of the last active user with a fixed value so the real
	 * session is no longer kept; the password and login state stay.
	 */
	public void removeSession() {
		User user = findLastActiveUser();
		if (user != null) {
			user.getUserData().sessionId = "wrong";
			saveUser(user, () -> {});
			Log.e(TAG, "removeSession done");
		}
	}

	public void logoutActiveUser() {
		Log.i(TAG, "logoutActiveUser");

		// Can be null here, for instance when relogin is required; doLogout then still calls
		// onLogout and broadcasts, but changes no account.
		User loggedInUser = getLoggedInUser();
		LoginApp loginApp = sessionHandlingAccess.getLoginApp();
		// Runs before doLogout, while the user can still count as logged in; setSyncAdapterActive
		// does nothing without a logged-in user.
		setSyncAdapterActive(false);
		Log.i(TAG, "Logout user " + loggedInUser + " from " + loginApp);
		if (loggedInUser != null) {
			Log.i(TAG, "Current login state = " + loggedInUser.getLoginState());
		}
		doLogout(loginApp, loggedInUser);
	}

	/**
	 * Returns true only when the silent login succeeded. When the login call gives null, nothing
	 * changes and no broadcast is sent.
	 */
	public boolean loginLastActiveUser() {
		Log.i(TAG, "loginLastActiveUser");

		LoginApp loginApp = sessionHandlingAccess.getLoginApp();
		final User user = findLastActiveUser();
		if (user == null) {
			Log.i(TAG, "relogin failed - no user found");
			sessionHandlingAccess.onLogout();
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LOGGED_OUT));
		}
		else {
			// Logs in with the account name and the password kept in AccountManager.
			final LoginData loginData = loginService.login(user.getAccount().name, getPassword(user.getAccount()));
			if (loginData != null) {
				String errorMsg = loginData.getErrorMessage();
				// A non-blank error message means the login failed, so the user is logged out.
				if (!StringUtils.isBlank(errorMsg)) {
					doLogout(loginApp, user);
					Log.i(TAG, "relogin failed - " + errorMsg);
				}
				else {
					// Same steps as loginUser, but the current user preferences stay as they are
					// and app data is not reset.
					user.setUserData(UserData.fromLoginData(loginData));
					loginApp.login(user);
					user.getLoginState().setReloginRequired(false);
					saveUser(user, null);
					sessionHandlingAccess.onLogin();
					Log.i(TAG, "relogin success");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stores the user as current, logs them into loginApp, clears their relogin flag and saves
	 * them; actionAfterSave runs once the account is written.
	 */
	public void loginUser(User user, LoginApp loginApp, Runnable actionAfterSave) {
		Log.i(TAG, "loginUser " + user.getAccount().name);
		String lastUserName = preferenceStorage.getCurrentUser();
		String lastUserId = preferenceStorage.getCurrentUserId();
		String nextUserName = user.getAccount().name;
		String nextUserId = user.getUserData().getUserId();
		// App data is kept only when the same user logs in again
		boolean resetAppData = StringUtils.isBlank(lastUserId) ? !(StringUtils.isNotBlank(lastUserName) && lastUserName.equals(nextUserName)) : !lastUserId.equals(nextUserId);
		Log.i(TAG, "Reset App Data " + resetAppData
				+ " last user: " + lastUserName + " " + lastUserId
				+ " next user: " + nextUserName + " " + nextUserId);
		// Runs before the new current user is stored and logged in.
		if (resetAppData)
			sessionHandlingAccess.resetAppData();

		// Stored before the login so that later findLastActiveUser calls look for this user.
		preferenceStorage.setCurrentUser(nextUserName);
		preferenceStorage.setCurrentUserId(nextUserId);

		loginApp.login(user);
		user.getLoginState().setReloginRequired(false);
		saveUser(user, actionAfterSave);
		sessionHandlingAccess.onLogin();
		Log.i(TAG, "Logged user " + user + " into " + loginApp + ". LoginState = " + user.getLoginState());
	}

	/**
	 * The mapper sees the last active user even when they are not logged in; defaultValue is
	 * returned only when no user is stored.
	 */
	public <T> T getValueFromActiveUser(Mapper<User, T> mapper, T defaultValue) {
		User user = findLastActiveUser();
		return user != null ? mapper.apply(user) : defaultValue;
	}

	/**
	 * Does nothing, and skips actionAfterSave, when there is no last active user.
	 */
	public void updateOnActiveUser(Consumer<User> action, Runnable actionAfterSave) {
		User user = findLastActiveUser();
		if (user != null) {
			action.consume(user);
			saveUser(user, actionAfterSave);
		}
	}

	public List<Account> getAllAvailableAccounts() {
		// Copies the returned array into a new modifiable list.
		return Lists.newArrayList(accountManager.getAccountsByType("de.sydevia.Account"));
	}

	/**
	 * Updates the account matched by id or name, or adds a new one, then runs actionAfterDone when
	 * it is not null. An exception while adding skips the callback. UserService_ runs this method
	 * on a background task.
	 */
	void saveUser(User user, Runnable actionAfterDone) {
		Log.d(TAG, "saveUser " + user.getUserData().getUserId() + " " + user.getLoginState());
		Account account = getAccount(user.getAccount().name, user.getUserData().getUserId());
		if (account != null) {
			Log.i(TAG, "saveUser update " + user.getAccount().name);
			// The existing account keeps its name even when the match was by id under another
			// name.
			updateExistingAccount(user, account);
		}
		else {
			Log.i(TAG, "saveUser add new " + user.getAccount().name);
			addNewAccount(user);
		}
		if (actionAfterDone != null) {
			actionAfterDone.run();
		}
	}

	/**
	 * With UserService_, the flag is saved on a background task, so the broadcast can go out
	 * before the flag is stored.
	 */
	public void requestRelogin() {
		Log.i(TAG, "requestRelogin");
		updateOnActiveUser(user -> {
			user.getLoginState().setReloginRequired(true);
		}, null);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(RELOGIN_NECESARRY));
	}

	/**
	 * Does nothing when no user is logged in or WRITE_SYNC_SETTINGS is not granted.
	 */
	public void setSyncAdapterActive(boolean enabled) {
		User loggedInUser = getLoggedInUser();
		if (loggedInUser != null && isPermissionWriteSyncSettingsGranted())
			ContentResolver.setSyncAutomatically(loggedInUser.getAccount(), sessionHandlingAccess.getSyncAdapterAuthority(), enabled);
	}

	private boolean isPermissionWriteSyncSettingsGranted() {
		boolean permissionGranted = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_SYNC_SETTINGS") == PackageManager.PERMISSION_GRANTED;
		Log.i(TAG, "PermissionWriteSyncSettingsGranted == " + permissionGranted);
		return permissionGranted;
	}

	/**
	 * A user counts as logged in only when present, accepted by the login app and not flagged for
	 * relogin.
	 */
	private boolean isUserLoggedIn(User user) {
		LoginApp loginApp = sessionHandlingAccess.getLoginApp();
		return user != null && !isNotLoggeIn(loginApp, user) && !isReloginRequired(user);
	}

	private boolean isReloginRequired(User user) {
		return user.getLoginState().isReloginRequired();
	}

	private boolean isNotLoggeIn(LoginApp loginApp, User user) {
		return !loginApp.isLoggedIn(user);
	}

	/**
	 * With a null user, only the logout callback and the LOGGED_OUT broadcast happen.
	 */
	private void doLogout(LoginApp loginApp, final User user) {
		if (user != null)
			Log.i(TAG, "doLogout " + user.getAccount().name);
		sessionHandlingAccess.onLogout();
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LOGGED_OUT));
		if (user != null) {
			loginApp.logout(user);
			Log.i(TAG, "Remaining login state = " + user.getLoginState());
			// Stores the user as current again after saving, so findLastActiveUser still finds
			// them after logout.
			saveUser(user, () -> {
				Log.i(TAG, "Remember last user = " + user.getAccount().name + " " + user.getUserData().getUserId());
				preferenceStorage.setCurrentUser(user.getAccount().name);
				preferenceStorage.setCurrentUserId(user.getUserData().getUserId());
			});
		}
	}

	/**
	 * Rewrites only the data keys and the password; the account name stays.
	 */
	private void updateExistingAccount(User user, Account account) {
		setUserDataOnAccountManager(user, account);
		accountManager.setPassword(account, user.getUserData().getPassword());
	}

	private void addNewAccount(User user) {
		Bundle userData = new Bundle();
		putToAccountManagerBundle(user, userData);
		addToAccountManager(user.getAccount(), user.getUserData().getPassword(), userData);
	}

	/**
	 * Writes the same nine keys as putToAccountManagerBundle; both must match the keys
	 * createFromAccount reads. makeOfflineAvailable is stored under
	 * "makeOfflineAvailableWhenOpen".
	 */
	private void setUserDataOnAccountManager(User user, Account account) {
		accountManager.setUserData(account, "userId", user.getUserData().getUserId());
		accountManager.setUserData(account, "sessionId", user.getUserData().getSessionId());
		accountManager.setUserData(account, "sendError", Boolean.toString(user.getUserSettings().isSendError()));
		accountManager.setUserData(account, "makeOfflineAvailableWhenOpen", Boolean.toString(user.getUserSettings().isMakeOfflineAvailable()));
		accountManager.setUserData(account, "wifiOnly", Boolean.toString(user.getUserSettings().isWifiOnly()));
		accountManager.setUserData(account, "reloginRequired", Boolean.toString(isReloginRequired(user)));
		accountManager.setUserData(account, "musicLoggedIn", Boolean.toString(user.getLoginState().isMusic()));
		accountManager.setUserData(account, "documentsLoggedIn", Boolean.toString(user.getLoginState().isDocuments()));
		accountManager.setUserData(account, "photoLoggedIn", Boolean.toString(user.getLoginState().isPhoto()));
	}

	/**
	 * Fills the initial data of a new account with the same keys as setUserDataOnAccountManager.
	 */
	private void putToAccountManagerBundle(User user, Bundle userData) {
		userData.putString("userId", user.getUserData().getUserId());
		userData.putString("sessionId", user.getUserData().getSessionId());
		userData.putString("sendError", Boolean.toString(user.getUserSettings().isSendError()));
		userData.putString("makeOfflineAvailableWhenOpen", Boolean.toString(user.getUserSettings().isMakeOfflineAvailable()));
		userData.putString("wifiOnly", Boolean.toString(user.getUserSettings().isWifiOnly()));
		userData.putString("reloginRequired", Boolean.toString(isReloginRequired(user)));
		userData.putString("musicLoggedIn", Boolean.toString(user.getLoginState().isMusic()));
		userData.putString("documentsLoggedIn", Boolean.toString(user.getLoginState().isDocuments()));
		userData.putString("photoLoggedIn", Boolean.toString(user.getLoginState().isPhoto()));
	}

	/**
	 * Returns the first matching account, or null. When matching by id, each candidate costs one
	 * getUserData lookup. For example, userId "" with accountName "u1" matches the account named
	 * "u1".
	 */
	private Account getAccount(String accountName, String userId) {
		Account account = null;
		// Match by user id when one is known, otherwise by account name
		for (Account candidate : getAllAvailableAccounts()) {
			if (StringUtils.isBlank(userId) ? candidate.name.equals(accountName) : userId.equals(accountManager.getUserData(candidate, "userId"))) {
				account = candidate;
				break;
			}
		}

		return account;
	}

	/**
	 * Boolean.valueOf gives false for a missing key, so an account without stored flags reads back
	 * with every setting and login flag off.
	 */
	private User createFromAccount(final Account account) {
		String password = accountManager.getPassword(account);
		UserData userData = new UserData(accountManager.getUserData(account, "userId"),
				accountManager.getUserData(account, "sessionId"), password);
		UserSettings userSettings = new UserSettings(Boolean.valueOf(accountManager.getUserData(account, "sendError")),
				Boolean.valueOf(accountManager.getUserData(account, "makeOfflineAvailableWhenOpen")),
				Boolean.valueOf(accountManager.getUserData(account, "wifiOnly")));
		LoginState loginState = new LoginState(Boolean.valueOf(accountManager.getUserData(account, "musicLoggedIn")),
				Boolean.valueOf(accountManager.getUserData(account, "documentsLoggedIn")),
				Boolean.valueOf(accountManager.getUserData(account, "photoLoggedIn")),
				Boolean.valueOf(accountManager.getUserData(account, "reloginRequired")));

		return new User(account, userData, userSettings, loginState);
	}
}
