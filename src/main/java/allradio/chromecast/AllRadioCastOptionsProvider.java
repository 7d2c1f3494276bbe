/*
 * Builds the configuration the Cast framework reads through this provider by nesting builders:
 * notification options feed the media options, which feed the final Cast options along with the
 * receiver id. No extra session providers are registered.
 */
package allradio.chromecast;

import android.content.Context;

import com.blumedialab.allradio.R;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

/*
 * Supplies the Cast receiver application id and registers ExpandedControlsActivity as both the
 * notification target and the expanded controller activity.
 */
public class AllRadioCastOptionsProvider implements OptionsProvider {

  @Override
  public CastOptions getCastOptions(Context context) {
    // Built first because CastMediaOptions takes it as input; tapping the media notification opens
    // the expanded controls screen.
    NotificationOptions notificationOptions =
        new NotificationOptions.Builder()
            .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
            .build();

    CastMediaOptions mediaOptions =
        new CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
            .build();

    return new CastOptions.Builder()
        .setReceiverApplicationId(context.getString(R.string.app_id_cast))
        .setCastMediaOptions(mediaOptions)
        .build();
  }

  @Override
  public List<SessionProvider> getAdditionalSessionProviders(Context context) {
    // Null adds no session providers beyond the one the Cast framework supplies itself.
    return null;
  }
}
