package allradio;

import allradio.podcast.models.category.Category;
import allradio.podcast.models.podcast.Podcast;
import allradio.utility.SettingPref;
import allradio.utility.database.utils.AllRadioDatabaseManager;
import allradio.utility.models.CategoryModel;
import allradio.utility.models.StationModel;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Set-up shared by the tests: a fresh database singleton, no network, and what HomeActivityActivity needs to start. */
public final class TestApp {
    private TestApp() {
    }

    /** Drops the AllRadioDatabaseManager singleton (it outlives a test in the same sandbox) and makes one on this test's app. */
    public static AllRadioDatabaseManager freshDatabase() {
        try {
            Field f = AllRadioDatabaseManager.class.getDeclaredField("databaseManager");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return AllRadioDatabaseManager.manager(RuntimeEnvironment.getApplication());
    }

    /** No active network: the app's download paths are skipped. */
    public static void offline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Offline, fresh database, the country package and the location permission granted. */
    public static void prepareHome() {
        Application app = RuntimeEnvironment.getApplication();
        freshDatabase();
        offline();
        SettingPref.setPackageName("com.blumedialab.countryradio", app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static CategoryModel category(String id, String name) {
        CategoryModel c = new CategoryModel();
        c.setId(id);
        c.setName(name);
        return c;
    }

    public static Category podcastCategory(String id, String name) {
        Category c = new Category();
        c.setId(id);
        c.setName(name);
        return c;
    }

    /** A station as the feed gives it (country must not be null: StationCRUD builds the country line from it). */
    public static StationModel station(String id, String name, String country, String category, String loc) {
        StationModel s = new StationModel();
        s.setId(id);
        s.setName(name);
        s.setUrl("http://stream.example/" + id + ".mp3");
        s.setCountry(country);
        s.setCategory(category);
        s.setLoc(loc);
        return s;
    }

    public static Podcast podcast(String id, String name, String category, String pub) {
        Podcast p = new Podcast();
        p.setId(id);
        p.setName(name);
        p.setUrl("http://podcasts.example/" + id + ".xml");
        p.setCategory(category);
        p.setPub(pub);
        return p;
    }
}
