/*
 * Builds the settings list from the preferences XML and links each entry to an action. The
 * Wi-Fi-only and crash-reporting switches start from values read from the active user. On click,
 * onPreferenceClick tracks an event and writes the new value back to that user. The change-log,
 * imprint and libraries entries open an HTML dialog, and logout tracks the event and hands off to
 * the session handler.
 */
package com.garlerio.access.apps.musicplayer.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.account.MusicSessionHandling;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.login.user.User;
import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.utilities.modaldialog.HTMLDialogFragmentCreator;
import de.sydevia.cloud.utilities.modaldialog.ModalDialogs;

public class SettingsFragment
    extends PreferenceFragment
    implements Preference.OnPreferenceClickListener {

    private static final String SETTING_VERSION = "pref_version";
    private static final String SETTING_CHANGE_LOG = "change_log";
    private static final String SETTING_LIBS = "libs";
    private static final String SETTING_ABOUT = "about";
    private static final String SETTING_LOGOUT = "logout";

    private static final String IMPRINT_FILE_NAME = "imprint_de.html";
    private static final String CHANGE_LOG_FILE_NAME = "change_log_de.html";
    private static final String LIBS_FILE_NAME = "libs_de.html";

    private TrackingService trackingService;

    private static final String CRASH_REPORTING_OPTION_KEY = "enable_acra";
    private static final String WIFI_ONLY_KEY = "streaming_only_wifi";

    private UserService userService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // trackingService and userService are set here and used by the click handlers, which can
        // only fire after creation.
        trackingService = TrackingService.getInstance(getActivity());
        addPreferencesFromResource(R.xml.preferences);
        userService = UserService.getInstance(getActivity());

        // The casts assume these keys are switch preferences in R.xml.preferences, and
        // findPreference needs addPreferencesFromResource to have run first.
        SwitchPreference wifi = (SwitchPreference) findPreference(WIFI_ONLY_KEY);
        // The value read from the active user sets only the first state; later changes are saved
        // by the click listener, not by a change listener.
        wifi.setChecked(userService.getValueFromActiveUser(user -> user.getUserSettings().isWifiOnly(), true));
        wifi.setOnPreferenceClickListener(this);

        SwitchPreference acra = (SwitchPreference) findPreference(CRASH_REPORTING_OPTION_KEY);
        acra.setChecked(userService.getValueFromActiveUser(user -> user.getUserSettings().isSendError(), false));
        acra.setOnPreferenceClickListener(this);

        findPreference(SETTING_VERSION).setSummary(getVersionName());

        findPreference(SETTING_CHANGE_LOG).setOnPreferenceClickListener(
                preference -> {
                    openChanges();
                    return true;
                });


        findPreference(SETTING_ABOUT).setOnPreferenceClickListener(
                preference -> {
                    openAbout();
                    return true;
                });

        findPreference(SETTING_LIBS).setOnPreferenceClickListener(
                preference -> {
                    openLibs();
                    return true;
                });

        Preference logoutPreference = findPreference(SETTING_LOGOUT);
        logoutPreference.setOnPreferenceClickListener(
                preference -> {
                    onLogout();
                    return true;
                });
        // With no logged-in user, the logout entry keeps its summary from the XML.
        User activeUser = userService.getLoggedInUser();
        if (activeUser != null) {
            logoutPreference.setSummary(getString(R.string.user_name, activeUser.getAccount().name));
        }
    }

    /**
     * The three dialog openers differ only in the title resource and HTML file name put into the
     * bundle under "title" and "file_name".
     */
    private void openLibs() {
        Bundle args = new Bundle();
        args.putInt("title", R.string.settings_libs);
        args.putString("file_name", LIBS_FILE_NAME);

        ModalDialogs.showDialog(getSupportFragmentManager(), HTMLDialogFragmentCreator.class, args);
    }

    private void openAbout() {
        Bundle args = new Bundle();
        args.putInt("title", R.string.settings_imprint_title);
        args.putString("file_name", IMPRINT_FILE_NAME);

        ModalDialogs.showDialog(getSupportFragmentManager(), HTMLDialogFragmentCreator.class, args);
    }

    private void openChanges() {
        Bundle args = new Bundle();
        args.putInt("title", R.string.settings_change_log);
        args.putString("file_name", CHANGE_LOG_FILE_NAME);

        ModalDialogs.showDialog(getSupportFragmentManager(), HTMLDialogFragmentCreator.class, args);
    }

    private FragmentManager getSupportFragmentManager() {
        // The host must be a FragmentActivity or this cast throws ClassCastException. The dialogs
        // use the support manager even though this fragment is a framework PreferenceFragment.
        return ((FragmentActivity) getActivity()).getSupportFragmentManager();
    }

    private String getVersionName() {
        // Joins a fixed literal, the build_number string resource and a second literal without
        // adding any separators.
        return "2.1.3 (39)" + getString(R.string.build_number) + "1.0";
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (WIFI_ONLY_KEY.equals(key)) {
            // A SwitchPreference toggles before its click listener runs, so isChecked already
            // gives the new value; it is copied into a final local for the lambda.
            boolean wifiOnly = ((SwitchPreference) preference).isChecked();
            trackingService.trackEvent(TrackingEvent.settingSyncWifiOnly, wifiOnly);
            userService.updateOnActiveUser(u -> u.getUserSettings().setWifiOnly(wifiOnly), null);
        }
        else if(CRASH_REPORTING_OPTION_KEY.equals(key)) {
            boolean sendError = ((SwitchPreference) preference).isChecked();
            trackingService.trackEvent(TrackingEvent.settingSendError, sendError);
            userService.updateOnActiveUser(u -> u.getUserSettings().setSendError(sendError), null);
        }
        // Returns true for every click, including keys that neither branch matches.
        return true;
    }

    void onLogout() {
        trackingService.trackEvent(TrackingEvent.logout);
        // The tracking event is sent before logout starts.
        MusicSessionHandling.getInstance(getActivity()).logout(getActivity());
    }

}
