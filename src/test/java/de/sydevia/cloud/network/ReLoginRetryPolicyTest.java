/*
 * Exercises the retry policy that handles a 401 from a REST call. With a session id the server
 * does not know, getBaseFolder must still succeed after a silent relogin that replaces the id, and
 * the user stays logged in. With the enhanced status header set to 20, the policy's retry must
 * rethrow the error instead of retrying and broadcast UserService.RELOGIN_NECESARRY, after which
 * the user is logged out.
 */
package de.sydevia.cloud.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;

import de.sydevia.cloud.CloudTestSupport;
import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.network.resources.ResourceRestService_;
import de.sydevia.cloud.network.resources.data.RootResult;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;

/** A REST call answered 401: silent relogin and retry, or the relogin screen (enhanced status 20). */
@RunWith(RobolectricTestRunner.class)
public class ReLoginRetryPolicyTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private CloudStandIn standIn;
    /**
     * Fetched after logIn, so it sees the logged-in session.
     */
    private SessionHandlingAccess sessionHandling;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartFlow.freshApp();
        standIn = CloudTestSupport.startStandIn(temp.getRoot());
        CloudTestSupport.logIn(app);
        sessionHandling = SessionHandlingAccess.getInstance(app);
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop(standIn);
    }

    @Test
    public void anUnknownSessionIsRenewedSilentlyAndTheCallRetried() throws Exception {
        UserService.getInstance(app).removeSession();
        // The id is replaced in the background; the call below must only start once the server no
        // longer knows it.
        CloudTestSupport.waitFor(() -> "wrong".equals(sessionHandling.getSessionId()));

        AtomicReference<RootResult> root = new AtomicReference<>();
        ResourceRestService_.getInstance_(app).getBaseFolder(false, root::set, Request.Priority.NORMAL);
        CloudTestSupport.waitFor(() -> root.get() != null);

        assertEquals(Result.State.Success, root.get().state);
        // A new session id shows that a relogin took place, not that the old session was reused.
        assertNotEquals("wrong", sessionHandling.getSessionId());
        assertTrue(UserService.getInstance(app).isUserLoggedIn());
    }

    @Test
    public void anExpiredSessionAsksForTheReloginScreen() throws Exception {
        boolean[] reloginBroadcast = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloginBroadcast[0] = true;
            }
        }, new IntentFilter(UserService.RELOGIN_NECESARRY));
        // The 401 with its header and an empty body is built directly, so the policy is tested
        // without a server round trip.
        NetworkResponse expired = new NetworkResponse(401, new byte[0],
                Collections.singletonMap("X-UI-Enhanced-Status", "20"), false);
        try {
            // In Volley's retry policy, throwing the error means giving up; returning normally
            // would mean try again, which fail reports.
            SessionRequestFactory_.getInstance_(app).getRetryPolicy().retry(new VolleyError(expired));
            fail("an expired session is not retried");
        } catch (VolleyError expected) {
            assertEquals(401, expected.networkResponse.statusCode);
        }
        // The broadcast and the logout may come after retry has thrown, so both are polled.
        CloudTestSupport.waitFor(() -> reloginBroadcast[0] && !UserService.getInstance(app).isUserLoggedIn());
        assertFalse(UserService.getInstance(app).isUserLoggedIn());
    }
}
