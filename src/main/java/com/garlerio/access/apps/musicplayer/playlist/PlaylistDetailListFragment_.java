/*
 * Sets up the playlist detail fragment. It reads the playlist and its entries from the arguments
 * bundle, looks up the services and registers a receiver for playlist-changed broadcasts. It also
 * inflates the layout and, once the view exists, finds the list and calls init. In onCreate the
 * fields are filled before the parent onCreate builds the adapter. A per-instance notifier routes
 * onViewCreated to onViewChanged. The receiver is registered in onCreate and unregistered in
 * onDestroy. The nested builder collects the arguments into a Bundle and attaches it to a new
 * instance.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService_;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;

import de.sydevia.cloud.analytics.TrackingServiceProvider;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class PlaylistDetailListFragment_
  extends PlaylistDetailListFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;
  /**
   * Each instance has its own notifier, so only this fragment's listener is told about its own
   * view.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private final IntentFilter intentFilter_ = new IntentFilter();
  /**
   * Forwards every matching broadcast to onPlaylistChanged, which then checks the playlist id
   * itself.
   */
  private final BroadcastReceiver onPlaylistChangedReceiver_ = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      onPlaylistChanged(intent);
    }

  }
  ;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is installed while onCreate runs, so the registration in init_ goes
    // to it. The previous notifier is put back at the end of the method.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // This must run before super.onCreate, because the parent builds its adapter from
    // playlistEntries, which are only filled here.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // By now init_ has added the action to intentFilter_; registered with an empty filter, the
    // receiver would get nothing.
    getActivity().registerReceiver(onPlaylistChangedReceiver_, intentFilter_);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Before onCreateView and after onDestroyView there is no view to search, so lookups return
    // null.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // The layout is inflated only when the parent supplies no view; passing false leaves
      // attaching to the container to the fragment manager.
      contentView_ = inflater.inflate(R.layout.playlist_detail_list_fragment, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Both references are cleared so the discarded view hierarchy is not kept alive until the next
    // onCreateView.
    contentView_ = null;
    detailList = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    playlistService = PlaylistService_.getInstance_(getActivity());
    playerController = AsyncPlayerController.create(getActivity());
    playlistUtil = PlaylistUtil_.getInstance_(getActivity());
    trackingService = TrackingServiceProvider.getInstance(getActivity());
    // The filter accepts only this one action.
    intentFilter_.addAction("com.garlerio.access.apps.musicplayer.PLAYLIST_CHANGED");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This calls onViewChanged on the listener registered in init_, which is this fragment.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static PlaylistDetailListFragment_.FragmentBuilder_ builder() {
    return new PlaylistDetailListFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The list is looked up again after each view creation, so init reattaches the adapter to
    // every new view.
    detailList = ((RecyclerView) hasViews.findViewById(R.id.playlist_detail_list));
    init();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // Without a bundle or without a key, the matching field keeps whatever value it already had.
    if (args_!= null) {
      if (args_.containsKey("playlistEntries")) {
        playlistEntries = args_.getParcelableArrayList("playlistEntries");
      }
      if (args_.containsKey("playList")) {
        playList = ((PlayList) args_.getParcelable("playList"));
      }
    }
  }

  @Override
  public void onDestroy() {
    // The receiver is unregistered first, while getActivity is still used; the parent onDestroy
    // then unregisters its own aggregator.
    getActivity().unregisterReceiver(onPlaylistChangedReceiver_);
    super.onDestroy();
  }

/**
 * These are the same keys that the builder and injectFragmentArguments_ use as literal strings.
 */
public final static String PLAYLIST_ENTRIES_ARG = "playlistEntries";
  public final static String PLAY_LIST_ARG = "playList";

  public static class FragmentBuilder_
    extends
      FragmentBuilder<PlaylistDetailListFragment_.FragmentBuilder_, PlaylistDetailListFragment>
  {

    @Override
    public PlaylistDetailListFragment build() {
      PlaylistDetailListFragment_ fragment_ = new PlaylistDetailListFragment_();
      // args is the base builder's Bundle, which already holds every value set through the chained
      // setters.
      fragment_.setArguments(args);
      return fragment_;
    }

    public PlaylistDetailListFragment_.FragmentBuilder_ playlistEntries(ArrayList<Title> playlistEntries) {
      args.putParcelableArrayList("playlistEntries", playlistEntries);
      return this;
    }

    public PlaylistDetailListFragment_.FragmentBuilder_ playList(PlayList playList) {
      args.putParcelable("playList", playList);
      return this;
    }

  }

}
