/*
 * Subclass of PlayerFragment that fills in its fields and connects it to the rest of the app. In
 * onCreate it sets up the services, the isDetailPage argument and the saved progress state, and
 * registers five broadcast receivers on the activity. Once the view exists, onViewCreated triggers
 * onViewChanged, which binds the views, attaches click handlers and then calls initViews. The
 * teardown mirrors this: onDestroyView drops the view references and onDestroy unregisters the
 * receivers.
 */
package com.garlerio.access.apps.musicplayer.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.cast.CastButtonManager_;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.download.DownloadService_;
import com.garlerio.access.apps.musicplayer.download.DownloadStatusPainter_;
import com.garlerio.access.apps.musicplayer.image.AlbumCoverService_;

import de.sydevia.cloud.analytics.TrackingServiceProvider;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayerFragment_
		extends PlayerFragment
		implements HasViews, OnViewChangedListener {

	/**
	 * Bundle key shared by injectFragmentArguments_ and FragmentBuilder_.isDetailPage; both must
	 * use the same string.
	 */
	public static final String IS_DETAIL_PAGE_ARG = "isDetailPage";
	/**
	 * Per-instance notifier: only listeners registered while it is installed in onCreate are
	 * called by onViewCreated.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Installs this fragment's notifier so the registerOnViewChangedListener call inside init_
		// attaches to it; the previous notifier is put back at the end so registrations elsewhere
		// are not affected.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		// Runs after init_, so the services, the argument and the restored state are already set
		// when the base onCreate runs.
		super.onCreate(savedInstanceState);
		// The filters were filled in init_ above; a filter with no actions would match nothing.
		// These registrations live until onDestroy, not just while the view exists.
		getActivity().registerReceiver(onRepeatChangedReceivedReceiver_, intentFilter1_);
		getActivity().registerReceiver(onShuffleChangedReceivedReceiver_, intentFilter2_);
		getActivity().registerReceiver(onNowPlayingChangedReceiver_, intentFilter3_);
		getActivity().registerReceiver(onConnectivityChangedReceiver_, intentFilter4_);
		getActivity().registerReceiver(onDownloadStatChangedReceiver_, intentFilter5_);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(final int id) {
		// Looks only inside this fragment's own view, and returns null before onCreateView or
		// after onDestroyView.
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// A view from the base class takes precedence; player_fragment is only the fallback.
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.player_fragment, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears every bound view so a destroyed hierarchy is not held while the fragment instance
		// lives on. onViewChanged rebinds them when a new view is created.
		contentView_ = null;
		offline = null;
		miniPlayer = null;
		bigPlayer = null;
		playPause = null;
		playerProgress = null;
		titleIcon = null;
		playingTitle = null;
		playingArtist = null;
		loading = null;
		previous = null;
		next = null;
		bigCover = null;
		musicSeek = null;
		currentTime = null;
		maxTime = null;
		bigSong = null;
		bigArtist = null;
		bigPlayPause = null;
		bigProgress = null;
		bigRepeat = null;
		bigShuffle = null;
		bigOffline = null;
		bigRemoveOffline = null;
		bigAddToPlaylist = null;
		bigNext = null;
		bigPrevious = null;
		titleMenuView = null;
		playerToolbar = null;
	}

	private void init_(final Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Converted to whole pixels for the current screen density.
		castButtonMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_16);
		injectFragmentArguments_();
		// Unlike the lookups below, the player controller and playlist come from factory-style
		// calls rather than getInstance_.
		playerController = AsyncPlayerController.create(getActivity());
		currentPlaylist = SingletonPlaylist.getOrCreate(getActivity());
		albumCoverService = AlbumCoverService_.getInstance_(getActivity());
		connectivityUtil = ConnectivityUtil_.getInstance_(getActivity());
		downloadService = DownloadService_.getInstance_(getActivity());
		titleService = TitleService_.getInstance_(getActivity());
		downloadStatusPainter = DownloadStatusPainter_.getInstance_(getActivity());
		trackingService = TrackingServiceProvider.getInstance(getActivity());
		castButtonManager = CastButtonManager_.getInstance_(getActivity());
		// A null bundle on first creation leaves progress, max and openPercentage at their field
		// defaults.
		restoreSavedInstanceState_(savedInstanceState);
		intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.REPEAT_CHANGE");
		intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.SHUFFLE_CHANGE");
		intentFilter3_.addAction("com.garlerio.access.apps.musicplayer.NOW_PLAYING");
		intentFilter4_.addAction("com.garlerio.access.apps.musicplayer.connectivity.UPDATE");
		// This filter holds two actions, so either the app's connectivity update or the system
		// connectivity change calls onConnectivityChanged.
		intentFilter4_.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// All four download actions reach one handler, which gets the intent and can tell them
		// apart by its action.
		intentFilter5_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_FAILED");
		intentFilter5_.addAction("com.garlerio.access.apps.musicplayer.BROADCAST_DOWNLOAD_ENQUEUED");
		intentFilter5_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED");
		intentFilter5_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL");
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Passes this as the view finder, so the lookups in onViewChanged go through findViewById
		// on contentView_.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	/**
	 * Typical use: builder().isDetailPage(true).build() gives a configured PlayerFragment_.
	 */
	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	/**
	 * Each lookup returns null if the inflated layout lacks that id, so every listener below is
	 * attached only to views that exist. The mini and big player buttons share handlers, so for
	 * example both play/pause views call onPlayPauseClicked.
	 */
	@Override
	public void onViewChanged(final HasViews finder) {
		offline = finder.findViewById(R.id.offline);
		miniPlayer = (LinearLayout) finder.findViewById(R.id.mini_player);
		bigPlayer = (LinearLayout) finder.findViewById(R.id.big_player);
		playPause = (ImageView) finder.findViewById(R.id.mini_player_play_pause);
		playerProgress = (ProgressBar) finder.findViewById(R.id.mini_player_progress);
		titleIcon = (ImageView) finder.findViewById(R.id.mini_player_icon);
		playingTitle = (TextView) finder.findViewById(R.id.mini_player_title);
		playingArtist = (TextView) finder.findViewById(R.id.mini_player_artist);
		loading = (ProgressBar) finder.findViewById(R.id.mini_player_loading);
		previous = (ImageView) finder.findViewById(R.id.mini_player_previous);
		next = (ImageView) finder.findViewById(R.id.mini_player_next);
		bigCover = (ImageView) finder.findViewById(R.id.big_player_cover);
		musicSeek = (SeekBar) finder.findViewById(R.id.big_player_seek);
		currentTime = (TextView) finder.findViewById(R.id.big_player_current_time);
		maxTime = (TextView) finder.findViewById(R.id.big_player_max_time);
		bigSong = (TextView) finder.findViewById(R.id.big_player_song);
		bigArtist = (TextView) finder.findViewById(R.id.big_player_artist);
		bigPlayPause = (ImageView) finder.findViewById(R.id.big_player_play_pause);
		bigProgress = (ProgressBar) finder.findViewById(R.id.big_player_progress);
		bigRepeat = (ImageView) finder.findViewById(R.id.big_player_repeat);
		bigShuffle = (ImageView) finder.findViewById(R.id.big_player_shuffle);
		bigOffline = (ImageView) finder.findViewById(R.id.big_player_offline);
		bigRemoveOffline = (ImageView) finder.findViewById(R.id.big_player_remove_offline);
		bigAddToPlaylist = (ImageView) finder.findViewById(R.id.big_player_add_playlist);
		bigNext = (ImageView) finder.findViewById(R.id.big_player_next);
		bigPrevious = (ImageView) finder.findViewById(R.id.big_player_previous);
		titleMenuView = finder.findViewById(R.id.title_item_menu);
		playerToolbar = (Toolbar) finder.findViewById(R.id.player_toolbar);
		if (playPause != null) {
			playPause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onPlayPauseClicked();
				}
			});
		}
		if (bigPlayPause != null) {
			bigPlayPause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onPlayPauseClicked();
				}
			});
		}
		if (previous != null) {
			previous.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onPreviousClicked();
				}
			});
		}
		if (bigPrevious != null) {
			bigPrevious.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onPreviousClicked();
				}
			});
		}
		if (next != null) {
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onNextClicked();
				}
			});
		}
		if (bigNext != null) {
			bigNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onNextClicked();
				}
			});
		}
		if (bigShuffle != null) {
			bigShuffle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onShuffleClicked();
				}
			});
		}
		if (bigRepeat != null) {
			bigRepeat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onRepeatClicked();
				}
			});
		}
		if (bigAddToPlaylist != null) {
			bigAddToPlaylist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onAddToPlaylistClicked();
				}
			});
		}
		if (bigOffline != null) {
			bigOffline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onMakeOfflineClicked();
				}
			});
		}
		if (bigRemoveOffline != null) {
			bigRemoveOffline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onRemoveOfflineClicked();
				}
			});
		}
		if (titleMenuView != null) {
			titleMenuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					PlayerFragment_.this.onItemMenuClicked();
				}
			});
		}
		// Runs last so the base class sees every view field already bound.
		initViews();
	}

	/**
	 * isDetailPage is changed only when the key is present. With no arguments, or no such key, the
	 * field keeps its declared value.
	 */
	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		if (args_ != null) {
			if (args_.containsKey("isDetailPage")) {
				isDetailPage = args_.getBoolean("isDetailPage");
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// These keys must match those read in restoreSavedInstanceState_.
		savedInstanceState.putInt("progress", progress);
		savedInstanceState.putInt("max", max);
		savedInstanceState.putFloat("openPercentage", openPercentage);
	}

	private void restoreSavedInstanceState_(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A missing key reads as 0, or 0.0f for openPercentage.
			progress = savedInstanceState.getInt("progress");
			max = savedInstanceState.getInt("max");
			openPercentage = savedInstanceState.getFloat("openPercentage");
		}
	}

	@Override
	public void onDestroy() {
		// Must stay paired with the registrations in onCreate, because unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		getActivity().unregisterReceiver(onRepeatChangedReceivedReceiver_);
		getActivity().unregisterReceiver(onShuffleChangedReceivedReceiver_);
		getActivity().unregisterReceiver(onNowPlayingChangedReceiver_);
		getActivity().unregisterReceiver(onConnectivityChangedReceiver_);
		getActivity().unregisterReceiver(onDownloadStatChangedReceiver_);
		super.onDestroy();
	}

	/**
	 * Field initializers run during construction, so every filter and receiver exists before
	 * onCreate registers them.
	 */
	private final IntentFilter intentFilter1_ = new IntentFilter();

	private final BroadcastReceiver onRepeatChangedReceivedReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			PlayerFragment_.this.onRepeatChangedReceived();
		}
	};

	private final IntentFilter intentFilter2_ = new IntentFilter();

	private final BroadcastReceiver onShuffleChangedReceivedReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			PlayerFragment_.this.onShuffleChangedReceived();
		}
	};

	private final IntentFilter intentFilter3_ = new IntentFilter();

	private final BroadcastReceiver onNowPlayingChangedReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Forwards the intent so the handler can read its extras.
			PlayerFragment_.this.onNowPlayingChanged(intent);
		}
	};

	private final IntentFilter intentFilter4_ = new IntentFilter();

	private final BroadcastReceiver onConnectivityChangedReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			PlayerFragment_.this.onConnectivityChanged();
		}
	};

	private final IntentFilter intentFilter5_ = new IntentFilter();

	private final BroadcastReceiver onDownloadStatChangedReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			PlayerFragment_.this.onDownloadStatChanged(intent);
		}
	};

	/**
	 * build returns a PlayerFragment_ rather than the base class, so the setup above takes effect.
	 * The arguments bundle comes from FragmentBuilder.
	 */
	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, PlayerFragment> {
		@Override
		public PlayerFragment build() {
			PlayerFragment_ fragment_ = new PlayerFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ isDetailPage(final boolean isDetailPage) {
			args.putBoolean("isDetailPage", isDetailPage);
			return this;
		}
	}
}
