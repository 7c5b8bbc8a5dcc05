/*
 * Offline flags of a group of titles, such as an album or playlist, that
 * PlaylistAndAlbumUpdateReceiver recomputes and saves.
 */
package com.garlerio.access.apps.musicplayer.download;

public interface DownloadableAggregate {

    Integer getId();

    void setAllTitlesDownloaded(boolean allTitlesDownloaded);

    void setAtLeastOneTitleDownloaded(boolean atLeastOneTitleDownloaded);

    boolean isAllTitlesDownloaded();

    boolean isAtLeastOneTitleDownloaded();

}
