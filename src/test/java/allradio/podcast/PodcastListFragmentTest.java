/*
 * Runs the real Home activity under Robolectric with three podcasts stored and the podcast tab
 * selected, then drives its podcast list from outside. Search text arrives as local broadcasts,
 * taps are made on rows after a manual layout, and a native ad is handed straight to the fragment.
 * After each action the main looper is idled, so posted work runs before the adapter's rows or the
 * latest toast are read.
 */
package allradio.podcast;

import allradio.HomeActivityActivity;
import allradio.TestApp;
import allradio.podcast.models.podcast.Podcast;
import allradio.utility.SettingPref;
import allradio.utility.database.crud.PodcastStationCRUD;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blumedialab.allradio.R;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static allradio.TestApp.podcast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The podcast list (Home's first page when the podcast tab is selected): its search, a link that no app opens, and a native ad row. */
@RunWith(RobolectricTestRunner.class)
public class PodcastListFragmentTest {
    private Application app;
    private HomeActivityActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.prepareHome();
        // Only this podcast gets a Google link, so its row is the one whose tap tries to open
        // another app.
        Podcast chords = podcast("2", "Three Chords Workshop", "22", "Open Tuning Audio");
        chords.setGoogle("podcast://three-chords-workshop");
        PodcastStationCRUD.insertElseUpdate(app, Arrays.asList(
                podcast("1", "Back Porch Stories", "21,23", "Back Porch Media"),
                chords,
                podcast("5", "Fiddle and Bow Notes", "21", "Rosin Dust Productions")));
        // False selects the podcast tab, and it must be stored before the activity is built for
        // Home to open on the podcast list.
        SettingPref.setHasRadioTabSelection(false, app);
        home = Robolectric.buildActivity(HomeActivityActivity.class).setup().get();
        // Idling lets the work Home posts during setup finish, so the list is filled before a test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchMatchesNameCategoryOrPublisherIgnoringCaseAndClearingRestoresAll() {
        assertEquals(Collections.singletonList("Three Chords Workshop"), afterBroadcast(emitted("chords")));  // name
        // "23" matches only Back Porch Stories, whose categories are "21,23"; Fiddle and Bow Notes
        // has only 21, and the other podcast 22.
        assertEquals(Collections.singletonList("Back Porch Stories"), afterBroadcast(emitted("23")));        // category
        assertEquals(Collections.singletonList("Fiddle and Bow Notes"), afterBroadcast(emitted("ROSIN")));   // publisher
        assertEquals(Collections.emptyList(), afterBroadcast(emitted("zydeco")));
        // Removing a character brings back all three rows, even right after a search that matched
        // nothing.
        assertEquals(Arrays.asList("Back Porch Stories", "Fiddle and Bow Notes", "Three Chords Workshop"),
                afterBroadcast(new Intent("BROADCAST_SEARCH_CHAR_REMOVED")));
    }

    @Test
    public void aTapOnALinkThatNoAppOpensSaysSo() {
        shadowOf(app).checkActivities(true);
        afterBroadcast(emitted("chords"));
        RecyclerView list = home.findViewById(R.id.recyclerViewPodcastCategory);
        // A RecyclerView makes no view holders until it is measured and laid out; 360 by 640
        // leaves room for the first row.
        list.measure(0, 0);
        list.layout(0, 0, 360, 640);
        // After the "chords" search the only row is Three Chords Workshop, the podcast with the
        // link.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("We couldn't find app that can handle this intent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNativeAdPublishedToTheListShowsInItsFirstRow() {
        // The ad is given to each PodcastListFragment that Home's fragment manager holds.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PodcastListFragment) {
                ((PodcastListFragment) fragment).publishAd(new NativeAd("Ad 1", "An ad", new ColorDrawable(Color.GRAY)));
            }
        }
        // Idling before layout lets any main-thread work caused by the ad finish first.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recyclerViewPodcastCategory);
        list.measure(0, 0);
        list.layout(0, 0, 360, 640);
        TextView headline = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_name);
        assertEquals("Ad 1", headline.getText().toString());
    }

    /**
     * Wraps search text in a BROADCAST_SEARCH_CHAR_EMITTED intent, with the text in the
     * ACTION_CHAR_EMISSION extra.
     */
    private static Intent emitted(String text) {
        return new Intent("BROADCAST_SEARCH_CHAR_EMITTED").putExtra("ACTION_CHAR_EMISSION", text);
    }

    /**
     * Sends the intent, idles the looper so the list can react, then returns the adapter's podcast
     * names sorted, so the checks do not depend on row order.
     */
    private List<String> afterBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recyclerViewPodcastCategory);
        List<String> names = new ArrayList<>();
        // Each row is cast to Podcast, which holds while no ad row is in the list.
        for (Object row : ((PodcastListAdapter) list.getAdapter()).mObjects) names.add(((Podcast) row).getName());
        Collections.sort(names);
        return names;
    }
}
