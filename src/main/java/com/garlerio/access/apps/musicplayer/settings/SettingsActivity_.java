/*
 * Settings activity that adds view binding, up navigation and session broadcasts to
 * BaseSettingsActivity. onCreate installs a view-change notifier and registers this activity with
 * it. Once the layout is set, onViewChanged looks up the toolbar and configures it. A logged-out
 * broadcast reopens the music activity and is received from onCreate to onDestroy. A relogin
 * broadcast opens the relogin screen and is received only between onStart and onStop.
 */
package com.garlerio.access.apps.musicplayer.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.access.apps.musicplayer.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_ extends BaseSettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Both filters get their actions in registerReceivers, before either receiver is registered.
     */
    private final IntentFilter logoutFilter = new IntentFilter();
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SettingsActivity_.this.openMusicActivity();
        }

    }
;
    private final IntentFilter reloginFilter = new IntentFilter();
    private final BroadcastReceiver reloginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            SettingsActivity_.this.openReloginScreen();
        }

    }
;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The injector has to be the current notifier while registerOnViewChangedListener runs
        // inside registerReceivers, so this activity is attached to it; the previous notifier is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
        registerReceivers(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call goes through the override below, which fires onViewChanged and so sets up the
        // toolbar.
        setContentView(R.layout.settings_activity);
    }

    private void registerReceivers(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        logoutFilter.addAction("de.sydevia.cloud.login.user.LOGGED_OUT");
        reloginFilter.addAction("de.sydevia.cloud.login.user.RELOGIN_NECESARRY");
        // Only the logout receiver is registered here; the relogin receiver is registered in
        // onStart and removed in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, logoutFilter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the injector, so the toolbar is found again
        // whenever the content view changes.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public static IntentBuilder createBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar must be assigned before setupToolbar passes it to setSupportActionBar.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.settings_toolbar));
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // Tapping the home/up button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // While the activity is stopped, this screen does not receive relogin broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(reloginReceiver, reloginFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloginReceiver);
        super.onStop();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, SettingsActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the start target in this order: support fragment, framework fragment, an
            // Activity context, then any other context. Only the last case calls startActivity,
            // which delivers no result. The JELLY_BEAN checks pass lastOptions only where an
            // overload takes options.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity)(context)), intent, requestCode, lastOptions);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent,lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }
}
