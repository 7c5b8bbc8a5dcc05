/*
 * Lets a list pause cover loading during fast scrolls and resume it when scrolling stops.
 */
package com.garlerio.access.apps.musicplayer.cover;

import android.support.v7.widget.GridLayoutManager;

public interface CoverLoadingCallback {

    void onPauseCoverLoading();

    void onResumeCoverLoading(GridLayoutManager layoutManager);
}
