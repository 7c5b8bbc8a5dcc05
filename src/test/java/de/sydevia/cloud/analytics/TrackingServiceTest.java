package de.sydevia.cloud.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;

import de.sydevia.cloud.CloudTestSupport;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    @Test
    public void eachTrackedEventReachesTheAnalyticsTracker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudTestSupport.freshLibrary(app);
        TrackingServiceProvider.getInstance(app).initialize("UA-TEST");

        TrackingService.getInstance(app).track(TrackingEvent.playAllRandom);
        TrackingService.getInstance(app).track(TrackingEvent.filterOffline, true);

        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).newTracker("UA-TEST").getSentHits();
        Map<String, String> event = hits.get(hits.size() - 2);
        assertEquals("ui_action", event.get("category"));
        assertEquals("playAllRadom", event.get("action"));
        Map<String, String> switched = hits.get(hits.size() - 1);
        assertEquals("filterOffline", switched.get("action"));
        assertEquals("1", switched.get("value"));
    }
}
