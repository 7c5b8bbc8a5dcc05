package com.garlerio.access.apps.musicplayer.cover;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Defers a notifyItemRangeChanged() call for the visible items until cover loading is resumed.
 */
public class AdapterRangeNotifier {
    private final RecyclerView.Adapter<?> adapter;
    private boolean pending;

    public AdapterRangeNotifier(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public void markDirty() {
        pending = true;
    }

    /**
     * Sends at most one range notification per markDirty() call, and only when the callback
     * resumes loading.
     */
    public void notifyIfPending(GridLayoutManager layoutManager) {
        if (pending) {
            pending = false;
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // The range starts one item before the first visible one and adds two to the count,
            // which pads one item on each side.
            int firstToNotify = firstVisibleItem - 1;
            int visibleItemCount = layoutManager.findLastVisibleItemPosition() - firstVisibleItem;
            // Example: if the first visible item is 10 and the last is 15, this notifies 7 items starting at
            // position 9.
            adapter.notifyItemRangeChanged(firstToNotify, visibleItemCount + 2);
        }
    }

    public boolean isClean() {
        return !pending;
    }
}
