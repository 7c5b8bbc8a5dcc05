/*
 * The three states the player reports; Loading makes the widget swap play/pause for a progress
 * view.
 */
package com.garlerio.access.apps.musicplayer.player;

public enum PlayerStatus {
    Playing, Loading, Paused
}
