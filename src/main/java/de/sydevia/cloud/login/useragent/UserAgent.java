/*
 * Builds the User-Agent string from a string resource template filled with the app's version name,
 * the Android release and the current locale.
 */
package de.sydevia.cloud.login.useragent;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import de.sydevia.cloud.R;

public class UserAgent {
    public static String getUserAgent(Context context) {
        Configuration config = context.getResources().getConfiguration();
        String appVersion = getAppVersion(context);
        String androidVersion = Build.VERSION.RELEASE;

        // The arguments fill the template's placeholders in order: app version, Android release,
        // locale.
        return context.getString(R.string.user_agent_base, appVersion, androidVersion, config.locale);
    }

    private static String getAppVersion(Context context) {
        String result = "";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the version stays empty
        }

        return result;
    }
}
