/*
 * Drives the home-screen music widget: it turns player status and playlist state into RemoteViews
 * and handles the widget's shuffle and repeat buttons. Status arrives through a self-addressed
 * update broadcast, while repeat and shuffle change broadcasts trigger a status lookup. A size
 * change picks the small or large layout and stores it in default shared preferences, where every
 * later redraw reads it. updateWidgetView sets up all the buttons, then hands off to a default
 * branch or a title branch that pushes the views; the title branch pushes only once the cover
 * bitmap arrives. The collaborator fields are not set in this class; the underscore subclass fills
 * them before each onReceive.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService;
import com.garlerio.access.apps.musicplayer.util.PlayerIconResources;
import de.sydevia.cloud.utilities.Consumer;

public class PlayerWidgetProvider extends AppWidgetProvider {
    /**
     * Extra key for the PlayerStatus enum, which travels as a Serializable.
     */
    private static final String ARG_PLAYER_STATUS = "playerStatus";
    // Widget broadcast listener
    private static final String BROADCAST_WIDGET_UPDATE = "com.garlerio.access.apps.musicplayer.UPDATE_WIDGET";
    PlayerServiceFacade playerServiceFacade;
    Playlist currentPlaylist;
    AlbumCoverService albumCoverService;
    TitleService titleService;

    /**
     * onReceive handles this action by reading the status back and redrawing every placed instance
     * of the widget.
     */
    public static void updateWidget(Context context, PlayerStatus status) {
        Intent intent = new Intent(PlayerWidgetProvider.BROADCAST_WIDGET_UPDATE);
        intent.putExtra(PlayerWidgetProvider.ARG_PLAYER_STATUS, status);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PlayerWidgetProvider.BROADCAST_WIDGET_UPDATE.equals(action)) {
            PlayerStatus status = (PlayerStatus) intent.getSerializableExtra(PlayerWidgetProvider.ARG_PLAYER_STATUS);
            requestWidgetUpdate(context, status);
        } else if ("com.garlerio.access.apps.musicplayer.REPEAT_CHANGE_BY_WIDGET".equals(action)) {
            // The widget's own buttons change the playlist directly; the playlist then sends
            // REPEAT_CHANGE or SHUFFLE_CHANGE, and the branch below handles that broadcast by
            // redrawing.
            currentPlaylist.cycleRepeatMode();
        } else if ("com.garlerio.access.apps.musicplayer.SHUFFLE_CHANGE_BY_WIDGET".equals(action)) {
            currentPlaylist.toggleShuffle();
        } else if ("com.garlerio.access.apps.musicplayer.REPEAT_CHANGE".equals(action) || "com.garlerio.access.apps.musicplayer.SHUFFLE_CHANGE".equals(action)) {
            // The change broadcasts carry no status, so the status is fetched through a callback
            // and the redraw happens inside it.
            playerServiceFacade.getCurrentPlayerStatus(new Consumer<PlayerStatus>() {
                @Override
                public void consume(PlayerStatus status) {
                    requestWidgetUpdate(context, status);
                }
            });
        } else {
            // Standard widget actions, such as update and options changes, go to
            // AppWidgetProvider's own dispatch.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(final Context context, AppWidgetManager appWidgetManager, final int appWidgetId, Bundle newOptions) {
        // Widget size options exist only from API 16; older devices keep whichever layout is
        // stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A single stored layout is shared by all instances, and later broadcast-driven
            // redraws, which know no size, reuse it.
            setCurrentLayoutId(context, getLayoutId(context, newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)));
            playerServiceFacade.getCurrentPlayerStatus(new Consumer<PlayerStatus>() {
                @Override
                public void consume(PlayerStatus status) {
                    // Redraws only the resized instance.
                    updateWidgetView(context, new int[]{appWidgetId}, status);
                }
            });
        }
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only the first id's height picks the layout for every id here, the choice is not stored,
        // and the views pushed carry no icons, text or click intents until a status-driven redraw
        // fills them.
        int layoutId = R.layout.music_widget_small;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetIds[0]);
            layoutId = getLayoutId(context, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * Example: a height of 100 against a threshold of 90 gives the large layout; a height of 90 or
     * less gives the small one.
     */
    private int getLayoutId(Context context, int height) {
        return height > context.getResources().getDimensionPixelSize(R.dimen.size_60) ? R.layout.music_widget_large : R.layout.music_widget_small;
    }

    /**
     * A fresh view set is built on each call, and its layout comes from preferences rather than
     * from the widget's current size.
     */
    private void updateWidgetView(final Context context, final int[] appWidgetIds, PlayerStatus status) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getCurrentLayoutId(context));
        // A Loading status shows the progress view in place of the play/pause button; any other
        // status, including null, shows the button.
        if (PlayerStatus.Loading == status) {
            // Show progress bar
            remoteViews.setViewVisibility(R.id.widget_play_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_progress, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_play_pause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_progress, View.GONE);
        }

        remoteViews.setImageViewResource(R.id.widget_repeat, PlayerIconResources.getRepeatIcon(context));
        remoteViews.setOnClickPendingIntent(R.id.widget_repeat, getRepeatIntent(context));

        // Only Playing shows the pause icon; Paused, Loading and null all show play.
        remoteViews.setImageViewResource(R.id.widget_play_pause, PlayerStatus.Playing == status ? R.drawable.ic_widget_controls_pause : R.drawable.ic_widget_controls_play);
        // Play/pause, next and previous go straight to the player service, while shuffle and
        // repeat go back through this provider's onReceive.
        remoteViews.setOnClickPendingIntent(R.id.widget_play_pause, playerServiceFacade.getPlayPauseIntent());

        remoteViews.setImageViewResource(R.id.widget_shuffle, currentPlaylist.isShuffled() ? R.drawable.ic_widget_controls_shuffle_on : R.drawable.ic_widget_controls_shuffle_off);
        remoteViews.setOnClickPendingIntent(R.id.widget_shuffle, getShuffleIntent(context));

        remoteViews.setOnClickPendingIntent(R.id.widget_next, playerServiceFacade.getNextIntent());
        remoteViews.setOnClickPendingIntent(R.id.widget_previous, playerServiceFacade.getPreviousIntent());
        remoteViews.setOnClickPendingIntent(R.id.widget_cover, MusicActivity.getStartingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.widget_title, MusicActivity.getStartingIntent(context));
        remoteViews.setOnClickPendingIntent(R.id.widget_artist, MusicActivity.getStartingIntent(context));

        // Falls back to the app name and a generic cover when the playlist is empty or the id no
        // longer maps to a title.
        Integer currentTitleId = currentPlaylist.currentTitleId();
        if (currentTitleId != null) {
            Title title = titleService.getTitleFromId(currentTitleId);
            if (title != null) {
                showTitleInfo(context, appWidgetIds, remoteViews, title);
            } else {
                showDefaultInfo(context, appWidgetIds, remoteViews);
            }
        } else {
            showDefaultInfo(context, appWidgetIds, remoteViews);
        }
    }

    private void showDefaultInfo(Context context, int[] appWidgetIds, RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.widget_title, context.getString(R.string.app_name));
        remoteViews.setTextViewText(R.id.widget_artist, "");
        remoteViews.setViewVisibility(R.id.widget_title_song_divider, View.GONE);
        remoteViews.setImageViewResource(R.id.widget_cover, R.drawable.ic_album_96dp);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Pushes the whole view set to the given ids, including the buttons set up by the caller.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    private void showTitleInfo(final Context context, final int[] appWidgetIds, final RemoteViews remoteViews, final Title title) {
        // Called before the artist and album are read from the title below.
        titleService.resolveDirectRelationships(title);
        remoteViews.setTextViewText(R.id.widget_title, title.getTitleName());
        remoteViews.setTextViewText(R.id.widget_artist, title.getArtist().getArtistName());
        remoteViews.setViewVisibility(R.id.widget_title_song_divider, View.VISIBLE);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.overall_image);
        // The text set above reaches the widget only together with the cover, inside this
        // callback. The size argument is the overall_image dimension in pixels minus 20.
        albumCoverService.loadCoverWithMarginBitmap(title.getAlbum(), margin - 20, new Consumer<Bitmap>() {
            @Override
            public void consume(Bitmap image) {
                remoteViews.setImageViewBitmap(R.id.widget_cover, image);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            }
        });
    }

    /**
     * getClass() makes the component name match the runtime subclass, so the lookup finds the ids
     * of the widgets actually placed.
     */
    private void requestWidgetUpdate(Context context, PlayerStatus status) {
        // Ask the AppWidgetManager for ids of your widgets.
        ComponentName thisWidget = new ComponentName(context, getClass());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        // Update the widget.
        updateWidgetView(context, appWidgetIds, status);
    }

    private PendingIntent getShuffleIntent(Context context) {
        Intent intent = new Intent("com.garlerio.access.apps.musicplayer.SHUFFLE_CHANGE_BY_WIDGET");
        // FLAG_CANCEL_CURRENT cancels the intent issued on the previous redraw, so the widget
        // always holds the newest one; repeat uses a different request code.
        return PendingIntent.getBroadcast(context, 9043, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent getRepeatIntent(Context context) {
        Intent intent = new Intent("com.garlerio.access.apps.musicplayer.REPEAT_CHANGE_BY_WIDGET");
        return PendingIntent.getBroadcast(context, 9012, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private int getCurrentLayoutId(Context context) {
        // Defaults to the small layout until an options change stores one.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("currentWidgetLayout", R.layout.music_widget_small);
    }

    private void setCurrentLayoutId(Context context, int layoutId) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("currentWidgetLayout", layoutId).apply();
    }
}
