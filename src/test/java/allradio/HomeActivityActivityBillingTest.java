/*
 * Fills the static purchase history with records and starts Home. It then lets the main looper run
 * for a second so the billing answers arrive. Finally it checks the remove-ads button, the
 * days-remaining text, the static showAds flag and how many "consumed" alert dialogs were shown.
 * The expected values assume a one-year period, so setUp checks that first. The history is cleared
 * after each test because it is static and would otherwise leak into the next one.
 */
package allradio;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.blumedialab.allradio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remove-ads purchase as Home reads it from the purchase history when it starts (onCreate and onResume). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityActivityBillingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestApp.prepareHome();
        // the period these tests assume: one year from the purchase
        assertEquals("YEAR", app.getString(R.string.iab_base));
        // iab_base and iab_value together set the period. If either changes, the one-year expiry
        // computed below no longer matches Home's.
        assertEquals(1, app.getResources().getInteger(R.integer.iab_value));
    }

    @After
    public void clearPurchases() {
        // Static state that outlives a single test.
        BillingClient.testPurchaseHistory.clear();
    }

    @Test
    public void activePurchaseHidesTheButtonTurnsAdsOffAndShowsTheTimeLeft() {
        // 10 days and 90 minutes ago, so the hours left sit mid-hour whatever the test's own run time
        long purchase = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10) - TimeUnit.MINUTES.toMillis(90);
        BillingClient.testPurchaseHistory.add(new PurchaseHistoryRecord("token-active", purchase));

        HomeActivityActivity home = startHome();

        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(purchase);
        // Expiry is the purchase time plus one calendar year, the same period setUp checks.
        expiry.add(Calendar.YEAR, 1);
        long left = expiry.getTimeInMillis() - System.currentTimeMillis();
        long days = TimeUnit.MILLISECONDS.toDays(left);
        // Worked example: 365 days - 10 days - 1.5 h leaves 354 days 22.5 h, and a year containing
        // 29 February leaves 355 days 22.5 h. Hours therefore reads 22 even after seconds of test
        // time.
        long hours = TimeUnit.MILLISECONDS.toHours(left) - days * 24;
        // Both values are accepted because of leap years.
        assertTrue(days == 354 || days == 355);
        assertEquals(22, hours);
        TextView daysRemaining = home.findViewById(R.id.tvDaysRemaining);
        assertEquals("Ads removed: " + days + " days remaining, " + hours + " hours remaining", daysRemaining.getText().toString());
        assertEquals(View.VISIBLE, daysRemaining.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.textViewRemoveAds).getVisibility());
        assertFalse(HomeActivityActivity.showAds);
        // An active purchase must not raise the consumed alert.
        assertEquals(0, consumedAlerts());
    }

    @Test
    public void unpaidOrExpiredShowsTheButtonAndAdsAndAlertsOncePerExpiredPurchase() {
        // Empty history: no purchase at all.
        HomeActivityActivity home = startHome();
        assertButtonAndAds(home);
        assertEquals(0, consumedAlerts());

        long now = System.currentTimeMillis();
        // 400 days ago is past the one-year period, so this purchase has expired.
        BillingClient.testPurchaseHistory.add(new PurchaseHistoryRecord("token-old", now - TimeUnit.DAYS.toMillis(400)));
        home = startHome();
        assertButtonAndAds(home);
        assertEquals("onCreate and onResume both see the expired purchase, one alert", 1, consumedAlerts());

        // Same history, third start.
        startHome();
        assertEquals("the same purchase does not alert again", 1, consumedAlerts());

        // A different token counts as a different purchase.
        BillingClient.testPurchaseHistory.clear();
        BillingClient.testPurchaseHistory.add(new PurchaseHistoryRecord("token-older", now - TimeUnit.DAYS.toMillis(800)));
        startHome();
        assertEquals("another expired purchase alerts once more", 2, consumedAlerts());
    }

    /** Home started, and the billing service's answers (a round trip later) delivered. */
    private static HomeActivityActivity startHome() {
        // setup() takes the activity through create, start and resume.
        HomeActivityActivity home = Robolectric.buildActivity(HomeActivityActivity.class).setup().get();
        // The paused main looper is advanced by one second. Tasks posted with a delay inside that
        // span, such as billing callbacks, run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    private static void assertButtonAndAds(HomeActivityActivity home) {
        assertEquals(View.VISIBLE, home.findViewById(R.id.textViewRemoveAds).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tvDaysRemaining).getVisibility());
        assertTrue(HomeActivityActivity.showAds);
    }

    private int consumedAlerts() {
        String text = app.getString(R.string.msg_remove_consumed);
        int n = 0;
        // getShownDialogs accumulates every dialog shown during the test, so this count is
        // cumulative across startHome calls.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View message = d.findViewById(android.R.id.message);
            // Skips dialogs without a TextView message. contentEquals compares the character
            // content of the shown text.
            if (message instanceof TextView && text.contentEquals(((TextView) message).getText())) n++;
        }
        return n;
    }
}
