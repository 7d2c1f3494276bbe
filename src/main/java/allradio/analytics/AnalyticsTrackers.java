package allradio.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's analytics trackers. {@link #initialize(Context)} must run (HomeActivityActivity
 * calls it in onCreate) before {@link #getInstance()}; later calls to initialize keep the first
 * instance.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static final String APP_TRACKING_ID = "allradio-app";

    private static AnalyticsTrackers sInstance;

    private final Context context;
    private final Map<Target, Tracker> trackers = new HashMap<>();

    private AnalyticsTrackers(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call AnalyticsTrackers.initialize(context) first");
        }
        return sInstance;
    }

    /** The tracker for the target, made on first use. */
    public synchronized Tracker get(Target target) {
        Tracker tracker = trackers.get(target);
        if (tracker == null) {
            // APP is the only target.
            tracker = GoogleAnalytics.getInstance(context).newTracker(APP_TRACKING_ID);
            trackers.put(target, tracker);
        }
        return tracker;
    }
}
