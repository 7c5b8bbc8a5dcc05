/*
 * Tests UpdateService.check for version 2.1.3. check writes a JSON config from config into the
 * server's store under apps/, runs the update check against that URL and waits for the update
 * dialog. A newer current version gives an optional dialog with cancel, and a version below the
 * minimum or on the black list gives a forced dialog that ok and Back do not close. With no config
 * at the URL, a config stored in the app's files decides, and the check clears a forced flag once
 * a config finds this version current.
 */
package de.sydevia.cloud.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garlerio.access.apps.musicplayer.activity.StartFlow;

import de.sydevia.cloud.CloudTestSupport;
import de.sydevia.cloud.R;
import de.sydevia.cloud.update.dialog.UpdateDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;

/** The update check of the app version 2.1.3 against the config the download host serves. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * The version every check runs as; each config is compared against it.
     */
    private static final String VERSION = "2.1.3";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private CloudStandIn standIn;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartFlow.freshApp();
        standIn = CloudTestSupport.startStandIn(temp.getRoot());
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop(standIn);
    }

    /**
     * blackListed is pasted into the JSON array as it is, so callers pass quoted versions, or
     * nothing for an empty list.
     */
    private static String config(String current, String minimum, String blackListed) {
        return "{\"currentVersion\":\"" + current + "\",\"minimumVersion\":\"" + minimum + "\","
                + "\"blackList\":[" + blackListed + "],"
                + "\"updateTitle\":\"Neu\",\"updateText\":\"Es gibt eine neue Version\","
                + "\"forceUpdateTitle\":\"Pflicht\",\"forceUpdateText\":\"Bitte aktualisieren\","
                + "\"updateUri\":\"http://downloads.example/apps/neu.apk\"}";
    }

    /** Serves the config and runs the check; returns the dialog it shows. */
    private DialogFragment check(String name, String config) throws Exception {
        // The file goes under apps/ in the store folder the server was started on, so the URL
        // passed below finds it.
        Files.write(new File(temp.getRoot(), "apps/" + name).toPath(), config.getBytes(StandardCharsets.UTF_8));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpdateService.check(activity, standIn.baseUrl() + "/apps/" + name, VERSION);
        // Each check builds a new activity, so dialog sees only this check's dialog.
        CloudTestSupport.waitFor(() -> dialog(activity) != null);
        return dialog(activity);
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UpdateDialog.class.getName());
        // Also null while the fragment exists but its dialog has not been created yet.
        return dialog == null || dialog.getDialog() == null ? null : dialog;
    }

    private static String title(DialogFragment dialog) {
        return ((TextView) dialog.getDialog().findViewById(R.id.html_dialog_title)).getText().toString();
    }

    @Test
    public void aNewerCurrentVersionOffersAnOptionalUpdate() throws Exception {
        DialogFragment dialog = check("optional.json", config("2.2.0", "2.0.0", ""));

        assertEquals("Neu", title(dialog));
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.cancel).getVisibility());
        // An optional update leaves the forced flag off.
        assertFalse(UpdateService.isUpdateForced());
        // version parts compare as numbers: 2.1.10 is newer than 2.1.3
        assertEquals("Neu", title(check("tenth.json", config("2.1.10", "2.0.0", ""))));
    }

    @Test
    public void aVersionBelowTheMinimumOrOnTheBlackListMustBeUpdated() throws Exception {
        // Current and minimum are both 2.2.0, so 2.1.3 is below the minimum and the update is
        // forced.
        DialogFragment belowMinimum = check("minimum.json", config("2.2.0", "2.2.0", ""));
        assertEquals("Pflicht", title(belowMinimum));
        // The forced dialog hides cancel, leaving ok as the only way on.
        assertEquals(View.GONE, belowMinimum.getDialog().findViewById(R.id.cancel).getVisibility());

        belowMinimum.getDialog().findViewById(R.id.ok).performClick();
        // ok opens the config's updateUri as the started intent's data.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("http://downloads.example/apps/neu.apk", opened.getDataString());
        assertTrue("a forced update stays open", belowMinimum.getDialog().isShowing());
        belowMinimum.getDialog().onBackPressed();
        assertTrue("Back does not close a forced update", belowMinimum.getDialog().isShowing());

        // The minimum 2.0.0 is met and 2.1.3 is the current version, so only the black list entry
        // forces the update.
        DialogFragment blackListed = check("blacklist.json", config("2.1.3", "2.0.0", "\"2.1.3\""));
        assertEquals("Pflicht", title(blackListed));
    }

    @Test
    public void withoutAnAnswerTheStoredConfigThenTheBundledOneDecides() throws Exception {
        // The file the check keeps a config in, under the app's files folder.
        File stored = new File(app.getFilesDir(), "UpdateConfig.json");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // a forced update left by an earlier check is cleared once a config finds this version current
        UpdateService.setForceUpdate(true);
        UpdateService.check(activity, standIn.baseUrl() + "/apps/missing.json", VERSION);
        // missing.json is not in the store, so this check gets no config from the server.
        CloudTestSupport.waitFor(() -> !UpdateService.isUpdateForced());
        // The check has written a stored config even though the server had none.
        assertTrue(stored.exists());
        assertNull("the bundled config names this version as current", dialog(activity));

        // A stored config that forces the update; the second check, again without an answer, must
        // use it.
        Files.write(stored.toPath(), config("2.2.0", "2.2.0", "").getBytes(StandardCharsets.UTF_8));
        UpdateService.check(activity, standIn.baseUrl() + "/apps/missing.json", VERSION);
        CloudTestSupport.waitFor(() -> dialog(activity) != null);
        assertEquals("Pflicht", title(dialog(activity)));
    }
}
