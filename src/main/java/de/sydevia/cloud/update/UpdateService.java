/*
 * Checks an app version against an update configuration without blocking the caller. check moves
 * work to the background pool, gets the single shared configuration loader, and once the loader
 * supplies a config, hands it to checkInternal with a new presenter. checkInternal tests the
 * version against the minimum, then the blacklist, then the current version. Those cases either
 * force an update, inform about one, or report that all is fine. A static volatile flag records
 * whether an update is forced; this class's check clears it, and setForceUpdate sets it directly.
 */
package de.sydevia.cloud.update;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import de.sydevia.cloud.utilities.ConsumerUtil;

import java.math.BigInteger;
import java.util.Collection;

public class UpdateService {

    private static final String TAG = UpdateService.class.getSimpleName();
    private static final UpdateService INSTANCE = new UpdateService();
    /**
     * Created at most once, under the INSTANCE lock, and then shared by every check.
     */
    private static UpdateConfigurationLoader updateConfigurationLoader;
    /**
     * Volatile, because checkInternal writes it on a pool thread while isUpdateForced may read it
     * on another thread.
     */
    private static volatile boolean forceUpdate;

    public static void check(FragmentActivity activity, String updateConfigName, String version) {
        Log.i(TAG, "check version " + version + " with update config " + updateConfigName + " thread: " + Thread.currentThread().getId());

        ConsumerUtil.consumeInBackgroundThread(configName -> {
            Log.i(TAG, "check version " + version + " with update config " + updateConfigName + " in background thread: " + Thread.currentThread().getId());
            // The shared loader receives the application context, which outlives the activity. The
            // presenter still wraps the activity itself.
            getOrCreateUpdateConfigurationLoader(activity.getApplicationContext()).performOnUpdateConfiguration(configName, config -> INSTANCE.checkInternal(new UpdatePresenter(activity), config, version));
        }, updateConfigName);

    }

    public static boolean isUpdateForced() {
        return forceUpdate;
    }

    public static void setForceUpdate(boolean forceUpdate) {
        UpdateService.forceUpdate = forceUpdate;
    }

    private static UpdateConfigurationLoader getOrCreateUpdateConfigurationLoader(Context context) {
        // Locking guards against two pool threads each building a loader when checks overlap.
        synchronized (INSTANCE) {
            if (updateConfigurationLoader == null)
                updateConfigurationLoader = new UpdateConfigurationLoader(context);
            Log.i(TAG, "getOrCreateUpdateConfigurationLoader thread: " + Thread.currentThread().getId());
            return updateConfigurationLoader;
        }
    }

    void checkInternal(UpdatePresenter updatePresenter, UpdateConfig updateConfig, String version) {
        Log.i(TAG, "check version " + version + " with update config " + updateConfig + " thread: " + Thread.currentThread().getId());
        // Order matters: below-minimum and blacklisted versions are forced before the softer
        // below-current case is tried. A version both blacklisted and below current is therefore
        // forced, not just informed.
        if (isBelowMinimum(version, updateConfig)) {
            updatePresenter.forceUpdate(updateConfig);
        }
        else if (isOnBlackList(version, updateConfig)) {
            updatePresenter.forceUpdate(updateConfig);
        } else if (isBelowCurrent(version, updateConfig)) {
            updatePresenter.informAboutUpdate(updateConfig);
            // Only the non-forced branches clear the flag; the forced branches leave it as it was.
            forceUpdate = false;
        }
        else {
            forceUpdate = false;
            Log.i(TAG, "check version " + version + ", everything is ok thread: " + Thread.currentThread().getId());
        }
    }

    private boolean isOnBlackList(String version, UpdateConfig updateConfig) {
        Collection<String> blackList = updateConfig.getBlackList();
        // Exact string match, so "1.0" does not match a blacklist entry "1.0.0".
        return blackList != null && !blackList.isEmpty() && blackList.contains(version);
    }

    private boolean isBelowCurrent(String version, UpdateConfig updateConfig) {
        return isBelow(version, updateConfig.getCurrentVersion());
    }

    private boolean isBelowMinimum(String version, UpdateConfig updateConfig) {
        return isBelow(version, updateConfig.getMinimumVersion());
    }

    /**
     * Dot-separated parts compare numerically when both are digits: "1.10" sorts above "1.9". A null
     * target never counts as newer.
     */
    private boolean isBelow(String comparisonVersion, String targetVersion) {
        // Equal versions give zero here, so a version equal to the target is not below it.
        return targetVersion != null && compareVersions(targetVersion, comparisonVersion) > 0;
    }

    /**
     * Returns a positive value when a is newer. Digit-only parts go through BigInteger, so long
     * parts cannot overflow. Other parts compare lexically, so "1.0b" beats "1.0a". When one
     * version is a prefix of the other, the longer one wins: "1.2.0" against "1.2" returns 1.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].matches("\\d+") && y[i].matches("\\d+")
                    ? new BigInteger(x[i]).compareTo(new BigInteger(y[i]))
                    : x[i].compareTo(y[i]);
            if (c != 0) return c;
        }
        return x.length - y.length;
    }
}
