/*
 * Tests the login screen opened the way the app opens it: open starts it from a plain caller
 * activity with LoginActivity.start and builds it from the intent recorded as started for a
 * result. One test submits a wrong password and checks that the only outcome is an error toast,
 * with no account stored, nobody logged in and the screen still usable. The other checks that the
 * login button needs both fields filled and an active network, and that losing the network shows
 * the network-state view.
 */
package de.sydevia.cloud.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.garlerio.access.apps.musicplayer.account.MusicAfterLoginService;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;

import de.sydevia.cloud.CloudTestSupport;
import de.sydevia.cloud.R;
import de.sydevia.cloud.login.user.LoginApp;
import de.sydevia.cloud.login.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private CloudStandIn standIn;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartFlow.freshApp();
        // Without a flag, startStandIn copies the sample store into the temp root.
        standIn = CloudTestSupport.startStandIn(temp.getRoot());
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop(standIn);
    }

    /** Opens the login screen as the app asks for it. */
    private static LoginActivity open() {
        // A plain activity serves as the caller, since start needs an activity to start for a
        // result.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginActivity.start(caller, MusicAfterLoginService.class, LoginApp.Music, null, null, true);
        // start launches for a result, so the intent is read from the for-result queue, not from
        // getNextStartedActivity.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void loginAnswered301TellsWrongCredentials() throws Exception {
        LoginActivity activity = open();
        CloudTestSupport.submitLogin(activity, "falsch");
        String wrongCredentials = app.getString(R.string.error_wrong_credentials);
        // Waiting on the toast's text marks the refused call as finished before the remaining
        // checks run.
        CloudTestSupport.waitFor(() -> wrongCredentials.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        // No account of the library's account type is added on a refused login.
        assertEquals(0, AccountManager.get(app).getAccountsByType("de.sydevia.Account").length);
        assertFalse(UserService.getInstance(app).isUserLoggedIn());
        // The button is enabled again, so the user can retry.
        assertTrue(activity.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void theLoginButtonNeedsUserNamePasswordAndNetwork() {
        LoginActivity activity = open();
        View button = activity.findViewById(R.id.login_button);
        ((EditText) activity.findViewById(R.id.login_username_input)).setText(CloudTestSupport.USER);
        // With only the user name filled the button stays disabled.
        assertFalse(button.isEnabled());
        ((EditText) activity.findViewById(R.id.login_password_input)).setText(CloudTestSupport.PASSWORD);
        assertTrue(button.isEnabled());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network changes nothing on its own; the connectivity broadcast must
        // be sent and the looper idled for the screen's receiver to react.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());
        // The network-state view is shown once the button is disabled for lack of a network.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_network_state).getVisibility());
    }
}
