/*
 * Checks the path where a silent relogin is refused. The account's stored password is changed so
 * the server refuses it, removeSession leaves an unknown session id, and a REST call then has to
 * fail with 401 while the UserService.LOGGED_OUT broadcast arrives. loggedOut is set by a receiver
 * that setUp registers on the local broadcast manager after logging in.
 */
package de.sydevia.cloud.login.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;

import de.sydevia.cloud.CloudTestSupport;
import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.resources.ResourceRestService_;
import de.sydevia.cloud.network.resources.data.RootResult;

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

/** A silent relogin whose stored password is refused ends the login. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private CloudStandIn standIn;
    private UserService userService;
    /**
     * A one-element array so the anonymous receiver can set it; each test instance starts with
     * false.
     */
    private final boolean[] loggedOut = new boolean[1];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartFlow.freshApp();
        standIn = CloudTestSupport.startStandIn(temp.getRoot());
        CloudTestSupport.logIn(app);
        userService = UserService.getInstance(app);
        // Registered after logIn has finished, so only logouts during the test body set the flag.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedOut[0] = true;
            }
        }, new IntentFilter(UserService.LOGGED_OUT));
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop(standIn);
    }

    @Test
    public void aRefusedSilentReloginLogsOutAndFailsTheCall() throws Exception {
        // The server still has the original password, so a relogin with this stored one is
        // refused.
        AccountManager.get(app).setPassword(userService.findLastActiveUser().getAccount(), "alt");
        userService.removeSession();
        // The session id becomes wrong in the background; waiting for it ensures the next call is
        // made with a session the server does not know.
        CloudTestSupport.waitFor(() -> "wrong".equals(userService.findLastActiveUser().getUserData().getSessionId()));

        AtomicReference<RootResult> root = new AtomicReference<>();
        ResourceRestService_.getInstance_(app).getBaseFolder(false, root::set, Request.Priority.NORMAL);
        // Both the call's answer and the logout broadcast are needed, and either may arrive first.
        CloudTestSupport.waitFor(() -> root.get() != null && loggedOut[0]);

        assertEquals(Result.State.Failure, root.get().state);
        // The failure passes the 401 on to the caller.
        assertEquals(401, root.get().errorCode);
        assertFalse(userService.isUserLoggedIn());
    }
}
