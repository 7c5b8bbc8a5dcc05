/*
 * Passes a player status that arrives through the generic Consumer callback on to a TitleItemView,
 * which decides whether to show its playing indicator.
 */
package com.garlerio.access.apps.musicplayer.title;

import com.garlerio.access.apps.musicplayer.player.PlayerStatus;
import de.sydevia.cloud.utilities.Consumer;

final class PlayerStatusConsumer implements Consumer {

    private final TitleItemView view;

    private PlayerStatusConsumer(TitleItemView view) {
        this.view = view;
    }

    public static Consumer create(TitleItemView view) {
        return new PlayerStatusConsumer(view);
    }

    @Override
    public void consume(Object value) {
        // The value is cast without a check, so anything other than a PlayerStatus raises
        // ClassCastException here.
        view.handlePlayerStatus((PlayerStatus) value);
    }
}
