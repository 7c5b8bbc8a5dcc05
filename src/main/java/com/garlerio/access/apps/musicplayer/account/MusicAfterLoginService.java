package com.garlerio.access.apps.musicplayer.account;

import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer;

import de.sydevia.cloud.login.service.AbstractAfterLoginService;
import de.sydevia.cloud.utilities.Consumer;

/**
 * Runs after a new user's login: fetches the user's music list from the cloud before the login
 * screen closes. A failed fetch does not undo the login; the Empty screen offers a refresh.
 */
public class MusicAfterLoginService extends AbstractAfterLoginService {

    @Override
    protected void onAfterLoginAction(Consumer<Boolean> consumer) {
        MusicSynchronizer.getInstance(this).forceSync(synced -> consumer.consume(true));
    }
}
