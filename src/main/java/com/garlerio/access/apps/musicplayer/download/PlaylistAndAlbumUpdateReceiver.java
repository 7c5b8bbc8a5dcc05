/*
 * Reacts to a title-related broadcast by recomputing the offline flags of every playlist that
 * contains the title and of the title's album. For each of these it loads the titles and
 * classifies them as all, some or none downloaded; a title counts as downloaded when its local
 * path is not blank. It stores the flags, and when they changed or the offline-only preference is
 * on, it saves the aggregate and broadcasts its id and new flags. The static getters let listeners
 * read those extras, with -1 and false as defaults. The service and preference fields must be set
 * before onReceive runs.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.AlbumService;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.util.Function2;
import com.garlerio.access.apps.musicplayer.util.PlayerPreferences;

import de.sydevia.cloud.utilities.Consumer;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PlaylistAndAlbumUpdateReceiver extends BroadcastReceiver {

    public static final String BROADCAST_PLAYLIST_UPDATED = "com.garlerio.access.apps.musicplayer.PLAYLIST_UPDATED";
    public static final String BROADCAST_ALBUM_UPDATED = "com.garlerio.access.apps.musicplayer.ALBUM_UPDATED";

    public static final String ARG_ID = "id";
    public static final String ARG_ALL_OFFLINE = "allOffline";
    public static final String ARG_AT_LEAST_ONE_OFFLINE = "atLeastOneOffline";

    TitleService titleService;
    AlbumService albumService;
    PlaylistService playlistService;
    PlayerPreferences appPreferences;

    public static int getId(Intent intent) {
        return intent.getIntExtra(ARG_ID, -1);
    }

    public static boolean getAllTitlesOffline(Intent intent) {
        return intent.getBooleanExtra(ARG_ALL_OFFLINE, false);
    }

    public static boolean getAtLeastOneTitleOffline(Intent intent) {
        return intent.getBooleanExtra(ARG_AT_LEAST_ONE_OFFLINE, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The title id is read through DownloadService's extra, not through ARG_ID.
        final int titleId = DownloadService.getTitleId(intent);

        // A playlist's titles are loaded through its entry order.
        checkAllTitlesOfAggregate(context, intent, BROADCAST_PLAYLIST_UPDATED, (PlayList playlist) -> {
            return titleService.getTitles(playlist.getEntryOrder());
        }, playlistService::savePlaylistAndUpdateTimestamp, playlistService.getPlaylistsContainingTitle(titleId));

        final Album album = albumService.getAlbumForTitleId(titleId);
        // An album that is not found becomes an empty list, so the album pass does nothing.
        checkAllTitlesOfAggregate(context, intent, BROADCAST_ALBUM_UPDATED, (Album albumToCheck) -> {
            return titleService.getAllTitlesForAlbumId(albumToCheck.getId());
        }, albumService::saveAlbum, album != null ? Collections.singletonList(album) : Collections.emptyList());
    }

    <T extends DownloadableAggregate> void checkAllTitlesOfAggregate(Context context, Intent intent, String broadcastAction, Function2<T, List<Title>> titleGetter, Consumer<T> aggregateSaver, List<T> aggregates) {
        for (T aggregate : aggregates) {
            // The old flags are captured before they are overwritten, so the check below compares
            // the old state with the new one.
            final boolean allWasOffline = aggregate.isAllTitlesDownloaded();
            final boolean atLeastOneWasOffline = aggregate.isAtLeastOneTitleDownloaded();

            final TitleDownloadState state = checkTitlesForBeingDownloaded(titleGetter.apply(aggregate));
            aggregate.setAllTitlesDownloaded(state == TitleDownloadState.All);
            // All also sets at-least-one, so a fully downloaded aggregate reports both flags as
            // true.
            aggregate.setAtLeastOneTitleDownloaded(state == TitleDownloadState.All || state == TitleDownloadState.AtLeastOne);

            // When the offline-only preference is on, the aggregate is saved and broadcast even if
            // nothing changed.
            if (appPreferences.isShowOfflineOnly() ||
                    (aggregate.isAllTitlesDownloaded() != allWasOffline ||
                            aggregate.isAtLeastOneTitleDownloaded() != atLeastOneWasOffline)) {
                aggregateSaver.consume(aggregate);

                final Intent broadcast = new Intent(broadcastAction);
                broadcast.putExtra(ARG_ID, aggregate.getId());
                broadcast.putExtra(ARG_ALL_OFFLINE, aggregate.isAllTitlesDownloaded());
                broadcast.putExtra(ARG_AT_LEAST_ONE_OFFLINE, aggregate.isAtLeastOneTitleDownloaded());
                context.sendBroadcast(broadcast);
            }
        }
    }

    /**
     * An empty list yields All, because allDownloaded starts true and nothing clears it. For
     * example, the local paths "x" and "" give allDownloaded false and atLeastOneDownloaded true,
     * so the result is AtLeastOne.
     */
    private TitleDownloadState checkTitlesForBeingDownloaded(List<Title> titles) {
        boolean atLeastOneDownloaded = false;
        boolean allDownloaded = true;
        Iterator<Title> iterator = titles.iterator();
        while (iterator.hasNext()) {
            // With one element, isNoneBlank is true only when the path is non-null and not
            // whitespace-only.
            boolean downloaded = org.apache.commons.lang3.StringUtils.isNoneBlank(new CharSequence[]{iterator.next().getLocalPath()});
            allDownloaded &= downloaded;
            atLeastOneDownloaded |= downloaded;
        }
        return allDownloaded ? TitleDownloadState.All : atLeastOneDownloaded ? TitleDownloadState.AtLeastOne : TitleDownloadState.None;
    }

    private enum TitleDownloadState {
        All,
        AtLeastOne,
        None
    }
}
