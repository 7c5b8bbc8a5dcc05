/*
 * Immutable login result that can travel in intents and bundles: writeToParcel and CREATOR turn it
 * into five strings and back, in the same order. Besides the token, the session and the error, it
 * keeps the user name and password that were used.
 */
package de.sydevia.cloud.login.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of one login call: the user id token and session id on success, or the error message
 * (then the other fields are empty).
 */
public class LoginData implements Parcelable {

    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        public LoginData createFromParcel(Parcel in) {
            // Reads in the write order: token, session, user name, password, error; changing only
            // one side mixes up the fields.
            return new LoginData(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };

    private final String userIdToken;
    private final String sessionId;
    private final String userName;
    private final String password;
    private final String errorMessage;

    public LoginData(String userIdToken, String sessionId, String userName, String password, String errorMessage) {
        this.userIdToken = userIdToken;
        this.sessionId = sessionId;
        this.userName = userName;
        this.password = password;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the user id token; UserData.fromLoginData stores it as the user id.
     */
    public String getUserId() {
        return userIdToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 0, because the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userIdToken);
        dest.writeString(sessionId);
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(errorMessage);
    }
}
