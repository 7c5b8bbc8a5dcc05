/*
 * Concrete EmptyMusicFragment that does the wiring through the AndroidAnnotations view API. In
 * onCreate it fetches the service singletons, restores isRefreshing and registers a local receiver
 * for the MusicSynchronizer SYNC_DONE action that calls onSyncDone(). The receiver is unregistered
 * in onDestroy. onCreateView inflates empty_music_fragment. onViewCreated then triggers
 * onViewChanged, which finds the refresh text and progress bar and attaches the click handlers.
 * onDestroyView nulls the view references, which onSyncDone checks. Instances come from
 * FragmentBuilder_, which create() uses.
 */
package com.garlerio.access.apps.musicplayer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.account.MusicSessionHandling_;
import com.garlerio.access.apps.musicplayer.connectivity.ConnectivityUtil_;
import com.garlerio.access.apps.musicplayer.db.MusicSynchronizer_;
import com.garlerio.access.apps.musicplayer.db.TitleService_;

import de.sydevia.cloud.analytics.TrackingServiceProvider;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmptyMusicFragment_
    extends EmptyMusicFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view held from onCreateView until onDestroyView; findViewById searches only inside it.
     */
    private View contentView_;

    /**
     * Each fragment has its own notifier, so view binding reaches only this fragment's listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onSyncDoneReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(
            Context context,
            Intent intent) {
            // The intent's contents are ignored; any broadcast matching intentFilter1_ counts as a
            // finished sync.
            onSyncDone();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ runs, so the registration inside init_
        // lands on it. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so services, isRefreshing and the filter action are all set
        // before the receiver is registered below.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Stays registered until onDestroy, so sync notices can arrive while no view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onSyncDoneReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view exists or after onDestroyView, and onViewChanged then skips
        // the missing views.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the superclass if it supplies one; otherwise it inflates the layout
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.empty_music_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the references cleared, onSyncDone can tell that no view is present, and destroyed
        // views are not held.
        contentView_ = null;
        textRefresh = null;
        refreshingProgress = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        trackingService = TrackingServiceProvider.getInstance(getActivity());
        connectivityUtil = ConnectivityUtil_.getInstance_(getActivity());
        titleService = TitleService_.getInstance_(getActivity());
        musicSynchronizer = MusicSynchronizer_.getInstance_(getActivity());
        sessionHandling = MusicSessionHandling_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        // The filter matches only this one action string.
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.db.MusicSynchronizer.SYNC_DONE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands this fragment to onViewChanged once the view exists, so binding always follows
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout gives null, and each click handler is set only on a view
        // that was found.
        textRefresh = ((TextView) hasViews.findViewById(R.id.empty_music_text_refresh));
        refreshingProgress = ((ProgressBar) hasViews.findViewById(R.id.empty_music_refreshing_progress));
        View view_empty_music_text_link = hasViews.findViewById(R.id.empty_music_text_link);
        View view_empty_music_text_logout = hasViews.findViewById(R.id.empty_music_text_logout);
        if (view_empty_music_text_link!= null) {
            view_empty_music_text_link.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTextLinkClicked();
                }

            }
            );
        }
        if (view_empty_music_text_logout!= null) {
            view_empty_music_text_logout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTextLogoutClicked();
                }

            }
            );
        }
        if (textRefresh!= null) {
            textRefresh.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTextRefreshClicked();
                }

            }
            );
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_.
        outState.putBoolean("isRefreshing", isRefreshing);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on first creation, which leaves isRefreshing false.
        if (savedInstanceState!= null) {
            isRefreshing = savedInstanceState.getBoolean("isRefreshing");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; after this, sync broadcasts no longer reach
        // onSyncDone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onSyncDoneReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, EmptyMusicFragment>
    {


        @Override
        public EmptyMusicFragment build() {
            EmptyMusicFragment_ fragment_ = new EmptyMusicFragment_();
            // Passes on the argument bundle the builder collected.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
