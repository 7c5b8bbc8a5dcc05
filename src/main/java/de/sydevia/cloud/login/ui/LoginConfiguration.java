package de.sydevia.cloud.login.ui;

/**
 * Immutable login screen settings read from the start intent. Both preset strings may be null.
 */
public class LoginConfiguration {

    /** The optional preset user name. */
    private final String presetUserName;

    /**
     * Optional preset password; null when none is given.
     */
    private final String presetPassword;

    /**
     * Whether sending errors starts switched on. The default configuration sets it to true.
     */
    private final boolean presetSendError;

    /** Specifies if an existing user needs to relogin. */
    private final boolean relogin;

    /**
     * Creates an immutable configuration for the login screen implementation.
     *
     * @param presetUserName an optional user name.
     * @param presetPassword an optional password.
     * @param presetSendError a flag to indicate to send error or no.
     * @param relogin a flag to indicate relogin of a user.
     */
    public LoginConfiguration(final String presetUserName, final String presetPassword,
                               final boolean presetSendError, final boolean relogin) {
        this.presetUserName = presetUserName;
        this.presetPassword = presetPassword;
        this.presetSendError = presetSendError;
        this.relogin = relogin;
    }

    public String getPresetUserName() {
        return presetUserName;
    }

    public String getPresetPassword() {
        return presetPassword;
    }

    public boolean isPresetSendError() {
        return presetSendError;
    }

    public boolean isRelogin() {
        // True only when started through startRelogin.
        return relogin;
    }
}
