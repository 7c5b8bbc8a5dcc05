/*
 * Wires AddToPlaylistDialogFragment to its views and services through AndroidAnnotations. onCreate
 * registers the fragment on its own OnViewChangedNotifier, reads titleIdsToAdd from the arguments
 * and looks up the services. onCreateView inflates the dialog layout. onViewCreated fires the
 * notifier, whose onViewChanged binds the list and the create row, attaches the click handler and
 * calls init.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.PlaylistService_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;

import de.sydevia.cloud.analytics.TrackingServiceProvider;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddToPlaylistDialogFragment_ extends AddToPlaylistDialogFragment    implements 
        HasViews, 
        OnViewChangedListener
{
    public final static String TITLE_IDS_TO_ADD_ARG = "titleIdsToAdd";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that the registration inside init_ lands on it,
        // then puts the previous notifier back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so the lookups in
        // onViewChanged work only while the content view exists.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The dialog layout is inflated, without attaching to the container, only when the base
        // implementation returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.add_to_playlist_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references releases the destroyed views. They are bound again on the
        // next onViewChanged.
        contentView_ = null;
        availablePlaylists = null;
        openCreate = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener)this);
        injectFragmentArguments_();
        // getActivity() is called during onCreate, so the fragment must already be attached.
        playlistService = PlaylistService_.getInstance_(getActivity());
        titleService = TitleService_.getInstance_(getActivity());
        playlistUtil = PlaylistUtil_.getInstance_(getActivity());
        trackingService = TrackingServiceProvider.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AddToPlaylistDialogFragment_.FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        availablePlaylists = (ListView) hasViews.findViewById(R.id.add_playlist_available_lists);
        openCreate = (LinearLayout) hasViews.findViewById(R.id.add_playlist_open_create);
        // A layout without the create row simply gets no click handler.
        if (openCreate != null) {
            openCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddToPlaylistDialogFragment_.this.onOpenCreateNewPlaylistClicked();
                }
            });
        }
        // init runs last because it uses availablePlaylists, which is bound above.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // When there are no arguments or no such key, titleIdsToAdd keeps its current value.
        if (args_ != null) {
            if (args_.containsKey(TITLE_IDS_TO_ADD_ARG)) {
                titleIdsToAdd = args_.getIntArray(TITLE_IDS_TO_ADD_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<AddToPlaylistDialogFragment_.FragmentBuilder_, AddToPlaylistDialogFragment> {

        @Override
        public AddToPlaylistDialogFragment build() {
            AddToPlaylistDialogFragment_ fragment_ = new AddToPlaylistDialogFragment_();
            // The arguments are set before the fragment is returned, so they are in place when
            // injectFragmentArguments_ runs in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AddToPlaylistDialogFragment_.FragmentBuilder_ titleIdsToAdd(int[] titleIdsToAdd) {
            args.putIntArray(TITLE_IDS_TO_ADD_ARG, titleIdsToAdd);
            return this;
        }

    }

}
