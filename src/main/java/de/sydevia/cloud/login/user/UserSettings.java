/*
 * Holds a user's three preference flags and lets them travel in a Parcel. The flags are written as
 * one boolean array in the order sendError, makeOfflineAvailable, wifiOnly. CREATOR reads them
 * back into an array of length three in the same order, so adding or reordering a flag means
 * changing both sides together.
 */
package de.sydevia.cloud.login.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserSettings implements Parcelable {
	private boolean sendError;
	private boolean makeOfflineAvailable;
	private boolean wifiOnly;

	public UserSettings(final boolean sendError, final boolean makeOfflineAvailable, final boolean wifiOnly) {
		this.sendError = sendError;
		this.makeOfflineAvailable = makeOfflineAvailable;
		this.wifiOnly = wifiOnly;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeBooleanArray(new boolean[] { sendError, makeOfflineAvailable, wifiOnly });
	}

	@Override
	public String toString() {
		return "UserSettings" +
				"{sendError=" + sendError +
				", makeOfflineAvailable=" + makeOfflineAvailable +
				", wifiOnly=" + wifiOnly +
				'}';
	}

	public static final Creator<UserSettings> CREATOR = new Creator<UserSettings>() {
		@Override
		public UserSettings createFromParcel(Parcel in) {
			// readBooleanArray expects the same length that was written, three here.
			boolean[] booleans = new boolean[3];
			in.readBooleanArray(booleans);
			return new UserSettings(booleans[0], booleans[1], booleans[2]);
		}

		@Override
		public UserSettings[] newArray(int size) {
			return new UserSettings[size];
		}
	};

	public boolean isSendError() {
		return sendError;
	}

	public void setSendError(boolean sendError) {
		this.sendError = sendError;
	}

	public boolean isMakeOfflineAvailable() {
		return makeOfflineAvailable;
	}

	public void setMakeOfflineAvailable(boolean makeOfflineAvailable) {
		this.makeOfflineAvailable = makeOfflineAvailable;
	}

	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public void setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}
}
