/*
 * Wires SimpleTitleListFragment into the AndroidAnnotations runtime: it reads the fragment
 * arguments into the base fields, supplies the title service and player controller, inflates the
 * layout and routes two download broadcasts to the base handlers. onCreate fills everything before
 * the base onCreate needs it. The view callbacks then look up the RecyclerView and call init()
 * once the view exists, and onDestroy unregisters both receivers. FragmentBuilder_ is the only
 * path the base factory methods use to create instances, storing values under the three argument
 * keys.
 */
package com.garlerio.access.apps.musicplayer.title;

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
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.db.TitleService_;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class SimpleTitleListFragment_
    extends SimpleTitleListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String SHOW_ARTIST_ARG = "showArtist";
    public final static String ALBUM_ARG = "album";
    public final static String TITLES_ARG = "titles";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so that init_ registers this listener on
        // it; the previous notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate because the base method reads titles, album, showArtist and
        // titleService, which are only set here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so broadcasts only reach the handlers once the base has
        // its titles and aggregator in place.
        getActivity().registerReceiver(onDownloadSuccessfulReceivedReceiver_, intentFilter1_);
        getActivity().registerReceiver(onDownloadRemovedReceivedReceiver_, intentFilter2_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is held.
        if (contentView_ == null) {
            return null;
        } else {
            return contentView_.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // SimpleTitleListFragment does not override onCreateView, so Fragment's default null comes
        // back and this layout is inflated instead.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.simple_title_list_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With listView dropped, getRecyclerView returns null until the next onViewChanged.
        contentView_ = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        titleService = TitleService_.getInstance_(getActivity());
        playerController = AsyncPlayerController.create(getActivity());
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_SUCCESSFUL");
        intentFilter2_.addAction("com.garlerio.access.apps.musicplayer.DOWNLOAD_REMOVED");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which finds the RecyclerView and attaches the adapter; this
        // repeats every time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SimpleTitleListFragment_.FragmentBuilder_ builder() {
        return new SimpleTitleListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = (RecyclerView) hasViews.findViewById(R.id.simple_title_list);
        init();
    }

    /**
     * Keys missing from the bundle leave the field unchanged; fragment arguments survive
     * recreation, so each onCreate reads the same values again.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(SHOW_ARTIST_ARG)) {
                showArtist = args_.getBoolean(SHOW_ARTIST_ARG);
            }
            if (args_.containsKey(ALBUM_ARG)) {
                album = ((Album) args_.getParcelable(ALBUM_ARG));
            }
            if (args_.containsKey(TITLES_ARG)) {
                titles = (args_.getParcelableArrayList(TITLES_ARG));
            }
        }
    }

    /**
     * Actions are added in init_, so these filters match nothing until onCreate has run.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();

    private final BroadcastReceiver onDownloadSuccessfulReceivedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadSuccessfulReceived(intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();

    private final BroadcastReceiver onDownloadRemovedReceivedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadRemovedReceived(intent);
        }

    }
    ;

    @Override
    public void onDestroy() {
        // Both receivers are unregistered first; super.onDestroy then unregisters the aggregator
        // the base registered.
        getActivity().unregisterReceiver(onDownloadSuccessfulReceivedReceiver_);
        getActivity().unregisterReceiver(onDownloadRemovedReceivedReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SimpleTitleListFragment>
    {

        @Override
        public SimpleTitleListFragment build() {
            // The arguments go onto a SimpleTitleListFragment_, so the argument injection and view
            // setup above apply to every built fragment.
            SimpleTitleListFragment_ fragment_ = new SimpleTitleListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ showArtist(boolean showArtist) {
            args.putBoolean(SHOW_ARTIST_ARG, showArtist);
            return this;
        }

        public FragmentBuilder_ album(Album album) {
            args.putParcelable(ALBUM_ARG, album);
            return this;
        }

        public FragmentBuilder_ titles(ArrayList<Title> titles) {
            args.putParcelableArrayList(TITLES_ARG, titles);
            return this;
        }

    }

}
