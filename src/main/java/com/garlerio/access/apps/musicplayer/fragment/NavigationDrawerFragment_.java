/*
 * Wires a navigation drawer fragment's dependencies, views, click handlers and broadcast receiver
 * into its lifecycle. onCreate installs this fragment's own view-change notifier, and init_ fills
 * the preference and tracking fields and restores the saved entry before the base onCreate runs.
 * Once the view exists, onViewChanged looks up the entries, fills offlineOnly and
 * selectableEntries, attaches click listeners and then calls init(). A receiver registered in
 * onCreate and unregistered in onDestroy forwards offline-only broadcasts to onOfflineOnlyChanged.
 */
package com.garlerio.access.apps.musicplayer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.util.InjectedPlayerPreferences;
import com.garlerio.access.apps.musicplayer.view.IconTextView;

import de.sydevia.cloud.analytics.TrackingServiceProvider;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationDrawerFragment_
    extends NavigationDrawerFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Empty at construction; init_ adds the action before onCreate registers the receiver with
     * this filter.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onOfflineOnlyChangedReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            onOfflineOnlyChanged(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registerOnViewChangedListener call in
        // init_ attach to it, and restoring the previous one afterwards leaves any outer notifier
        // as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate so the injected fields and the restored currentEntry are
        // set first, and before registerReceiver so the filter already carries its action.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered on the activity; the matching unregister is in onDestroy, so the receiver
        // lives from create to destroy, not just while the view exists.
        getActivity().registerReceiver(onOfflineOnlyChangedReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so lookups return null and
        // the null checks in onViewChanged skip those entries.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the layout is normally inflated here
        // with attachToRoot false, leaving the container to attach it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.navigation_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the view references once the view hierarchy is gone.
        offlineOnly = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appPreferences = InjectedPlayerPreferences.create(getActivity());
        trackingService = TrackingServiceProvider.getInstance(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        intentFilter1_.addAction("com.garlerio.access.apps.musicplayer.OFFLINE_ONLY_CHANGED");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying here runs onViewChanged only after the content view exists, so findViewById
        // can resolve the entries.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        offlineOnly = ((SwitchCompat) hasViews.findViewById(R.id.nav_offline_only));
        // Only My Music and Playlists go in this list; they keep a highlight, while the other four
        // entries only call back through onStartingEntryClicked and never change the highlight.
        ArrayList<IconTextView> _nonViewInjectionList0 = new ArrayList<IconTextView>();
        IconTextView view_nav_my_music = ((IconTextView) hasViews.findViewById(R.id.nav_my_music));
        IconTextView view_nav_playlists = ((IconTextView) hasViews.findViewById(R.id.nav_playlists));
        View view_nav_setttings = (hasViews.findViewById(R.id.nav_setttings));
        View view_nav_help = (hasViews.findViewById(R.id.nav_help));
        View view_nav_played_frequently = (hasViews.findViewById(R.id.nav_played_frequently));
        View view_nav_latest_played = (hasViews.findViewById(R.id.nav_latest_played));
        if (view_nav_my_music!= null) {
            _nonViewInjectionList0 .add(view_nav_my_music);
            view_nav_my_music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationDrawerFragment_.this.onSelectingEntryClicked(view);
                }
            });
        }
        if (view_nav_playlists!= null) {
            _nonViewInjectionList0 .add(view_nav_playlists);
            view_nav_playlists.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationDrawerFragment_.this.onSelectingEntryClicked(view);
                }
            });
        }
        // Contains only entries found in the layout, so it is empty if neither view exists.
        selectableEntries = _nonViewInjectionList0;
        if (view_nav_setttings!= null) {
            view_nav_setttings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationDrawerFragment_.this.onStartingEntryClicked(view);
                }
            });
        }
        if (view_nav_help!= null) {
            view_nav_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationDrawerFragment_.this.onStartingEntryClicked(view);
                }
            });
        }
        if (view_nav_played_frequently!= null) {
            view_nav_played_frequently.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationDrawerFragment_.this.onStartingEntryClicked(view);
                }
            });
        }
        if (view_nav_latest_played!= null) {
            view_nav_latest_played.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationDrawerFragment_.this.onStartingEntryClicked(view);
                }
            });
        }
        // Called last because init() needs offlineOnly; it sets the checked state before adding
        // the listener, so the initial value does not trigger tracking or a broadcast.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MenuEntry is an enum and therefore Serializable; restoreSavedInstanceState_ reads it
        // back under the same key.
        outState.putSerializable("currentEntry", currentEntry);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Yields null if the key is absent, in which case initSelection falls back to MyMusic.
            currentEntry = ((MenuEntry) savedInstanceState.getSerializable("currentEntry"));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base onDestroy, using the same activity the receiver was
        // registered on.
        getActivity().unregisterReceiver(onOfflineOnlyChangedReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NavigationDrawerFragment>
    {


        @Override
        public NavigationDrawerFragment build() {
            NavigationDrawerFragment_ fragment_ = new NavigationDrawerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
