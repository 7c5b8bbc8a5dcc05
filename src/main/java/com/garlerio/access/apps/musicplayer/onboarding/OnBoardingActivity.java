/*
 * Shows onboarding as a local HTML page in a WebView and remembers which page the page's script
 * last reported. init sizes the status bar spacer, sets up the WebView and loads the page. After
 * each load, the screen size in dp, the status bar flag and the stored page index go to the
 * script's startOnboarding function. The script calls back through the HtmlViewer bridge to record
 * pages and to drop the progress overlay. onFinalize tracks whether the last page was reached and
 * starts login, and onLoginResult decides what follows. init needs the view fields and services
 * set before it runs.
 */
package com.garlerio.access.apps.musicplayer.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.account.MusicSessionHandling;
import com.garlerio.access.apps.musicplayer.activity.MusicActivity;
import com.garlerio.access.apps.musicplayer.util.LayoutHelper;

import de.sydevia.cloud.analytics.TrackingEvent;
import de.sydevia.cloud.analytics.TrackingService;
import de.sydevia.cloud.login.user.UserService;

public class OnBoardingActivity extends AppCompatActivity {

    private static final String TAG = OnBoardingActivity.class.getSimpleName();

    /**
     * Closes the calling activity after starting this screen, so going back does not return to it.
     */
    public static void startOnBoarding(Activity activity) {
        OnBoardingActivity_.intent(activity).start();
        activity.finish();
    }

    /**
     * Last page index reported by the script; it is passed back into startOnboarding on every
     * load, so a reload resumes at that page.
     */
    int pageindex;

    /**
     * Becomes true once the script reports the last page and is never reset here; it picks the
     * tracking event in onFinalize.
     */
    boolean lastPageShown;

    MusicSessionHandling sessionHandling;

    UserService userService;

    TrackingService trackingService;

    CoordinatorLayout main;

    View statusbar;

    FrameLayout progress;

    WebView web;

    TextView finalizeButton;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    void init() {
        progress.setVisibility(View.VISIBLE);

        int statusBarHeight = LayoutHelper.getStatusBarHeight(this);
        // A height of zero or less means no space is reserved, so the spacer is removed instead of
        // sized.
        final boolean statusbarVisible = statusBarHeight > 0;
        if (statusbarVisible) {
            statusbar.getLayoutParams().height = statusBarHeight;
        } else {
            statusbar.setVisibility(View.GONE);
        }

        web.getSettings().setJavaScriptEnabled(true);
        // Page script reaches the inner class as window.HtmlViewer; only methods marked
        // JavascriptInterface are callable.
        web.addJavascriptInterface(new MyJavaScriptInterface(), "HtmlViewer");
        final DisplayMetrics metrics = new DisplayMetrics();
        // Metrics are in pixels; dividing by density gives dp, e.g. 1080 px at density 3.0 gives
        // 360.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final boolean layoutUnderStatusbar = statusbarVisible;
        web.setWebViewClient(new WebViewClient() {
            // Runs after every load, including reloads, so the script restarts with the current
            // pageindex, e.g. startOnboarding(360,640,true,2).
            @Override
            public void onPageFinished(WebView wv, String url) {
                // hand the screen size in dp, the status bar layout and the current page to the page script
                wv.loadUrl("javascript:(function () { startOnboarding("
                        + (int) (metrics.widthPixels / metrics.density) + ","
                        + (int) (metrics.heightPixels / metrics.density) + ","
                        + layoutUnderStatusbar + ","
                        + pageindex
                        + ");})()");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are only logged; nothing else reacts to them here.
                Log.e("XXX", errorCode + ": " + description);
            }
        });

        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });
        web.loadUrl("file:///android_asset/onboarding/onboarding_slim/index.html");

        // Below API 21 the root, WebView and overlay stop applying system window insets as
        // padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            main.setFitsSystemWindows(false);
            web.setFitsSystemWindows(false);
            progress.setFitsSystemWindows(false);
        }

    }

    /**
     * Methods here are invoked from page script on the WebView's bridge thread, not the UI thread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        @SuppressWarnings({"unused"})
        public void log(String message) {
            Log.i("JAVASCRIPT", message);
        }

        @JavascriptInterface
        @SuppressWarnings({"unused"})
        public void loadedPage(int index, boolean lastpage) {
            // Only records state; no view is touched, so no UI-thread switch is needed.
            updatePage(index, lastpage);
        }

        @JavascriptInterface
        @SuppressWarnings({"unused"})
        public void loadingFinished() {
            // View work must happen on the UI thread; the subclass override of removeProgress
            // posts it there.
            removeProgress();
        }
    }

    /**
     * Bound to the finalize button, so it can run before the last page is reached; that case is
     * tracked as a skip.
     */
    void onFinalize() {
        if (lastPageShown) {
            trackingService.track(TrackingEvent.startLoginAfterOnboarding);
        } else {
            trackingService.track(TrackingEvent.skippedOnboarding);
        }
        sessionHandling.startLoginFromOnboarding(this);
    }

    /**
     * Any result other than OK closes this screen only when no user is logged in; otherwise it
     * stays open.
     */
    protected void onLoginResult(int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            MusicActivity.start(this);
        } else if (!userService.isUserLoggedIn()) {
            finish();
        }
    }

    /**
     * Fades out the progress overlay and hides it afterwards, so the user can see and
     * interact with the element below it.
     */
    protected void removeProgress() {
        // If setting up the fade throws, the catch still hides the overlay at once so it cannot
        // block the page.
        try {
            progress.animate().alpha(0).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    animator.removeListener(this);
                    progress.setVisibility(View.GONE);
                }
            }).start();
        } catch (final Exception e) {
            Log.e(TAG, "problem removing progress", e);
            progress.setVisibility(View.GONE);
        }
    }


    private void updatePage(int index, boolean lastpage) {
        pageindex = index;
        // Latches: with pages reported as 0, 3 (last), 1, the flag stays true after page 1.
        if (lastPageShown == false && lastpage) {
            lastPageShown = true;
        }
    }

}
