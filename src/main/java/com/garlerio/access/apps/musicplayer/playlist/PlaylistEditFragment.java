/*
 * Sets up the playlist edit dialog: it fills in the dialog's arguments and services, supplies its
 * view, binds its child views and runs entry-order saving off the main thread. onCreate registers
 * the fragment on its own notifier while injecting dependencies, and onCreateView keeps the root
 * view. onViewCreated then fires the notifier, and its onViewChanged call finds the list and
 * buttons through findViewById on that root, wires save and cancel, and calls setUpRecyclerView.
 * onDestroyView drops the view references, which are set again when the view is next created. The
 * nested builder stores a playlist and its entries in the arguments under the same keys that
 * readArguments reads.
 */
package com.garlerio.access.apps.musicplayer.playlist;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.db.PlayList;
import com.garlerio.access.apps.musicplayer.db.PlaylistService_;
import com.garlerio.access.apps.musicplayer.db.Title;
import com.garlerio.access.apps.musicplayer.playlist.remote.PlaylistSyncService_;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaylistEditFragment extends com.garlerio.access.apps.musicplayer.playlist.PlaylistEditDialog
    implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listeners registered during injection belong to this fragment's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Runs before super.onCreate, so the arguments and services are already in place when the
        // base class's onCreate executes.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier leaves the shared slot as it was before this fragment
        // registered.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when there is no root view to
        // search.
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container, 
        Bundle savedInstanceState
    ) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may supply its own view; only when it returns null is
        // playlist_edit_fragment inflated, without attaching it to the container, since the
        // framework adds the returned view itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.playlist_edit_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no views from a destroyed hierarchy; onViewChanged sets
        // recyclerView again for the next view.
        rootView = null;
        recyclerView = null;
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        playlistService = PlaylistService_.getInstance_(getActivity());
        playlistUtil = PlaylistUtil_.getInstance_(getActivity());
        playlistSyncService = PlaylistSyncService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View aView, Bundle savedInstanceState) {
        super.onViewCreated(aView, savedInstanceState);
        // Passes this fragment as the view source, so lookups go through findViewById above and
        // depend on rootView, which onCreateView set earlier.
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static PlaylistEditFragmentBuilder newBuilder() {
        return new PlaylistEditFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews view) {
        recyclerView = ((RecyclerView) view.findViewById(R.id.playlist_edit_list));
        View viewSave = view.findViewById(R.id.playlist_edit_save);
        View viewCancel = view.findViewById(R.id.playlist_edit_cancel);
        // Each button is wired only if the layout contains it.
        if (viewSave != null) {
            viewSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PlaylistEditFragment.this.saveAndDismiss();
                }

            }
            );
        }
        if (viewCancel != null) {
            viewCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PlaylistEditFragment.this.closeDialog();
                }

            }
            );
        }
        // Called last, after recyclerView has been assigned.
        setUpRecyclerView();
    }

    private void readArguments() {
        Bundle args_ = getArguments();
        // With no arguments or a missing key, playlist and titles are left unchanged.
        if (args_!= null) {
            if (args_ .containsKey("playList")) {
                playlist = ((PlayList) args_ .getParcelable("playList"));
            }
            if (args_ .containsKey("playlistEntries")) {
                titles = args_ .getParcelableArrayList("playlistEntries");
            }
        }
    }

    // runs the base implementation on a background thread
    @Override
    void saveEntryOrder() {
        // The task is queued with zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PlaylistEditFragment.super.saveEntryOrder();
                } catch (Throwable e) {
                    // Any Throwable from the save goes to the default uncaught-exception handler
                    // instead of escaping the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class PlaylistEditFragmentBuilder
        extends FragmentBuilder
    {

        @Override
        public PlaylistEditDialog build() {
            PlaylistEditFragment fragment_ = new PlaylistEditFragment();
            // args holds whatever the setters put in, and readArguments reads it back during
            // onCreate.
            fragment_ .setArguments(args);
            return fragment_;
        }

        public PlaylistEditFragmentBuilder setPlaylist(PlayList value) {
            args.putParcelable("playList", value);
            return this;
        }

        public PlaylistEditFragmentBuilder setPlaylistEntries(ArrayList< Title > value) {
            args.putParcelableArrayList("playlistEntries", value);
            return this;
        }

    }

}
