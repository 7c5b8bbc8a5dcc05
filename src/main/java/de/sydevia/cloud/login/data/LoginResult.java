/*
 * Parcelable holder of login data, a success flag and a message. writeToParcel and the private
 * Parcel constructor must keep the same field order: data, then message, then the int flag.
 */
package de.sydevia.cloud.login.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResult implements Parcelable {
    /**
     * The creator's two helper methods only serve createFromParcel and newArray.
     */
    public static final Creator<LoginResult> CREATOR = new Creator() {
        public LoginResult newLoginResult(Parcel in) {
            return new LoginResult(in);
        }

        public LoginResult[] newLoginResultArray(int size) {
            return new LoginResult[size];
        }

        public LoginResult createFromParcel(Parcel parcel) {
            return newLoginResult(parcel);
        }

        public LoginResult[] newArray(int size) {
            return newLoginResultArray(size);
        }
    };
    private LoginData loginData;
    private boolean success;
    private String message;

    private LoginResult(Parcel in) {
        loginData = in.readParcelable(LoginResult.class.getClassLoader());
        message = in.readString();
        // The int is inverted on write, so 0 means success: a successful result writes 0 and reads
        // back true.
        success = in.readInt() == 0;
    }

    public LoginResult(LoginData loginData, boolean success, String message) {
        this.loginData = loginData;
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(loginData, 0);
        parcel.writeString(message);
        parcel.writeInt(!success ? 1 : 0);
    }
}
