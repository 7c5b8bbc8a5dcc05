/*
 * Paints the offline icon and progress bar of a list item to match a title's download state. A
 * local title shows the offline icon at once. Otherwise the state is read from a DownloadManager
 * cursor for the download id. While the download is pending, paused or running, a timer polls that
 * cursor every 500 ms to swap icons and move the progress bar. A success icon falls back to the
 * plain offline icon after three seconds. One timer field is shared, so starting a new poll
 * cancels the previous one, and context must be set before any query or drawable lookup.
 */
package com.garlerio.access.apps.musicplayer.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlerio.access.apps.musicplayer.R;

import de.sydevia.cloud.utilities.Consumer;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadStatusPainter {

    protected Context context;
    /**
     * The single active polling or success timer of this painter; replacing it cancels the old
     * one.
     */
    private Timer timer;

    public void success(View itemView, boolean usesWhiteIcons) {
        setSuccessfullyAvailable(itemView, usesWhiteIcons);
    }

    public void fail(View itemView, boolean usesWhiteIcons) {
        setFailedOfflineAvailable(itemView, usesWhiteIcons);
    }

    /**
     * Picks one of three paths: local titles get the offline icon, a positive id triggers a state
     * query, and anything else (for example id 0 or -1) hides both icon and progress bar.
     */
    public void reflectDownloadStatusToSyncIcon(boolean isTitleLocal, long downloadId, View itemView,
            boolean usesWhiteIcons) {
        if (isTitleLocal) {
            setOfflineAvailable(usesWhiteIcons, itemView);
        } else if (downloadId > 0) {
            performOnStateCursor(downloadId, cursor ->
                    reflectStateToSyncIcon(downloadId, itemView, cursor, usesWhiteIcons));
        } else {
            set(itemView, 0, 0, null);
        }
    }

    /**
     * Ignores non-positive ids and calls the consumer only when the query yields exactly one row;
     * the cursor starts before the first row, so moveToFirst is needed before any column is read.
     */
    protected void performOnStateCursor(long downloadId, Consumer<Cursor> callable) {
        if (downloadId > 0) {
            Cursor cursor = null;
            try {
                cursor = queryDownload(downloadId);

                if (cursor != null && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    callable.consume(cursor);
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Running, paused and pending downloads start polling; a failed one shows the failure icon;
     * success and any other status leave the view as it is.
     */
    private void reflectStateToSyncIcon(final long downloadId, final View itemView, Cursor cursor,
            boolean usesWhiteIcons) {
        int state = getStateFromCursor(cursor);

        switch (state) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_RUNNING:
                // poll the download state until it finishes or fails
                TimerTask progressRefresher = createTimerTask(downloadId, itemView, usesWhiteIcons);
                // Cancelling the earlier timer keeps one item from being repainted by two polls at
                // once.
                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer = null;
                }

                this.timer = new Timer("progress_polling");
                // First run is immediate (delay 0), then every 500 ms until the task cancels
                // itself.
                this.timer.schedule(progressRefresher, 0, 500);

                break;
            case DownloadManager.STATUS_FAILED:
                setFailedOfflineAvailable(itemView, usesWhiteIcons);
                break;
            default:
                break;
        }
    }

    private TimerTask createTimerTask(final long downloadId, final View view, final boolean useWhiteIcons) {
        return new TimerTask() {

            // Starts at 0, which matches no DownloadManager status constant, so the first run
            // always counts as a change and paints an icon.
            private int previousStatus;

            @Override
            public void run() {
                performOnStateCursor(downloadId, cursor -> update(view, cursor));
            }

            private void update(View itemView, final Cursor cursor) {
                int currentStatus = getStateFromCursor(cursor);
                boolean isDownloadStatusChanged = previousStatus != currentStatus;

                // Icons are only repainted when the status changes, to avoid resetting animations
                // every 500 ms.
                if (isDownloadStatusChanged) {
                    if (currentStatus == DownloadManager.STATUS_PAUSED || currentStatus == DownloadManager.STATUS_RUNNING) {
                        if (useWhiteIcons) {
                            set(itemView, R.drawable.ic_status_offline, R.drawable.grey_progress, null);
                        } else {
                            set(itemView, R.drawable.ic_status_offline_list, R.drawable.white_progress, null);
                        }
                    } else if (currentStatus == DownloadManager.STATUS_PENDING) {
                        setPendingOfflineAvailable(itemView, useWhiteIcons);
                    } else if (currentStatus == DownloadManager.STATUS_SUCCESSFUL
                            || currentStatus == DownloadManager.STATUS_FAILED) {
                        // Stops this polling task once the download has finished, either way.
                        cancel();
                    }
                }

                if (currentStatus == DownloadManager.STATUS_RUNNING) {
                    long bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // Example: 2,500,000 of 10,000,000 bytes gives 25.0, shown as progress 25
                    // after truncation to int.
                    double percentage = 100.0D * ((double) bytesSoFar / (double) bytesTotal);

                    // The progress bar is only touched while the view is on screen.
                    if (itemView != null && itemView.isShown()) {
                        ((ProgressBar) itemView.findViewById(R.id.offline_progress)).setProgress((int) percentage);
                    }
                }

                previousStatus = currentStatus;
            }
        };
    }

    /**
     * Filtering by id returns the rows for that single download, which performOnStateCursor then
     * checks for a count of one.
     */
    private Cursor queryDownload(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.query(query);
    }

    /**
     * Reads the status of the cursor's current row, so the cursor must already be positioned on a
     * row.
     */
    final int getStateFromCursor(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
    }

    /**
     * Stops any polling for this painter, then after 3000 ms repaints the item through the
     * local-title branch, replacing the success icon with the plain offline icon.
     */
    private void resetSuccessIcon(View itemView, boolean useWhiteIcons) {
        if (this.timer != null) {
            this.timer.cancel();
        }

        TimerTask fadeOut = new TimerTask() {
            @Override
            public void run() {
                reflectDownloadStatusToSyncIcon(true, -1L, itemView, useWhiteIcons);
            }
        };

        new Timer("reset_success").schedule(fadeOut, 3000);
    }

    /**
     * An id of 0 hides the icon or progress bar; animated icons are started so pending states
     * move; backgroundTask runs only after the views are updated.
     */
    protected void set(final View itemView, final int resourceId, final int progressBarResourceId, Runnable
            backgroundTask) {
        ImageView offlineIcon = (ImageView) itemView.findViewById(R.id.offline_icon);
        ProgressBar progress = (ProgressBar) itemView.findViewById(R.id.offline_progress);

        if (resourceId != 0) {
            offlineIcon.setImageResource(resourceId);
            Drawable drawable = offlineIcon.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }

            offlineIcon.setVisibility(View.VISIBLE);
        } else {
            offlineIcon.setVisibility(View.INVISIBLE);
        }

        if (progressBarResourceId != 0) {
            progress.setProgressDrawable(context.getResources().getDrawable(progressBarResourceId));
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.INVISIBLE);
        }

        if (backgroundTask != null) {
            runInBackground(backgroundTask);
        }
    }

    /**
     * Runs the task inline on the calling thread here; subclasses may move it elsewhere.
     */
    protected void runInBackground(final Runnable backgroundTask) {
        backgroundTask.run();
    }

    /**
     * The animation resources are animation lists, which set() starts after loading them into the
     * icon.
     */
    final void setPendingOfflineAvailable(final View itemView, boolean useWhiteIcons) {
        if (useWhiteIcons) {
            set(itemView, R.anim.waiting_for_download, 0, null);
        } else {
            set(itemView, R.anim.waiting_for_download_colored, 0, null);
        }
    }

    private void setOfflineAvailable(boolean useWhiteIcons, final View itemView) {
        if (useWhiteIcons) {
            set(itemView, R.drawable.ic_status_offline, 0, null);
        } else {
            set(itemView, R.drawable.ic_status_offline_list, 0, null);
        }
    }

    private void setFailedOfflineAvailable(final View itemView, boolean useWhiteIcons) {
        if (useWhiteIcons) {
            set(itemView, R.drawable.ic_status_offline_failure, 0, null);
        } else {
            set(itemView, R.drawable.ic_status_offline_list_failure, 0, null);
        }
    }

    /**
     * Passes resetSuccessIcon as the follow-up task, so the success icon is shown for three
     * seconds before reverting.
     */
    private void setSuccessfullyAvailable(final View itemView, boolean useWhiteIcons) {
        if (useWhiteIcons) {
            set(itemView, R.drawable.ic_status_offline_success, 0, () -> resetSuccessIcon(itemView, true));
        } else {
            set(itemView, R.drawable.ic_status_offline_list_success, 0,
                    () -> resetSuccessIcon(itemView, false));
        }
    }
}
