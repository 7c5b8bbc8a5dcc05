/*
 * Holds which of three apps a user is logged in to, plus a flag saying a fresh login is needed. It
 * can be sent through an Android Parcel as one array of four booleans.
 */
package de.sydevia.cloud.login.user;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginState implements Parcelable {

	public static final Parcelable.Creator<LoginState> CREATOR = new Parcelable.Creator<LoginState>() {
		public LoginState createFromParcel(Parcel in) {
			// Reads back the four values in the order writeToParcel writes them: music, documents,
			// photo, reloginRequired. Changing the order or count on one side without the other
			// would mix up the flags.
			boolean[] booleans = new boolean[4];
			in.readBooleanArray(booleans);
			return new LoginState(booleans[0], booleans[1], booleans[2], booleans[3]);
		}

		public LoginState[] newArray(int size) {
			return new LoginState[size];
		}
	};

	private boolean music;
	private boolean documents;
	private boolean photo;
	private boolean reloginRequired;

	public LoginState(boolean music, boolean documents, boolean photo, boolean reloginRequired) {
		this.music = music;
		this.documents = documents;
		this.photo = photo;
		this.reloginRequired = reloginRequired;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBooleanArray(new boolean[]{music, documents, photo, reloginRequired});
	}

	public boolean isMusic() {
		return music;
	}

	public void setMusic(boolean music) {
		this.music = music;
	}

	public boolean isDocuments() {
		return documents;
	}

	public void setDocuments(boolean documents) {
		this.documents = documents;
	}

	public boolean isPhoto() {
		return photo;
	}

	public void setPhoto(boolean photo) {
		this.photo = photo;
	}

	/**
	 * True if at least one app flag is set. For example documents alone gives true, while
	 * reloginRequired has no effect on the result.
	 */
	public boolean hasActiveLogin() {
		return music || documents || photo;
	}

	public boolean isReloginRequired() {
		return reloginRequired;
	}

	public void setReloginRequired(boolean reloginRequired) {
		this.reloginRequired = reloginRequired;
	}

	@Override
	public String toString() {
		return "LoginState{" +
				"music=" + music +
				", documents=" + documents +
				", photo=" + photo +
				", reloginRequired=" + reloginRequired +
				'}';
	}
}
