/*
 * Reads and writes app settings in Android SharedPreferences. The current user's name and id and a
 * storage-permission flag live in one file shared by all users. Each user also has a separate
 * file, chosen by the stored current user id. Context must be set before any method is called;
 * PreferenceStorage_ sets it to the application context.
 */
package de.sydevia.cloud.login.user;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStorage {

	private static final String SETTING_CURRENT_USER_NAME = "currentUser";
	private static final String SETTING_CURRENT_USER_ID = "currentUserId";
	private static final String SETTING_EXTERNAL_STORAGE_PERMISSION_GRANTED_ONCE
			= "externalSoragePermissionGrantedOnce";
	protected Context context;

	public String getCurrentUser() {
		// Returns the empty string until setCurrentUser has stored a value.
		return getCommonPreferences().getString(SETTING_CURRENT_USER_NAME, "");
	}

	public void setCurrentUser(String email) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a read right after this call already sees the new name.
		getCommonPreferences().edit().putString(SETTING_CURRENT_USER_NAME, email).apply();
	}

	public String getCurrentUserId() {
		return getCommonPreferences().getString(SETTING_CURRENT_USER_ID, "");
	}

	public void setCurrentUserId(String id) {
		getCommonPreferences().edit().putString(SETTING_CURRENT_USER_ID, id).apply();
	}

	/**
	 * @return true if the permission to access the shared external storage was granted at least once
	 */
	public boolean wasAccessStoragePermissionGrantedOnce() {
		return getCommonPreferences().getBoolean(SETTING_EXTERNAL_STORAGE_PERMISSION_GRANTED_ONCE, false);
	}

	public void setAccessStoragePermissionGrantedOnce() {
		// Only ever stores true; nothing here clears the flag.
		getCommonPreferences().edit().putBoolean(SETTING_EXTERNAL_STORAGE_PERMISSION_GRANTED_ONCE, true).apply();
	}

	/**
	 * @return preferences that are specific for the current user.
	 */
	public SharedPreferences getCurrentUserPreferences() {
		// The file name depends on the stored id, so calling setCurrentUserId changes which file
		// later calls return.
		return context.getSharedPreferences(getCurrentUserId() + ".prefs", Context.MODE_PRIVATE);
	}

	/**
	 * @return common preferences for all users.
	 */
	private SharedPreferences getCommonPreferences() {
		return context.getSharedPreferences("login.common.prefs", Context.MODE_PRIVATE);
	}
}
