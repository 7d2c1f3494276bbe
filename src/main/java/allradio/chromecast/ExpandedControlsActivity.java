/*
 * Full-screen Cast controller that adds the app's global menu and wires its media route item to
 * the Cast button.
 */
package allradio.chromecast;

import android.view.Menu;

import com.blumedialab.allradio.R;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // The menu must be inflated before setUpMediaRouteButton, which looks the item up by id in
    // this menu.
    getMenuInflater().inflate(R.menu.global, menu);
    CastButtonFactory.setUpMediaRouteButton(this, menu,
        R.id.media_route_menu_item);
    return true;
  }
}
