package standin.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.Request;

import de.sydevia.cloud.R;
import de.sydevia.cloud.login.data.LoginData;
import de.sydevia.cloud.login.service.LoginResultListener;
import de.sydevia.cloud.login.service.LoginService;
import de.sydevia.cloud.login.user.User;
import de.sydevia.cloud.login.user.UserService;
import de.sydevia.cloud.network.PagedResult;
import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.SessionHandlingAccess;
import de.sydevia.cloud.network.resources.ResourceRestService_;
import de.sydevia.cloud.network.resources.data.MusicResource;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.network.resources.data.RootResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.droitateddb.DbCreator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's own cloud client (LoginService, ResourceRestService) against the cloud stand-in, with
 * cloud.url pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStandInTest {

    private static final File SAMPLE = new File("stubs/standin/store/fs/Musik");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private File store;
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws IOException {
        app = RuntimeEnvironment.getApplication();
        store = temp.newFolder("store");
        cloud = CloudStandIn.start(store, "anna", "geheim");
        System.setProperty("cloud.url", cloud.baseUrl());
    }

    @After
    public void stopCloud() {
        System.clearProperty("cloud.url");
        cloud.stop();
    }

    @Test
    public void loginGivesANewSessionEachTimeAndWrongPasswordIsRejected() {
        LoginService loginService = new LoginService(app);

        LoginData first = (LoginData) login(loginService, "anna", "geheim");
        LoginData second = (LoginData) login(loginService, "anna", "geheim");
        Object wrong = login(loginService, "anna", "falsch");

        assertFalse(first.getUserId().isEmpty());
        assertFalse(first.getSessionId().isEmpty());
        assertEquals(first.getUserId(), second.getUserId());
        assertNotEquals(first.getSessionId(), second.getSessionId());
        assertEquals(app.getString(R.string.error_wrong_credentials), wrong);
    }

    @Test
    public void listingAndMusicSearchAreAnsweredFromTheStore() throws IOException {
        File album = new File(store, "fs/Sammlung/Nachtzug");
        album.mkdirs();
        new File(store, "fs/Leer").mkdirs();
        Files.copy(new File(SAMPLE, "Bernd Muster/Nachtzug/02 Ankunft.mp3").toPath(), new File(album, "b.mp3").toPath());
        Files.copy(new File(SAMPLE, "Anna Beispiel/Morgenlicht/01 Erster Ton.mp3").toPath(), new File(album, "a.mp3").toPath());
        Files.write(new File(album, "notes.txt").toPath(), "no music".getBytes());
        // on Wi-Fi: the app's default setting uses the network on Wi-Fi only
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        logIn((LoginData) login(new LoginService(app), "anna", "geheim"));
        ResourceRestService_ rest = ResourceRestService_.getInstance_(app);

        AtomicReference<RootResult> root = new AtomicReference<>();
        rest.getBaseFolder(false, root::set, Request.Priority.NORMAL);
        List<String> names = new ArrayList<>();
        for (ReSTFSResource child : await(root).getChildren()) {
            names.add(child.getName());
        }
        AtomicReference<PagedResult<Collection<MusicResource>>> music = new AtomicReference<>();
        rest.getAllRemoteMusic(music::set, Request.Priority.NORMAL);
        List<MusicResource> titles = new ArrayList<>(await(music).data);
        AtomicReference<Result<Collection<ReSTFSResource>>> search = new AtomicReference<>();
        rest.getSearchQueryResults("NOTES", null, search::set, Request.Priority.NORMAL);

        assertEquals(List.of("Leer", "Sammlung"), names);
        assertEquals(2, titles.size());
        assertEquals("Erster Ton", titles.get(0).getTitle());
        assertEquals("Morgenlicht", titles.get(0).getAlbum());
        assertEquals("Anna Beispiel", titles.get(0).getArtist());
        assertEquals("Jazz", titles.get(0).getGenre());
        assertEquals(1, titles.get(0).getTrack());
        assertEquals(3, titles.get(0).getDuration());
        assertNotNull(titles.get(0).getThumbnailURI());
        assertEquals("Ankunft", titles.get(1).getTitle());
        assertEquals(null, titles.get(1).getThumbnailURI());
        assertEquals("notes.txt", await(search).data.iterator().next().getName());
    }

    /** LoginData on success, the error message otherwise. */
    private Object login(LoginService loginService, String user, String password) {
        AtomicReference<Object> result = new AtomicReference<>();
        loginService.login(user, password, new LoginResultListener() {
            @Override
            public void onSuccess(LoginData loginData) {
                result.set(loginData);
            }

            @Override
            public void onError(String message) {
                result.set(message);
            }
        });
        return await(result);
    }

    /** As LoginActivity does after a successful login. */
    private void logIn(LoginData loginData) {
        // the app's start has opened its database before any login (the login of a new user wipes it)
        DbCreator.getInstance(app);
        UserService userService = UserService.getInstance(app);
        User user = userService.createFromLoginData(loginData);
        AtomicReference<Boolean> saved = new AtomicReference<>();
        userService.loginUser(user, SessionHandlingAccess.getInstance(app).getLoginApp(), () -> saved.set(true));
        await(saved);
    }

    private static <T> T await(AtomicReference<T> answer) {
        long end = System.currentTimeMillis() + 20000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertNotNull("no answer in time", answer.get());
        return answer.get();
    }
}
