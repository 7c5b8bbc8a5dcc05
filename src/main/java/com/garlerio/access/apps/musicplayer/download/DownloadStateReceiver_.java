/*
 * Handles DownloadManager broadcasts by first filling its inherited collaborators from the
 * incoming context, then delegating the intent to the inherited receiver logic.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.garlerio.access.apps.musicplayer.db.TitleService_;

public final class DownloadStateReceiver_ extends DownloadCompleteReceiver {

    private void initServices(Context context) {
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.titleService = TitleService_.getInstance_(context);
        this.notifier = AppDownloadNotifier.getInstance(context);
        this.downloadService = DownloadService_.getInstance_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dependencies are set on every broadcast, before the inherited handling runs.
        initServices(context);
        super.onReceive(context, intent);
    }
}
