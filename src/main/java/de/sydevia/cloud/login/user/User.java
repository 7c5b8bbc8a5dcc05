/*
 * Bundles an Android account with that user's data, settings and login state so the whole set can
 * travel through a Parcel. Account, settings and login state are fixed at construction, while user
 * data can be replaced from within the package. The string constants are public keys and the
 * account type that go with this class.
 */
package de.sydevia.cloud.login.user;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
	public static final String ACCOUNT_TYPE = "de.sydevia.Account";
	public static final String MUSIC_LOGGED_IN = "musicLoggedIn";
	public static final String DOCUMENTS_LOGGED_IN = "documentsLoggedIn";
	public static final String PHOTO_LOGGED_IN = "photoLoggedIn";
	public static final String SEND_ERROR = "sendError";
	public static final String WIFI_ONLY = "wifiOnly";
	public static final String MAKE_OFFLINE_AVAILABLE_WHEN_OPEN = "makeOfflineAvailableWhenOpen";
	public static final String RELOGIN_REQUIRED = "reloginRequired";
	public static final String USER_ID = "userId";
	public static final String SESSION_ID = "sessionId";

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		public User createFromParcel(Parcel in) {
			// Uses User's own class loader so the nested Parcelable types can be found when the
			// parcel is read.
			ClassLoader classLoader = User.class.getClassLoader();
			// Arguments are evaluated left to right, so the four reads match the constructor
			// order: account, user data, settings, login state.
			return new User(in.readParcelable(classLoader), in.readParcelable(classLoader),
					in.readParcelable(classLoader), in.readParcelable(classLoader));
		}

		public User[] newArray(int size) {
			return new User[size];
		}
	};

	private final Account account;
	private final UserSettings userSettings;
	private final LoginState loginState;
	private UserData userData;

	/**
	 * Package-private, so code outside this package can get a User only from a Parcel or from code
	 * in this package.
	 */
	User(Account account, UserData userData, UserSettings userSettings,
			LoginState loginState) {
		this.account = account;
		this.userData = userData;
		this.userSettings = userSettings;
		this.loginState = loginState;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The write order must stay the same as the read order in CREATOR.
		dest.writeParcelable(account, 0);
		dest.writeParcelable(userData, 0);
		dest.writeParcelable(userSettings, 0);
		dest.writeParcelable(loginState, 0);
	}

	public Account getAccount() {
		return account;
	}

	@Override
	public String toString() {
		return "User{" +
				"account=" + account +
				", userSettings=" + userSettings +
				", loginState=" + loginState +
				", userData=" + userData +
				'}';
	}

	public UserData getUserData() {
		return userData;
	}

	/**
	 * The only mutable part of a User.
	 */
	void setUserData(UserData userData) {
		this.userData = userData;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public LoginState getLoginState() {
		return loginState;
	}
}
