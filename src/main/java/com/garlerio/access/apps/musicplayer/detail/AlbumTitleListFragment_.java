/*
 * Adds the wiring for AlbumTitleListFragment. onCreate reads the fragment arguments into fields
 * and creates the player controller and tracking service. onViewCreated fires a view-changed
 * notification; onViewChanged then binds pager, tabs, separator and header and calls initViews.
 * onDestroyView drops those references. FragmentBuilder_ collects the arguments under the same
 * keys that injectFragmentArguments_ reads back.
 */
package com.garlerio.access.apps.musicplayer.detail;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.player.AsyncPlayerController;

import de.sydevia.cloud.analytics.TrackingServiceProvider;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlbumTitleListFragment_ extends AlbumTitleListFragment implements HasViews, OnViewChangedListener 
{
    public static final String RECORDS_ARG = "records";
    public static final String SHOW_ARTIST_ARG = "showArtist";
    public static final String TITLES_ARG = "titles";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ goes to it, and restores
        // the previous notifier afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so arguments and services are already set when the base
        // class's lifecycle continues.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because there is no content
        // view then.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the fragment's own layout only when the base class supplied no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.album_title_list_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears view fields so a destroyed view is not held; onViewChanged binds them again when
        // a new view is created.
        pager = null;
        tabs = null;
        separator = null;
        header = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        playerController = AsyncPlayerController.create(getActivity());
        trackingService = TrackingServiceProvider.getTrackingService(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which binds the views and runs initViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = ((ViewPager) hasViews.findViewById(R.id.album_title_view_pager));
        tabs = ((TabLayout) hasViews.findViewById(R.id.album_title_tabs));
        separator = hasViews.findViewById(R.id.album_title_separator);
        header = hasViews.findViewById(R.id.album_title_tabs_header);
        // Called only after all four views are assigned, because initViews and its helpers use
        // pager, tabs and header.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves the field unchanged, which is null for lists and false for
            // showArtist on a new instance.
            if (args_.containsKey("titles")) {
                titles = args_.getParcelableArrayList("titles");
            }
            if (args_.containsKey("records")) {
                records = args_.getParcelableArrayList("records");
            }
            if (args_.containsKey("showArtist")) {
                showArtist = args_.getBoolean("showArtist");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AlbumTitleListFragment>
    {


        @Override
        public AlbumTitleListFragment build() {
            // Each build returns a new fragment carrying the arguments collected so far.
            AlbumTitleListFragment_ fragment_ = new AlbumTitleListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ titles(ArrayList<Title> titles) {
            args.putParcelableArrayList("titles", titles);
            return this;
        }

        public FragmentBuilder_ records(ArrayList<Album> records) {
            args.putParcelableArrayList("records", records);
            return this;
        }

        public FragmentBuilder_ showArtist(boolean showArtist) {
            args.putBoolean("showArtist", showArtist);
            return this;
        }

    }

}
