/*
 * A single shared runnable whose run only calls the empty SearchActivity.doNothing, used as a
 * permission callback that has no effect.
 */
package com.garlerio.access.apps.musicplayer.search;

final class SearchNoOpRunnable implements Runnable {
    private static final SearchNoOpRunnable instance = new SearchNoOpRunnable();

    private SearchNoOpRunnable() {
    }

    public static Runnable getInstance() {
        return instance;
    }

    @Override
    public void run() {
        SearchActivity.doNothing();
    }
}
