package com.garlerio.access.apps.musicplayer.fab;

/**
 * An interface that provides a fab control. Usually the Activity should be the owner.
 */

public interface FabControlOwner {

    /**
     * Returns the control through which fragments change the shared fab.
     */
    FabControl getFabControl();
}
