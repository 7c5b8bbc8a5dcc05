/*
 * Subclass of RetryActionReceiver that fills its downloadService, notifier and permissionUtil
 * fields from the shared instances at the start of every broadcast, then lets the parent handle
 * it.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.content.Context;
import android.content.Intent;

import de.sydevia.cloud.login.util.PermissionUtil_;

/**
 * Broadcast receiver that gets its services injected on every broadcast before the inherited
 * handling of the notification actions runs.
 */
public final class RetryActionReceiver_ extends RetryActionReceiver {

    /**
     * Reassigned on every call, so the fields never keep values from an earlier broadcast's
     * context.
     */
    private void initServices(Context context) {
        this.downloadService = DownloadService_.getInstance_(context);
        this.notifier = AppDownloadNotifier.getInstance(context);
        this.permissionUtil = PermissionUtil_.getInstance_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must come before super.onReceive, which reads these fields.
        initServices(context);
        super.onReceive(context, intent);
    }
}
