package allradio;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;

import com.blumedialab.allradio.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The dispenser loads 5 native ads and hands one to its publisher per tick of its timer (the first
 * tick at once, then every minute); the later ticks are run here by hand through DispenseAdsTimer.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderDispenserTest {
    /** A list fragment stand-in: records the headlines it is given ("Ad 1".."Ad 5" from the ad stand-in). */
    public static class Publisher extends Fragment implements NativeAdLoaderDispenser.PublishAds {
        final List<String> published = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch first = new CountDownLatch(1);

        @Override
        public void publishAd(NativeAd ad) {
            published.add(ad.getHeadline());
            first.countDown();
        }
    }

    private NativeAdLoaderDispenser dispenser;
    private Publisher publisher;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivityActivity.showAds = true;
        assertNull("the shipped config has native ads off", new NativeAdLoaderDispenser().buildAdLoader(app, new Publisher()));

        dispenser = new NativeAdLoaderDispenser();
        publisher = new Publisher();
        AdLoader loader = dispenser.buildAdLoader(withNativeAds(app), publisher);
        dispenser.loadAd(loader);
        assertTrue(publisher.first.await(5, TimeUnit.SECONDS));
        timer().cancel(); // the minute ticks are driven by hand below
    }

    @After
    public void tearDown() throws Exception {
        if (timer() != null) timer().cancel();
    }

    @Test
    public void dispensesTheLoadedAdsInLoadOrder() {
        for (int i = 0; i < 4; i++) dispenser.new DispenseAdsTimer().run();
        assertEquals(Arrays.asList("Ad 1", "Ad 2", "Ad 3", "Ad 4", "Ad 5"), publisher.published);
    }

    private Timer timer() throws Exception {
        Field f = NativeAdLoaderDispenser.class.getDeclaredField("timer");
        f.setAccessible(true);
        return (Timer) f.get(dispenser);
    }

    /** The app context with R.bool.native_ads turned on (it ships false, which makes buildAdLoader return null). */
    private static Context withNativeAds(Context base) {
        Resources r = base.getResources();
        Resources on = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.native_ads || super.getBoolean(id);
            }
        };
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return on;
            }
        };
    }
}
