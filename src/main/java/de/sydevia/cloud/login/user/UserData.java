/*
 * Parcelable holder of the account's user id, session id and password, built from a LoginData or
 * read from a parcel; the user name and error message of LoginData are not kept.
 */
package de.sydevia.cloud.login.user;

import android.os.Parcel;
import android.os.Parcelable;

import de.sydevia.cloud.login.data.LoginData;

/**
 * Login data of a user as stored on the account: user id, session id and password.
 */
public class UserData implements Parcelable {

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        public UserData createFromParcel(Parcel in) {
            // Reads userId, sessionId and password in the order writeToParcel writes them.
            return new UserData(in.readString(), in.readString(), in.readString());
        }

        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    private final String userId;
    /**
     * Neither final nor private, so code in this package can replace the session id on an existing
     * object.
     */
    String sessionId;
    private final String password;

    UserData(String userId, String sessionId, String password) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.password = password;
    }

    static UserData fromLoginData(LoginData loginData) {
        return new UserData(loginData.getUserId(), loginData.getSessionId(), loginData.getPassword());
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPassword() {
        return password;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(sessionId);
        dest.writeString(password);
    }

    @Override
    public String toString() {
        // Prints only the user id, which keeps the session id and password out of logs and debug
        // output.
        return "UserData{userId=" + userId + "}";
    }
}
