/*
 * After-login step of the cloud login flow: it starts a forced sync of the music list and then
 * reports success to the consumer.
 */
package com.garlerio.access.apps.musicplayer.account;

import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer;

import de.sydevia.cloud.login.service.AbstractAfterLoginService;
import de.sydevia.cloud.utilities.Consumer;

/**
 * Runs after a new user's login: starts fetching the user's music list from the cloud and lets
 * the login screen close; the music screen follows the sync through its SYNC_DONE broadcast.
 */
public class MusicAfterLoginService extends AbstractAfterLoginService {

    @Override
    protected void onAfterLoginAction(Consumer<Boolean> consumer) {
        // The sync callback ignores its result, and consume(true) follows regardless, so a failed
        // sync neither holds up nor fails the login.
        MusicSynchronizer.getInstance(this).forceSync(synced -> {
        });
        consumer.consume(true);
    }
}
