/*
 * Connects OnBoardingActivity to the AndroidAnnotations runtime. It sets the services and restored
 * page state before super.onCreate, then looks up the views and calls init whenever a content view
 * is set. It also saves page state, passes login results to onLoginResult and moves removeProgress
 * onto the UI thread. In onCreate the order is: swap in this instance's notifier, inject and
 * register, run super.onCreate, put the old notifier back, then set the layout. IntentBuilder_
 * builds an intent for this class from a context or either fragment type and picks the matching
 * start call.
 */
package com.garlerio.access.apps.musicplayer.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.account.MusicSessionHandling_;

import de.sydevia.cloud.analytics.TrackingServiceProvider;
import de.sydevia.cloud.login.ui.LoginActivity;
import de.sydevia.cloud.login.user.UserService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnBoardingActivity_ extends OnBoardingActivity implements HasViews, OnViewChangedListener {


    /**
     * Each instance has its own notifier; onViewChanged is reached through it after every
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // make this activity's notifier the current one while dependencies are injected
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services and restored state must exist before super.onCreate and before the layout,
        // because init reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations elsewhere do not attach to this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies the listener registered in init_, which runs onViewChanged
        // and so init.
        setContentView(R.layout.onboarding_activity);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier current at this moment, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        sessionHandling = MusicSessionHandling_.getInstance_(this);
        userService = UserService_.getInstance_(this);
        trackingService = TrackingServiceProvider.getService(this);
        // On a first start the bundle is null, so pageindex stays 0 and lastPageShown stays false.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so views are looked up again and init runs again
        // on any new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OnBoardingActivity_.IntentBuilder_ intent(Context context) {
        return new OnBoardingActivity_.IntentBuilder_(context);
    }

    public static OnBoardingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OnBoardingActivity_.IntentBuilder_(fragment);
    }

    public static OnBoardingActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new OnBoardingActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        main = ((CoordinatorLayout) hasViews.findViewById(R.id.onboarding_main));
        statusbar = hasViews.findViewById(R.id.statusbar_shadow);
        progress = ((FrameLayout) hasViews.findViewById(R.id.web_progress));
        web = ((WebView) hasViews.findViewById(R.id.web));
        finalizeButton = ((TextView) hasViews.findViewById(R.id.finalize_onboarding));
        // The click handler is attached only when the layout contains the finalize button.
        if (finalizeButton != null) {
            finalizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnBoardingActivity_.this.onFinalize();
                }
            });
        }
        // Called last because init uses main, statusbar, progress and web.
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in restoreSavedInstanceState_.
        outState.putInt("pageindex", pageindex);
        outState.putBoolean("lastPageShown", lastPageShown);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pageindex = savedInstanceState.getInt("pageindex");
            lastPageShown = savedInstanceState.getBoolean("lastPageShown");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only the login request code is handled; other results end after the super call.
            case LoginActivity.REQUEST_LOGIN:
                onLoginResult(resultCode);
                break;
        }
    }

    @Override
    protected void removeProgress() {
        // runs the removal on the UI thread
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        // Calls the parent's fade directly; calling removeProgress here would post
                        // the task again.
                        OnBoardingActivity_.super.removeProgress();
                    }
                }, 0);

    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<OnBoardingActivity_.IntentBuilder_> {

        /**
         * Keeps the starting fragment so a result goes back to that fragment and not only to its
         * activity.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OnBoardingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context is the fragment's activity, which is null if the fragment is not
            // attached.
            super(fragment.getActivity(), OnBoardingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), OnBoardingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice is support fragment, then platform fragment, then activity context,
            // then any other context.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    // The options bundle is passed only on API 16 and up, where that overload
                    // exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // A context that is not an activity cannot receive a result, so requestCode is
                    // dropped and the activity is simply started.
                    if ((context instanceof Activity)) {
                        android.support.v4.app.ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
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
