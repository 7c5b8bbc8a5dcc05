/*
 * Fetches the root folder from the server started on the sample store, then the metadata of its
 * first child, and checks how listings become ReSTFSResource trees. The root carries an ETag and
 * its trash folder is picked out; the child is a container whose resource URI ends in its id; and
 * each resource inside that folder points back to it as its parent. setUp logs in first, so both
 * calls run as the logged-in user.
 */
package de.sydevia.cloud.network.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.Request;
import com.garlerio.access.apps.musicplayer.activity.StartFlow;

import de.sydevia.cloud.CloudTestSupport;
import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.network.resources.data.ResourceType;
import de.sydevia.cloud.network.resources.data.RootResult;

import java.util.ArrayList;
import java.util.List;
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

@RunWith(RobolectricTestRunner.class)
public class ResourceRestServiceTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CloudStandIn standIn;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartFlow.freshApp();
        standIn = CloudTestSupport.startStandIn(temp.getRoot());
        CloudTestSupport.logIn(app);
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop(standIn);
    }

    @Test
    public void folderListingsAreParsedIntoResources() throws Exception {
        ResourceRestService service = ResourceRestService_.getInstance_(RuntimeEnvironment.getApplication());
        AtomicReference<RootResult> root = new AtomicReference<>();
        // The answer comes back through the listener later, so it is polled for.
        service.getBaseFolder(false, root::set, Request.Priority.NORMAL);
        CloudTestSupport.waitFor(() -> root.get() != null);

        assertEquals(Result.State.Success, root.get().state);
        assertNotNull(root.get().getRoot().getETag());
        assertNotNull("the trash child is taken as the trash folder", root.get().getTrash());
        // The root's first child is taken as the music folder, which rests on the order the sample
        // store lists it in.
        ReSTFSResource music = root.get().getChildren().iterator().next();
        assertEquals("Musik", music.getName());
        assertEquals(ResourceType.Container, music.getResourceType());
        assertTrue(music.getResourceURI().endsWith("/" + music.getId()));

        AtomicReference<Result<ReSTFSResource>> folder = new AtomicReference<>();
        service.getRemoteDirectoryMetadata(music.getId(), folder::set, Request.Priority.NORMAL);
        CloudTestSupport.waitFor(() -> folder.get() != null);

        List<String> artists = new ArrayList<>();
        for (ReSTFSResource child : folder.get().data.getChildren()) {
            artists.add(child.getName());
            // Each child's parent must equal the very folder object that was returned.
            assertEquals(folder.get().data, child.getParent());
        }
        // The names and order of the folders as the sample store lists them.
        assertEquals(List.of("Anna Beispiel", "Bernd Muster"), artists);
    }
}
