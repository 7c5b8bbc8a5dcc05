package com.garlerio.access.apps.musicplayer.connectivity;

/**
 * Hold value for the current Connection Type
 */
enum ConnectivityState {

    /**
     * OfflineOnly comes from a user preference. The other three come from the active network.
     */
    OfflineOnly, Wifi, Mobile, None

}
