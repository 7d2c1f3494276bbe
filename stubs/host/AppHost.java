// AppHost: a stand-in for Android itself (the device and its system), which can't be had here. It
// runs the app under Robolectric and does the host's part and no more: it starts SplashAgain with
// the launcher intent; delivers what Android delivers (the sticky connectivity broadcast, each
// activity and service that the app starts, created in turn, the permission prompt answered as a
// user would); has a web browser, which takes VIEW intents for http and https addresses and prints
// the address it opened (it loads no page); gives MediaPlayer media info for stream URLs so that
// prepare and start run; runs the main looper and the clock. For each screen it writes
// target/screens/NN-Name.png and prints the texts on it.
//
// Run through stubs/start.sh. Steps (system property app.steps, separated by ';'):
//   tap TEXT | tap #id        click the view showing TEXT (dialogs first), or the view with that id
//   up                        click the navigation button of the top toolbar (back arrow, drawer)
//   menu ID                   pick the options menu item with that id
//   type TEXT                 type into the toolbar's search field
//   refresh                   pull to refresh the list on screen
//   back | wait N             press back | let N seconds pass
//   notification [ACTION|#id] tap the latest notification, one of its actions or a view of its layout
//   push k=v ...              deliver a push message (title= and body= are its notification)
//   deny | allow              answer later permission prompts with no | with yes (the default)
//   offline | online          drop or restore the network
package allradio;

import static org.robolectric.Shadows.shadowOf;

import allradio.firebase.FirebaseService;
import allradio.splash.SplashAgain;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    private static final long TICK_MILLIS = 50;

    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Each live activity's state: RESUMED, PAUSED or STOPPED. */
    private final Map<Activity, Integer> states = new HashMap<>();
    private static final int STOPPED = 0;
    private static final int PAUSED = 1;
    private static final int RESUMED = 2;
    private final java.util.Set<Object> servedConnectivity = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private Intent connectivity;
    private final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private boolean denyPermissions;
    private final Canvas frameCanvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    private boolean screenshots;
    private int screenNumber;
    private int toastsSeen;
    /** The device's web browser: it takes VIEW intents for http and https addresses. */
    private final IntentFilter browserFilter = new IntentFilter(Intent.ACTION_VIEW);
    /** The addresses that the browser opened, in turn. */
    public final List<String> browsed = new ArrayList<>();

    @Test
    public void run() throws Exception {
        screenshots = true;
        start(Boolean.getBoolean("app.offline"));
        String steps = System.getProperty("app.steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
            }
        }
    }

    /** Starts SplashAgain as the launcher does, online (through the proxy setting) or offline. */
    public void start(boolean offline) throws Exception {
        dalvik.system.CloseGuard.setEnabled(false);
        // the VM's name on a device: libraries such as Retrofit then call back on the main thread
        System.setProperty("java.vm.name", "Dalvik");
        shadowOf(app()).checkActivities(true);
        // the system's permission prompt
        ComponentName prompt = new ComponentName("org.robolectric.permissioncontroller", "GrantPermissionsActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(prompt);
        IntentFilter promptFilter = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        promptFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(prompt, promptFilter);
        ComponentName browser = new ComponentName("org.robolectric.browser", "Browser");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        browserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        browserFilter.addDataScheme("http");
        browserFilter.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, browserFilter);
        // the content providers of the manifest, which Android creates when the process starts
        for (ProviderInfo provider : app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        // Every data source, whatever its URL, gets the same media info: an hour long and prepared
        // after 200 ms, with no stream read. A real MediaPlayer learns these from the media it
        // opens.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 200));
        setNetwork(!offline);
        launchApp();
        show("start" + (offline ? " (offline)" : ""));
    }

    /** Starts the app from the launcher, as a user's tap on its icon does. */
    public void launchApp() {
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), SplashAgain.class));
        settle(2000);
    }

    public void step(String step) throws Exception {
        System.out.println("\n>>> " + step);
        String word = step.split(" ", 2)[0];
        String arg = step.contains(" ") ? unquote(step.substring(word.length()).trim()) : "";
        long settleMillis = 2000;
        switch (word) {
            case "tap": tap(arg); break;
            case "up": up(); break;
            case "menu": shadowOf(top()).clickMenuItem(id(arg)); break;
            case "type": type(arg); break;
            case "refresh": refresh(); break;
            case "back": back(); break;
            case "wait": settleMillis = (long) (Double.parseDouble(arg) * 1000); break;
            case "notification": notification(arg); break;
            case "push": push(arg); break;
            case "deny": denyPermissions = true; break;
            case "allow": denyPermissions = false; break;
            case "offline": setNetwork(false); break;
            case "online": setNetwork(true); break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(settleMillis);
        show(step);
    }

    // ---- the system's part ----

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity on top of the task. */
    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    /**
     * Runs the main looper and the clock for the given time, and delivers what the app asked for.
     * The clock follows the real one, but by at most two ticks at a time, so the app's own delayed
     * work still gets its turn when the host itself was slow (creating an activity, say).
     */
    public void settle(long millis) {
        long clockEnd = android.os.SystemClock.uptimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (android.os.SystemClock.uptimeMillis() < clockEnd) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                    Math.min(Math.min(now - last, 2 * TICK_MILLIS), clockEnd - android.os.SystemClock.uptimeMillis())));
            last = now;
            frame();
            deliver();
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        deliver();
    }

    /** A frame on the display: drawing runs what views do per frame, such as a drawer sliding in. */
    private void frame() {
        for (View root : roots()) {
            root.draw(frameCanvas);
        }
    }

    private void deliver() {
        deliverStickyConnectivity();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            launch(intent);
        }
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            startService(intent);
        }
        // Only services that called stopSelf are destroyed here. On Android, a started service
        // that is not bound is also destroyed when another component calls stopService, which this
        // host never checks.
        for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.remove(service.get().getClass());
                service.destroy();
                publishRunningServices();
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                answerPermission(controller, request);
            }
        }
        // When the top activity finishes, it is stopped and destroyed before the one below is
        // resumed. Android pauses it, resumes the one below, and only then stops and destroys it.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                boolean wasTop = i == activities.size() - 1;
                destroy(activities.remove(i));
                if (wasTop && !activities.isEmpty()) {
                    resume(activities.get(activities.size() - 1));
                }
            }
        }
    }

    private void pause(ActivityController<? extends Activity> controller) {
        if (states.get(controller.get()) == RESUMED) {
            controller.pause();
            states.put(controller.get(), PAUSED);
        }
    }

    private void stop(ActivityController<? extends Activity> controller) {
        pause(controller);
        if (states.get(controller.get()) == PAUSED) {
            controller.stop();
            states.put(controller.get(), STOPPED);
            // a stopped activity's window is hidden: no more layout or drawing
            setWindowVisible(controller.get(), false);
        }
    }

    private void resume(ActivityController<? extends Activity> controller) {
        if (states.get(controller.get()) == STOPPED) {
            setWindowVisible(controller.get(), true);
            controller.restart();
        }
        if (states.get(controller.get()) != RESUMED) {
            controller.resume();
            states.put(controller.get(), RESUMED);
        }
    }

    private static void setWindowVisible(Activity activity, boolean visible) {
        android.view.WindowManagerGlobal.getInstance().setStoppedState(activity.getActivityToken(), !visible);
    }

    private void destroy(ActivityController<? extends Activity> controller) {
        stop(controller);
        controller.destroy();
        states.remove(controller.get());
    }

    private void create(Class<? extends Activity> target, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(target, intent).setup();
        activities.add(controller);
        states.put(controller.get(), RESUMED);
    }

    private void launch(Intent intent) {
        Class<? extends Activity> target = activityClass(intent);
        if (target == null) {
            if (browserFilter.match(null, intent, false, "AppHost") >= 0) {
                System.out.println("(browser opened " + intent.getDataString() + ")");
                browsed.add(intent.getDataString());
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                System.out.println("(no activity here handles " + intent + ")");
            }
            return;
        }
        // The found activity always stays and gets onNewIntent. With standard launch mode and no
        // FLAG_ACTIVITY_SINGLE_TOP, Android instead finishes it and creates a new instance.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().getClass() == target) {
                    while (activities.size() > i + 1) {
                        destroy(activities.remove(activities.size() - 1));
                    }
                    ActivityController<? extends Activity> existing = activities.get(i);
                    pause(existing);
                    existing.newIntent(intent);
                    resume(existing);
                    return;
                }
            }
        }
        if (!activities.isEmpty()) {
            // The activity below is paused and stopped before the new one is created. Android
            // pauses it, creates and resumes the new one, and stops it only after that.
            ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
            // the new activity's window covers it from the start: it is stopped (hidden) before
            // the new one lays out its views
            stop(below);
            create(target, intent);
        } else {
            create(target, intent);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        // Only explicit intents reach an activity here. Android would also resolve an implicit
        // intent to any activity of the app whose filter matches, but here such an intent goes
        // only to the browser check in launch.
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
                publishRunningServices();
            }
            // Each start passes flags 0 and start id 1. Android gives every start of a service a
            // new, increasing start id.
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The prompt is a window over the activity: it pauses the activity until it is answered. */
    /** What ActivityManager.getRunningServices tells the app. */
    private void publishRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> type : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), type);
            running.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Lets time pass until the condition holds, at most maxMillis; tells whether it holds. */
    public boolean settleUntil(java.util.function.BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(100);
        }
        return condition.getAsBoolean();
    }

    private void answerPermission(ActivityController<? extends Activity> controller, ShadowActivity.PermissionsRequest request) {
        Activity activity = controller.get();
        pause(controller);
        int[] results = new int[request.requestedPermissions.length];
        // Every permission of a request is granted or denied together, following the last deny or
        // allow step. The Android prompt lets the user answer each permission in turn. Granted
        // results stay 0, the value of PERMISSION_GRANTED.
        if (denyPermissions) {
            shadowOf(app()).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        } else {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        System.out.println("(permission prompt: " + String.join(", ", request.requestedPermissions)
                + (denyPermissions ? " denied)" : " allowed)"));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        if (!activity.isFinishing()) {
            resume(controller);
        }
    }

    /** Connects or disconnects the network and broadcasts the change. */
    public void setNetwork(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(online ? info : null);
        connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online);
        app().sendBroadcast(connectivity);
    }

    /** The connectivity broadcast is sticky: a receiver registered for it gets the last one soon after. */
    private void deliverStickyConnectivity() {
        for (ShadowApplication.Wrapper registered : shadowOf(app()).getRegisteredReceivers()) {
            // Each receiver object gets the sticky broadcast once for the life of the host, the
            // first time it is seen registered. Android hands the current sticky intent to a
            // receiver again at every registerReceiver call.
            if (registered.intentFilter.matchAction(ConnectivityManager.CONNECTIVITY_ACTION)
                    && servedConnectivity.add(registered.broadcastReceiver)) {
                registered.broadcastReceiver.onReceive(registered.context, connectivity);
            }
        }
    }

    // ---- the user's part ----

    private void tap(String what) {
        List<View> candidates = new ArrayList<>();
        if (what.startsWith("#")) {
            candidates.add(findId(what.substring(1)));
        } else {
            for (boolean exact : new boolean[]{true, false}) {
                for (View root : roots()) {
                    findTexts(root, what, exact, candidates);
                }
            }
        }
        for (View view : candidates) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new IllegalStateException("nothing on screen that reacts shows \"" + what + "\"");
    }

    /** Opens the search field as a tap on its icon does, then types the text. */
    private void type(String text) {
        SearchView search = find(top().getWindow().getDecorView(), SearchView.class);
        search.setIconified(false);
        search.setQuery(text, false);
    }

    private void up() {
        for (View root : roots()) {
            androidx.appcompat.widget.Toolbar toolbar = find(root, androidx.appcompat.widget.Toolbar.class);
            android.widget.ImageButton navigation = toolbar == null ? null : find(toolbar, android.widget.ImageButton.class);
            if (navigation != null) {
                navigation.performClick();
                return;
            }
        }
        throw new IllegalStateException("no toolbar with a navigation button on screen");
    }

    private View findId(String name) {
        int id = id(name);
        for (View root : roots()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private int id(String name) {
        int id = app().getResources().getIdentifier(name, "id", app().getPackageName());
        if (id == 0) {
            id = app().getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no view id " + name);
        }
        return id;
    }

    private void refresh() throws Exception {
        for (View root : roots()) {
            SwipeRefreshLayout swipe = find(root, SwipeRefreshLayout.class);
            if (swipe != null) {
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                swipe.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
                return;
            }
        }
        throw new IllegalStateException("no list to refresh on screen");
    }

    private void back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).onBackPressed();
                return;
            }
        }
        top().onBackPressed();
    }

    /** Taps the latest notification, one of its actions by title, or a view of its layout by id. */
    private void notification(String what) throws Exception {
        StatusBarNotification[] posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getActiveNotifications();
        if (posted.length == 0) {
            throw new IllegalStateException("no notification");
        }
        StatusBarNotification latest = posted[0];
        for (StatusBarNotification sbn : posted) {
            if (sbn.getPostTime() >= latest.getPostTime()) {
                latest = sbn;
            }
        }
        Notification notification = latest.getNotification();
        PendingIntent target = null;
        if (what.isEmpty()) {
            target = notification.contentIntent;
            if (target == null && notification.contentView != null) {
                what = "#content";
            }
        }
        if (what.startsWith("#")) {
            ViewGroup parent = new FrameLayout(app());
            View layout = notification.bigContentView != null
                    ? notification.bigContentView.apply(app(), parent) : notification.contentView.apply(app(), parent);
            target = clickIntent(layout.findViewById(id(what.substring(1))));
        } else if (target == null && notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                if (what.equalsIgnoreCase(String.valueOf(action.title))) {
                    target = action.actionIntent;
                }
            }
        }
        if (target == null) {
            throw new IllegalStateException("the notification has nothing to tap for \"" + what + "\"");
        }
        target.send();
    }

    /** The PendingIntent that RemoteViews put behind a view's click. */
    private static PendingIntent clickIntent(View view) throws Exception {
        Object tag = view.getTag(android.content.res.Resources.getSystem().getIdentifier("pending_intent_tag", "id", "android"));
        if (tag instanceof PendingIntent) {
            return (PendingIntent) tag;
        }
        Field listenerInfo = View.class.getDeclaredField("mListenerInfo");
        listenerInfo.setAccessible(true);
        Object info = listenerInfo.get(view);
        Field onClick = info.getClass().getDeclaredField("mOnClickListener");
        onClick.setAccessible(true);
        Object listener = onClick.get(info);
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(listener);
                if (value instanceof PendingIntent) {
                    return (PendingIntent) value;
                }
                if (value != null && value.getClass().getName().endsWith("RemoteResponse")) {
                    Field pending = value.getClass().getDeclaredField("mPendingIntent");
                    pending.setAccessible(true);
                    return (PendingIntent) pending.get(value);
                }
            }
        }
        throw new IllegalStateException("no pending intent behind the view");
    }

    private void push(String args) {
        Map<String, String> data = new HashMap<>();
        String title = null;
        String body = null;
        for (String pair : args.split(" ")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            if (kv[0].equals("title")) {
                title = value;
            } else if (kv[0].equals("body")) {
                body = value;
            } else if (!kv[0].isEmpty()) {
                data.put(kv[0], value);
            }
        }
        ServiceController<FirebaseService> service = Robolectric.buildService(FirebaseService.class).create();
        service.get().onMessageReceived(new RemoteMessage(data, title, body));
        service.destroy();
    }

    // ---- what the screen shows ----

    /** The windows on screen: showing dialogs over the top activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (!activities.isEmpty()) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** The texts on screen, top window first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collectTexts(root, texts);
        }
        return texts;
    }

    private void show(String step) {
        String name = activities.isEmpty() ? "none" : top().getClass().getSimpleName();
        System.out.println("--- screen after \"" + step + "\": " + name);
        for (String text : texts()) {
            System.out.println("  | " + text);
        }
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            toastsSeen = toasts.size();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (String notification : notifications()) {
            System.out.println("  notification: " + notification);
        }
        List<View> roots = screenshots ? roots() : new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) {
            screenshot(roots.get(i), String.format("%02d-%s%s", ++screenNumber, name, i > 0 ? "-under-dialog" : ""));
        }
    }

    /** The texts of each notification posted. */
    public List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (StatusBarNotification sbn : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getActiveNotifications()) {
            texts.add(notificationText(sbn.getNotification()));
        }
        return texts;
    }

    private String notificationText(Notification notification) {
        List<String> texts = new ArrayList<>();
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        if (title != null) texts.add(title.toString());
        if (text != null) texts.add(text.toString());
        if (notification.contentView != null) {
            collectTexts(notification.contentView.apply(app(), new FrameLayout(app())), texts);
        }
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                texts.add("[" + action.title + "]");
            }
        }
        return String.join(" / ", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void findTexts(View view, String text, boolean exact, List<View> found) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equalsIgnoreCase(text) : shown.toLowerCase().contains(text.toLowerCase())) {
                found.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findTexts(((ViewGroup) view).getChildAt(i), text, exact, found);
            }
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (!onScreen(view)) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void screenshot(View root, String name) {
        int w = root.getWidth();
        int h = root.getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("  screenshot: " + out.getPath());
    }

    /** Visible, and where it is attached to a window, at least partly inside it. */
    private static boolean onScreen(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.isAttachedToWindow()) {
            return view.getVisibility() == View.VISIBLE;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        return at[0] < window.getWidth() && at[0] + view.getWidth() > 0
                && at[1] < window.getHeight() && at[1] + view.getHeight() > 0;
    }

    private static String unquote(String s) {
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }
}
