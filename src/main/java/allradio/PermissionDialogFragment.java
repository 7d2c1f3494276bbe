/*
 * Shows a frameless dialog that asks the user to grant coarse location. The back arrow dismisses
 * it and finishes the host activity, and Continue dismisses it and requests the permission with
 * code 0. The request is sent through the host activity, so the answer reaches that activity's
 * onRequestPermissionsResult, not this fragment.
 */
package allradio;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.blumedialab.allradio.R;

public class PermissionDialogFragment extends DialogFragment {
    private Intent intent = new Intent();
    private AppCompatButton continue_;
    protected Toolbar toolbar;

    /**
     * Request code 0 is separate from Launcher's 987, so a host can tell the two requests apart.
     */
    private static final int REQUEST_LOCATION = 0;

    private static String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static PermissionDialogFragment newInstance(){
        return new PermissionDialogFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog's own frame and background, so the layout and the given
        // theme set the look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_AppBarOverlay);
    }

    @Override
    public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) {

        View layout = p_inflater.inflate(R.layout.dialog_view, p_container, false);
        toolbar = (Toolbar) layout.findViewById(R.id.toolbarSelectionList);
        toolbar.setTitle("Permission");
        toolbar.setTitleTextColor(Color.parseColor("#54000000"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionDialogFragment.this.dismiss();
                // Leaving through the back arrow closes the whole host activity, not just the
                // dialog.
                getActivity().finish();
            }
        });
        continue_ = (AppCompatButton) layout.findViewById(R.id.continue_);
        continue_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionDialogFragment.this.dismiss();
                // The dialog is dismissed first so the system permission prompt is not shown
                // behind it.
                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_LOCATION);
            }
        });
        return layout;
    }
}
