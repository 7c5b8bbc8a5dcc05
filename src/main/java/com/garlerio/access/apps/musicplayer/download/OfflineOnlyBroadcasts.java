/*
 * Sends and reads the broadcast announcing that the offline-only setting changed, carrying the new
 * value as a boolean extra. isOfflineOnly reads false when the extra is missing.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.content.Context;
import android.content.Intent;

public class OfflineOnlyBroadcasts {

    public static final String ACTION_OFFLINE_ONLY_CHANGED = "com.garlerio.access.apps.musicplayer.OFFLINE_ONLY_CHANGED";

    private static final String EXTRA_OFFLINE_ONLY = "offlineOnly";

    public static void sendOfflineOnlyChanged(Context context, boolean offlineOnly) {
        Intent intent = new Intent(ACTION_OFFLINE_ONLY_CHANGED);
        intent.putExtra(EXTRA_OFFLINE_ONLY, offlineOnly);
        context.sendBroadcast(intent);
    }

    public static boolean isOfflineOnly(Intent intent) {
        return intent.getBooleanExtra(EXTRA_OFFLINE_ONLY, false);
    }

}
