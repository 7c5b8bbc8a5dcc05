/*
 * Pauses cover loading when a list scrolls fast and resumes it once scrolling stops. It passes its
 * grid layout manager along on resume.
 */
package com.garlerio.access.apps.musicplayer.cover;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class CoverScrollListener extends RecyclerView.OnScrollListener {
    private final CoverLoadingCallback callback;
    private final GridLayoutManager layoutManager;

    public CoverScrollListener(CoverLoadingCallback callback, GridLayoutManager layoutManager) {
        this.callback = callback;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        // The resume call fires on every idle transition, even if no pause happened.
        if (callback != null && (scrollState == RecyclerView.SCROLL_STATE_IDLE)) {
            callback.onResumeCoverLoading(layoutManager);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Fast means more than 200 px in one scroll step, in either direction. A dy of -250 pauses
        // loading, while a dy of 150 does not.
        if (callback != null && (Math.abs(dy) > 200)) {
            callback.onPauseCoverLoading();
        }
    }
}
