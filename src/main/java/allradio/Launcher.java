/*
 * Serves as the app's entry screen. When a station preference other than "none" is stored, it asks
 * for coarse location and then opens HomeActivityActivity. That happens at once if the permission
 * is already granted, otherwise after the permission answer. Without a preference it shows a
 * welcome panel; its button swaps in the genre list panel, and picking a genre through
 * OnGenreChoosed closes this screen and opens home.
 */
package allradio;

import allradio.utility.SettingPref;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blumedialab.allradio.R;

/*
    This activity acts as launcher whenever app is installed, or when the selected preference is reset.
    Once a station preference exists, it redirects to HomeActivityActivity.
 */
public class Launcher extends AppCompatActivity implements ChooseLanguageFragment.OnGenreChoosed{

    /**
     * Request code to Request <b>ACCESS COARSE LOCATION</b> permission
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_GPS = 987;
    /**
     * Panel holding the genre list, hidden until the chooser button is pressed.
     */
    private LinearLayout listView;
    AppCompatButton languageChooserButton;
    private LinearLayout chooseGenre;
    Intent lIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any stored value other than "none", compared case-insensitively, counts as an existing
        // choice and skips the welcome screen.
        if(!SettingPref.getPrefStation(getApplicationContext()).equalsIgnoreCase("none")){
            if(isPermissionGranted()) {
                lIntent = new Intent(this, HomeActivityActivity.class);
                // Clear-top with single-top reuses an existing home activity on the task rather
                // than stacking another.
                lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(lIntent);
                finish();
            }
            // Returns without a content view when the permission request is pending; the screen
            // stays blank until onRequestPermissionsResult moves on.
            return;
        }
        setContentView(R.layout.activity_launcher);

        ((TextView) findViewById(R.id.welcome_string)).setText(getResources().getString(R.string.welcome_to) + " " + getResources().getString(R.string.app_name));
        chooseGenre = findViewById(R.id.parent);
        listView = findViewById(R.id.parent2);
        listView.setVisibility(View.GONE);
        chooseGenre.setVisibility(View.VISIBLE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.choose_genre));
        languageChooserButton = findViewById(R.id.language_chooser);
        languageChooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setVisibility(View.VISIBLE);
                chooseGenre.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true only if coarse location is already granted. Otherwise it starts the permission
     * request with code 987 and returns false, so the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean isPermissionGranted() {
        String[] permission = {Manifest.permission.ACCESS_COARSE_LOCATION};

        if (ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, permission, MY_PERMISSIONS_REQUEST_READ_GPS);

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // grantResults is not read, so home opens whether the permission was granted or denied.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_GPS:
                lIntent = new Intent(this, HomeActivityActivity.class);
                lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(lIntent);
                finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the launcher instead of going back from the genre list to the welcome panel.
        finish();
    }

    @Override
    public void onGenreChoosedListner() {
        // startActivity still works after finish has been called, because finishing only takes
        // effect once this callback returns.
        finish();
        startActivity(new Intent(this, HomeActivityActivity.class));
    }

    @Override
    public void onGenreChoosedInDrawer(String genreTag, String genreName, Boolean fromCurate,Boolean fromCity, Boolean fromAssets) {

    }
}
