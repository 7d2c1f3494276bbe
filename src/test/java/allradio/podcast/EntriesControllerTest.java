/*
 * Checks how EntriesController picks podcast feeds by the stored package name, against a
 * FeedServerRule shared by the whole class. Each call gets a callback from reply(), which pushes
 * its three arguments onto a blocking queue. The test thread can then wait on poll with a timeout
 * for answers that may arrive on another thread. Replies are read by position: success flag,
 * message, then the parsed XMLFile or null.
 */
package allradio.podcast;

import allradio.FeedServerRule;
import allradio.podcast.models.category.Category;
import allradio.podcast.models.podcast.Podcast;
import allradio.utility.SettingPref;

import android.app.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The package name picks the podcast feeds: country (and the debug app) get the country feeds, christmas xmas, indian india. */
@RunWith(RobolectricTestRunner.class)
public class EntriesControllerTest {
    @ClassRule
    public static final FeedServerRule FEED = new FeedServerRule();

    private Application app;
    /**
     * Capacity 4 covers the at most two replies pending per case; add would throw
     * IllegalStateException if a fifth arrived while four were unread.
     */
    private final BlockingQueue<Object[]> replies = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The Kotlin Function3 callback stores ok, message and file as one array in that order and
     * returns Unit.INSTANCE, as a Kotlin function type requires.
     */
    private Function3<Boolean, String, Object, Unit> reply() {
        return (ok, message, file) -> {
            replies.add(new Object[]{ok, message, file});
            return Unit.INSTANCE;
        };
    }

    @Test
    public void countryAndDebugPackagesGetTheCountryFeeds() throws Exception {
        // Both package names must give the same five podcasts led by Back Porch Stories; each name
        // is stored before the request it is meant to steer.
        for (String pkg : new String[]{"com.blumedialab.countryradio", "com.example.debugfirebase"}) {
            SettingPref.setPackageName(pkg, app);
            new EntriesController().getPodcastStations(app, reply());
            // poll waits up to 10 seconds and gives null on timeout, which assertNotNull reports
            // under the package name.
            Object[] reply = replies.poll(10, TimeUnit.SECONDS);
            assertNotNull(pkg, reply);
            assertEquals(true, reply[0]);
            List<String> names = new ArrayList<>();
            for (Podcast p : ((allradio.podcast.models.podcast.XMLFile) reply[2]).getPodcasts().getPodcast()) names.add(p.getName());
            assertEquals(5, names.size());
            assertEquals("Back Porch Stories", names.get(0));
        }
        // The category request runs under the last package set in the loop, the debug one.
        new EntriesController().getPodcastCategory(app, reply());
        Object[] reply = replies.poll(10, TimeUnit.SECONDS);
        assertEquals(true, reply[0]);
        List<Category> categories = ((allradio.podcast.models.category.XMLFile) reply[2]).getCategories().getCategory();
        assertEquals(3, categories.size());
        assertEquals("Music History", categories.get(0).getName());
    }

    @Test
    public void christmasAndIndianPackagesAskTheirOwnFeedsAndGetTheStatusBack() throws Exception {
        // Each pair is a package name and the prefix its feed paths must carry.
        String[][] cases = {{"com.blumedialab.christmasradio", "xmas"}, {"com.blumedialabs.indianradio", "india"}};
        for (String[] c : cases) {
            SettingPref.setPackageName(c[0], app);
            new EntriesController().getPodcastStations(app, reply());
            new EntriesController().getPodcastCategory(app, reply());
            // Two replies per package, one per call; their order is not checked since both must be
            // the same failure.
            for (int i = 0; i < 2; i++) {
                Object[] reply = replies.poll(10, TimeUnit.SECONDS);
                assertNotNull(c[0], reply);
                assertEquals(false, reply[0]);
                assertEquals("404 Something went wrong", reply[1]);
                assertNull(reply[2]);
            }
            // Besides the failed callbacks, the server must have been asked for both feed paths
            // and answered each with 404.
            assertNotNull(FEED.awaitRequest("/streamitall/" + c[1] + "-podcasts.xml -> 404"));
            assertNotNull(FEED.awaitRequest("/streamitall/" + c[1] + "-categories-podcasts.xml -> 404"));
        }
    }

    @Test
    public void otherPackagesMakeNoRequestAndNeverCallBack() throws Exception {
        SettingPref.setPackageName("com.blumedialab.valentineradio", app);
        // Counting requests first separates this test's requests from those of earlier tests on
        // the same class rule.
        int before = FEED.requests().size();
        new EntriesController().getPodcastStations(app, reply());
        new EntriesController().getPodcastCategory(app, reply());
        // A one-second poll that gives null is taken as no callback.
        assertNull(replies.poll(1, TimeUnit.SECONDS));
        assertEquals(before, FEED.requests().size());
        assertTrue(replies.isEmpty());
    }
}
