/*
 * Holds the receiver application id used to select cast routes.
 */
package com.garlerio.access.apps.musicplayer.cast;

class CastConstants {

    static final String RECEIVER_APP_ID = "CAST_RECEIVER_APP_ID";

}
