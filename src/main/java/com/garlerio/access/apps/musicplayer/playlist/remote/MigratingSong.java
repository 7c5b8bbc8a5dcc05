/*
 * Read-only record for one song of a migrating playlist: artist, title, album, a hash, the
 * sduawsID value and the song's position, which is kept as text.
 */
package com.garlerio.access.apps.musicplayer.playlist.remote;

/**
 * Class to describe a song of a Remote Playlist that is being migrated
 */
public class MigratingSong
{
    private String artist;

    private String sduawsID;

    private String hashcode;

    private String title;

    private String album;

    /**
     * MigratingRemotePlaylist.getSortedSongs parses this as an integer, and values it cannot parse
     * are sorted last.
     */
    private String position;

    public String getSduawsID()
    {
        return sduawsID;
    }

    public String getTitle()
    {
        return title;
    }

    public String getAlbum()
    {
        return album;
    }

    public String getHashcode()
    {
        return hashcode;
    }

    public String getPosition()
    {
        return position;
    }

    public String getArtist()
    {
        return artist;
    }
}
