/*
 * Receives push messages, picks one action from the data keys, stores what that action needs in
 * preferences and posts a notification whose tap target and optional button open the splash or
 * home screen. onMessageReceived clears the seven key fields, scans the data map, then tests the
 * fields in a fixed order: genre, stream, other, version, removeads, latest, podcasts, falling
 * back to a plain notification that opens the splash screen. On creation the service starts a
 * background sync of two URLs chosen by the stored package name when the network is up. A token
 * refresh only fetches and logs the current token.
 */
package allradio.firebase;

import allradio.HomeActivityActivity;
import allradio.ParallelSyncExecutor;
import allradio.splash.SplashAgain;
import allradio.utility.CommonUtility;
import allradio.utility.SettingPref;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.ExecutionException;

public class FirebaseService extends FirebaseMessagingService {

    /**
     * Values of the recognised data keys from the latest message; each stays null when its key is
     * absent.
     */
    String genre, latest, stream,other,version,removeads,podcasts;
    /**
     * Title and body of the notification payload, null for data-only messages; every branch below
     * passes them to the notification.
     */
    String messageBody, messageTitle;

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Data-only messages carry no notification payload
        RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
        messageBody = remoteNotification != null ? remoteNotification.getBody() : null;
        messageTitle = remoteNotification != null ? remoteNotification.getTitle() : null;

        if (remoteMessage != null) {
            // The service lives on between messages, so no key of an earlier one may carry over.
            genre = latest = stream = other = version = removeads = podcasts = null;
            Map<String, String> data = remoteMessage.getData();
            for (String key : remoteMessage.getData().keySet()) {
                if (key.equalsIgnoreCase("genre")) {
                    genre = data.get("genre");
                    // Every recognised key except podcasts sets the radio-tab flag to true and
                    // podcasts sets it to false, so with several keys the last one met in the
                    // map's iteration order decides the flag.
                    SettingPref.setHasRadioTabSelection(true,getApplicationContext());
                } else if (key.equalsIgnoreCase("latest")){
                    SettingPref.setHasRadioTabSelection(true,getApplicationContext());
                    latest = data.get("latest");
                } else if (key.equalsIgnoreCase("stream")){
                    SettingPref.setHasRadioTabSelection(true,getApplicationContext());
                    stream = data.get("stream");
                } else if (key.equalsIgnoreCase("other")) {
                    SettingPref.setHasRadioTabSelection(true,getApplicationContext());
                    other = data.get("other");
                } else if (key.equalsIgnoreCase("version")) {
                    SettingPref.setHasRadioTabSelection(true,getApplicationContext());
                    version = data.get("version");
                } else if (key.equalsIgnoreCase("removeads")) {
                    SettingPref.setHasRadioTabSelection(true,getApplicationContext());
                    removeads = data.get("removeads");
                } else if (key.equalsIgnoreCase("podcasts")) {
                    SettingPref.setHasRadioTabSelection(false,getApplicationContext());
                    podcasts = data.get("podcasts");
                }
            }
        }

        // Tap target used by every branch except removeads, latest and podcasts: it reopens the
        // splash screen.
        Intent intentOpenSplash = new Intent(this, SplashAgain.class);
        PendingIntent pendingIntentOpenSplash = PendingIntent.getActivity(getApplicationContext(), 0, intentOpenSplash, PendingIntent.FLAG_MUTABLE);

        // Only the first non-empty field in this chain produces a notification, so a message with
        // both genre and stream is handled as genre alone.
        if (genre != null && !genre.equalsIgnoreCase("")) {
            // The genre is stored as the preferred station and the launch is marked as coming from
            // a notification.
            SettingPref.setPrefStation(genre, getApplicationContext());
            SettingPref.setFromNotif(true,getApplicationContext());

            Intent playIntent = new Intent(this, SplashAgain.class);
            PendingIntent pendingIntentPlay = PendingIntent.getActivity(this, 0, playIntent, PendingIntent.FLAG_IMMUTABLE);

            // Both the "Show" button and a tap on the body open the splash screen.
            MessageGenreNotification.notify("Cancel", "Show", pendingIntentPlay, pendingIntentOpenSplash, getApplicationContext(),messageTitle,messageBody);

        } else if (stream != null && !stream.equalsIgnoreCase("")){
            // The station id travels through preferences, not the intent; the boolean extra only
            // flags the request.
            SettingPref.setStartFromNotifStationId(stream, getApplicationContext());
            Intent intent_stream = new Intent(this, HomeActivityActivity.class);
            intent_stream.putExtra("playFromFireBase",true);

            PendingIntent pendingIntentStreamPlay = PendingIntent.getActivity(getApplicationContext(), 0, intent_stream, PendingIntent.FLAG_MUTABLE);
            MessageGenreNotification.notify("Cancel", "Listen", pendingIntentStreamPlay, pendingIntentOpenSplash, getApplicationContext(),messageTitle,messageBody);

        } else if (other != null && !other.equalsIgnoreCase("")) {
            // As with stream, the package value goes to preferences and the intent carries only a
            // flag.
            SettingPref.setStartFromNotifIncomingPackage(other, getApplicationContext());
            Intent intentPackage = new Intent(this, HomeActivityActivity.class);
            intentPackage.putExtra("packageFromFireBase", true);

            PendingIntent pendingIntentPackage = PendingIntent.getActivity(getApplicationContext(), 0, intentPackage, PendingIntent.FLAG_IMMUTABLE);
            MessageGenreNotification.notify("Cancel", "View", pendingIntentPackage, pendingIntentOpenSplash, getApplicationContext(),messageTitle,messageBody);

        } else if (version != null && !version.equalsIgnoreCase("")) {
            SettingPref.setStartFromNotifUpdatedVersion(version, getApplicationContext());
            Intent intentUpdate = new Intent(this, HomeActivityActivity.class);
            intentUpdate.putExtra("versionFromFireBase", true);

            // Android ignores extras when comparing intents, so the distinct request codes 1 to 4
            // keep the latest, podcasts, removeads and update PendingIntents from matching one
            // another.
            PendingIntent pendingIntentUpdate = PendingIntent.getActivity(getApplicationContext(), 4, intentUpdate, PendingIntent.FLAG_MUTABLE);
            MessageGenreNotification.notify("Cancel", "Update", pendingIntentUpdate, pendingIntentOpenSplash, getApplicationContext(),messageTitle,messageBody);

        } else if (removeads != null && !removeads.equalsIgnoreCase("")) {
            SettingPref.setStartFromNotifRemoveAdsId(removeads, getApplicationContext());
            Intent intentRemoveAds = new Intent(this, SplashAgain.class);
            intentRemoveAds.putExtra("removeads","start the flow");

            PendingIntent pendingRemoveAdsBuy = PendingIntent.getActivity(getApplicationContext(), 3, intentRemoveAds, PendingIntent.FLAG_IMMUTABLE);
            // No action button here; the notification has only its tap target.
            MessageGenreNotification.notify(null, null, null, pendingRemoveAdsBuy, getApplicationContext(),messageTitle,messageBody);

        } else if (latest != null && !latest.equalsIgnoreCase("")) {

            // Nothing is written to preferences for latest or podcasts; the string extra alone
            // carries the request to the splash screen.
            Intent intentLatest = new Intent(this, SplashAgain.class);
            intentLatest.putExtra("latest","play");

            PendingIntent pendingLatest = PendingIntent.getActivity(getApplicationContext(), 1, intentLatest, PendingIntent.FLAG_MUTABLE);
            MessageGenreNotification.notify(null, null, null, pendingLatest, getApplicationContext(),messageTitle,messageBody);
        }else if (podcasts != null && !podcasts.equalsIgnoreCase("")) {
            Intent intentPodcasts = new Intent(this, SplashAgain.class);
            intentPodcasts.putExtra("podcasts","list");

            PendingIntent pendingPodcasts = PendingIntent.getActivity(getApplicationContext(), 2, intentPodcasts, PendingIntent.FLAG_MUTABLE);
            MessageGenreNotification.notify(null, null, null, pendingPodcasts, getApplicationContext(),messageTitle,messageBody);
        }else  {
            // Reached when no recognised key has a non-empty value, which includes messages with
            // no data at all.
            MessageGenreNotification.notify(null, null, null, pendingIntentOpenSplash, getApplicationContext(),messageTitle,messageBody);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        //now lets update the info
        if (CommonUtility.isNetworkAvailable(getApplicationContext())) {
            // The sync runs on a background thread, and its result is dropped because
            // onPostExecute does nothing.
            new DownloadTask().execute();
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new token s goes only to the superclass; the current token is fetched asynchronously
        // here just to be logged, and a failed fetch logs a warning instead.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("Dashboard", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                Log.d("FCM TOKEN GENERATED", task.getResult());
            }
        });
    }


    /**
     * Queues two URLs with ParallelSyncExecutor, runs sync and returns its response, or "FAILED"
     * if sync throws.
     */
    private class DownloadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String response = "FAILED";

            String package_name = SettingPref.getPackageName(getApplicationContext());
            // urls must hold at least two entries: index 0 is queued with true and index 1 with
            // false.
            String urls[] = CommonUtility.getUrlsBasedOnPackageName(package_name);

            ParallelSyncExecutor.getInstance().preSync(getApplicationContext(), urls[0], true);
            ParallelSyncExecutor.getInstance().preSync(getApplicationContext(), urls[1], false);
            try {
                // If sync throws InterruptedException or ExecutionException, the trace is printed
                // and the response stays "FAILED".
                response = ParallelSyncExecutor.getInstance().sync();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {

        }
    }
}
