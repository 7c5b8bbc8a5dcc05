package com.garlerio.access.apps.musicplayer.db;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's singletons ({@code X_.getInstance_}) keep the Application they were built with, and
 * Robolectric gives each test a new one: tests that run the services start from fresh singletons
 * (then run the Application's onCreate again, which registers the session handling into them).
 */
final class TestSingletons {

    private static final String[] CLASSES = {
            "de.sydevia.cloud.network.userinfo.service.UserInfoService_",
            "de.sydevia.cloud.network.VolleyRequestQueue_",
            "de.sydevia.cloud.network.SessionHandlingAccess_",
            "de.sydevia.cloud.network.resources.ResourceRestService_",
            "de.sydevia.cloud.login.user.PreferenceStorage_",
            "de.sydevia.cloud.login.user.UserService_",
            "com.garlerio.access.apps.musicplayer.account.MusicSessionHandling_",
            "com.garlerio.access.apps.musicplayer.playlist.PlaylistUtil_",
            "com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService_",
            "com.garlerio.access.apps.musicplayer.image.AlbumCoverService_",
            "com.garlerio.access.apps.musicplayer.db.ArtistService_",
            "com.garlerio.access.apps.musicplayer.db.PlaylistService_",
            "com.garlerio.access.apps.musicplayer.db.MusicSynchronizer_",
            "com.garlerio.access.apps.musicplayer.db.TitleService_",
            "com.garlerio.access.apps.musicplayer.db.AlbumService_",
            "com.garlerio.access.apps.musicplayer.download.DownloadService_",
    };

    private TestSingletons() {
    }

    static void reset() throws IllegalAccessException {
        for (String name : CLASSES) {
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType().isAssignableFrom(type)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
