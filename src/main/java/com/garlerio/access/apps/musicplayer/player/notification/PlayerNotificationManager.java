/*
 * Builds the media-style playback notification and a loading notification for the player, and
 * removes them. buildNotification looks up the title by id and shows its cover, name and artist.
 * It adds previous, play/pause and next buttons and a cancel button. Each one fires a
 * PendingIntent that starts the player service with the action string the caller passes in.
 * context, titleService and albumCoverService must be assigned, and initResources called, before
 * any other method runs, because every method reads them.
 */
package com.garlerio.access.apps.musicplayer.player.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.player.PlayerService_;
import com.garlerio.access.apps.musicplayer.player.PlayerStatus;

public class PlayerNotificationManager {

    private String loadingText;

    private int overallImageSize;
    private int accentColor;

    Context context;

    TitleService titleService;
    AlbumCoverService albumCoverService;

    /**
     * showLoading and hideNotification share this one id, so posting again replaces the earlier
     * notification under it.
     */
    public static final int NOTIFICATION_ID = 1331;

    void initResources() {
        overallImageSize = context.getResources().getDimensionPixelOffset(R.dimen.overall_image);
        accentColor = context.getResources().getColor(R.color.blue_500);
        loadingText = context.getString(R.string.loading);
    }

    public Notification buildNotification(int titleId, PlayerStatus playerStatus, String cancelAction, String playPauseAction, String previousAction, String nextAction) {
        Title currentTitle = titleService.getTitleFromId(titleId);
        // Fills in the title's related records before its album and artist are read below.
        titleService.resolveDirectRelationships(currentTitle);

        // Compact-view indices refer to the actions in the order they are added below: 0 is
        // previous, 1 is play/pause and 2 is next. The collapsed view therefore shows play/pause
        // and next.
        NotificationCompat.MediaStyle style = new NotificationCompat.MediaStyle().setShowActionsInCompactView(1, 2);

        style.setShowCancelButton(true);
        style.setCancelButtonIntent(getCancelIntent(cancelAction));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(albumCoverService.getCoverWithMarginBitmap(currentTitle.getAlbum(), overallImageSize))
                .setContentTitle(currentTitle.getTitleName())
                .setContentText(currentTitle.getArtist().getArtistName())
                .setColor(accentColor)
                .setShowWhen(false)
                .setContentIntent(MusicActivity.getStartingIntent(context))
                .addAction(R.drawable.ic_widget_controls_rev, "", getPreviousIntent(previousAction))
                .addAction((PlayerStatus.Playing == playerStatus) ? R.drawable.ic_widget_controls_pause : R.drawable.ic_widget_controls_play, "", getPlayPauseIntent(playPauseAction))
                .addAction(R.drawable.ic_widget_controls_fwd, "", getNextIntent(nextAction))
                .setStyle(style);

        // Public visibility lets the full content appear on the lock screen. It is only set on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        return builder.build();
    }

    public void showLoading(int foregroundId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // setProgress(0, 0, true) gives an indeterminate bar, and the ongoing flag stops the user
        // from swiping the notification away.
        builder.setProgress(0, 0, true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(loadingText)
                .setColor(accentColor)
                .setContentIntent(MusicActivity.getStartingIntent(context))
                .setShowWhen(false)
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The notification under foregroundId is cancelled first, and the loading one is then
        // posted under NOTIFICATION_ID. If both ids are equal, the loading notification simply
        // takes its place.
        notificationManager.cancel(foregroundId);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    public void hideNotification() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }

    /**
     * Each action has its own request code, so the four PendingIntents stay distinct even when two
     * action strings are equal.
     */
    private PendingIntent getCancelIntent(String action) {
        return createServiceIntent(action, 43);
    }

    private PendingIntent getPlayPauseIntent(String action) {
        return createServiceIntent(action, 12);
    }

    private PendingIntent getPreviousIntent(String action) {
        return createServiceIntent(action, 54);
    }

    private PendingIntent getNextIntent(String action) {
        return createServiceIntent(action, 34);
    }

    private PendingIntent createServiceIntent(String action, int requestCode) {
        Intent intent = new Intent(context, PlayerService_.class);
        intent.setAction(action);
        // FLAG_CANCEL_CURRENT drops any matching PendingIntent and creates a new one, so copies
        // held by earlier notifications stop working.
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
