/*
 * Adapts the untyped Consumer callback to a TitleItemView2 by passing each consumed value to that
 * view's player-status handler.
 */
package com.garlerio.access.apps.musicplayer.title;

import com.garlerio.access.apps.musicplayer.player.PlayerStatus;

import de.sydevia.cloud.utilities.Consumer;

final class PlayerStatusConsumer2 implements Consumer {

    private final TitleItemView2 titleItemView;

    private PlayerStatusConsumer2(TitleItemView2 titleItemView) {
        this.titleItemView = titleItemView;
    }

    public static Consumer create(TitleItemView2 titleItemView) {
        return new PlayerStatusConsumer2(titleItemView);
    }

    @Override
    public void consume(Object value) {
        // The cast requires the producer to deliver only PlayerStatus values; any other type
        // throws ClassCastException here.
        titleItemView.handlePlayerStatus((PlayerStatus) value);
    }
}
