/*
 * Builds the onboarding activity, checks that its WebView loads the bundled asset page, drives the
 * page's JavaScript bridge by hand so the progress overlay goes, and checks that the finish button
 * starts LoginActivity.
 */
package com.garlerio.access.apps.musicplayer.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.garlerio.access.apps.musicplayer.R;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;

import de.sydevia.cloud.login.ui.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    @Before
    public void freshApp() throws Exception {
        // Every test starts from a reset app.
        StartFlow.freshApp();
    }

    @Test
    public void pageFromAssetsAndFinishingOpensLogin() throws Exception {
        OnBoardingActivity_ activity = Robolectric.buildActivity(OnBoardingActivity_.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web);
        // The WebView shadow only records the URL; the next line checks that the asset really
        // exists, since open throws if it does not.
        assertEquals("file:///android_asset/onboarding/onboarding_slim/index.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(activity.getAssets().open("onboarding/onboarding_slim/index.html"));

        // the page reports through its HtmlViewer bridge; the progress overlay goes once it has loaded
        OnBoardingActivity.MyJavaScriptInterface bridge =
                (OnBoardingActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HtmlViewer");
        bridge.loadedPage(2, true);
        bridge.loadingFinished();
        // Runs main-looper tasks due within the next second, so work the bridge posted with such a
        // delay is done before the visibility check.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.web_progress).getVisibility());

        activity.findViewById(R.id.finalize_onboarding).performClick();
        // The login screen is not launched, only recorded as the next started activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
