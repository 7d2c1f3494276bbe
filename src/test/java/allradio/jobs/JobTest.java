package allradio.jobs;

import static org.junit.Assert.assertTrue;

import allradio.AppHost;
import allradio.FeedServerRule;
import allradio.HomeActivityActivity;
import allradio.utility.database.crud.StationCRUD;

import org.junit.ClassRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A job as a user does it: the app started by the host against the feed server, one step after
 * the other. Each job test class runs in a JVM of its own (the app keeps state in statics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTest {

    @ClassRule
    public static final FeedServerRule FEED = new FeedServerRule();

    protected final AppHost host = new AppHost();

    /** First start online, the genre chosen in Launcher, and the location permission given on Home. */
    protected void home(String genre) throws Exception {
        host.start(false);
        host.step("tap \"Choose a genre\"");
        host.step("tap \"" + genre + "\"");
        host.step("tap Continue");
        assertTrue(host.top() instanceof HomeActivityActivity);
    }

    protected void assertShows(String... texts) {
        for (String text : texts) {
            assertTrue("\"" + text + "\" is not on screen: " + host.texts(), host.texts().contains(text));
        }
    }

    protected void assertHides(String... texts) {
        for (String text : texts) {
            assertTrue("\"" + text + "\" is on screen: " + host.texts(), !host.texts().contains(text));
        }
    }

    protected static int stations(String genre) {
        return StationCRUD.getNumberOfStationPerCategory(genre).getCount();
    }
}
