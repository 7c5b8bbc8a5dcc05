/*
 * Receives download broadcasts and remembers the latest outcome for each title id: enqueued (with
 * its download id), successful, failed or removed. Each handled broadcast puts the title into one
 * of the four collections and takes it out of the other three, so the most recent event wins. Row
 * views pass their stored offline flag and download id through resolveOfflineState and
 * resolveDownloadId to correct them with this record. register creates the receiver and registers
 * it for all four actions, and clearAll forgets everything.
 */
package com.garlerio.access.apps.musicplayer.title;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garlerio.access.apps.musicplayer.download.DownloadService;

import java.util.HashMap;
import java.util.HashSet;

public class TitleDownloadBroadcastAggregator extends BroadcastReceiver {

    /**
     * Maps title id to download id for titles whose last broadcast was an enqueue.
     */
    private final HashMap<Integer, Long> downloadIds = new HashMap<Integer, Long>();
    private final HashSet<Integer> successIds = new HashSet<Integer>();
    private final HashSet<Integer> failedIds = new HashSet<Integer>();
    private final HashSet<Integer> removedIds = new HashSet<Integer>();

    public static TitleDownloadBroadcastAggregator register(Context context) {
        TitleDownloadBroadcastAggregator receiver = new TitleDownloadBroadcastAggregator();
        // The filter covers exactly the four actions that onReceive tells apart.
        IntentFilter filter = new IntentFilter("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED");
        filter.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL");
        filter.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_FAILED");
        filter.addAction("com.garlerio.access.apps.musicplayer.BROADCAST_DOWNLOAD_ENQUEUED");
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The title id from the intent is the key in all four collections.
        Integer audioId = DownloadService.getTitleId(intent);
        if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.BROADCAST_DOWNLOAD_ENQUEUED")) {
            downloadIds.put(audioId, DownloadService.getDownloadId(intent));
            successIds.remove(audioId);
            failedIds.remove(audioId);
            removedIds.remove(audioId);
        } else if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL")) {
            downloadIds.remove(audioId);
            successIds.add(audioId);
            failedIds.remove(audioId);
            removedIds.remove(audioId);
        } else if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_FAILED")) {
            downloadIds.remove(audioId);
            successIds.remove(audioId);
            failedIds.add(audioId);
            removedIds.remove(audioId);
        } else if (intent.getAction().equals("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED")) {
            downloadIds.remove(audioId);
            successIds.remove(audioId);
            failedIds.remove(audioId);
            removedIds.add(audioId);
        }
    }

    /**
     * After clearing, both resolve methods return their inputs unchanged until new broadcasts
     * arrive.
     */
    public void clearAll(){
        downloadIds.clear();
        successIds.clear();
        failedIds.clear();
        removedIds.clear();
    }

    // Overrides the stored offline flag with the latest broadcast received for the title.
    public boolean resolveOfflineState(int audioId, boolean offline) {
        // Example: a stored offline flag of true for a title in failedIds becomes false, and a
        // stored false for a title in successIds becomes true. A title in no collection keeps its
        // stored flag.
        if (offline && (removedIds.contains(audioId) || failedIds.contains(audioId) || downloadIds.containsKey(audioId))) {
            offline = false;
        } else if (!offline && successIds.contains(audioId)) {
            offline = true;
        }
        return offline;
    }

    // Overrides the stored download id with the latest broadcast received for the title.
    public long resolveDownloadId(int audioId, long downloadId) {
        // Any value of zero or less counts as no download, including -1. Example: a stored id of
        // 42 for a title in successIds becomes 0. A stored id of 0 for a title enqueued with
        // download id 42 becomes 42.
        if (downloadId > 0 && (removedIds.contains(audioId) || failedIds.contains(audioId) || successIds.contains(audioId))) {
            downloadId = 0;
        } else if (downloadId <= 0 && downloadIds.containsKey(audioId)) {
            downloadId = downloadIds.get(audioId);
        }
        return downloadId;
    }
}
