/*
 * Asks for the camera permission through Acp before opening the VIN or plate scanner, so neither
 * scan screen opens without it.
 */
package app.util3;

import android.Manifest;
import android.app.Activity;
import android.widget.Toast;

import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

/**
 * Opens the VIN and plate scanners once the camera permission is granted.
 */
public class CameraPermissionHelper {

    public static void startVinScan(final Activity activity, final boolean isFromNormalReception) {
        // The navigation is wrapped in a Runnable so it runs only once the permission is granted.
        withCamera(activity, new Runnable() {
            @Override
            public void run() {
                ActivityNavigator.openEtopVinCapture(activity, isFromNormalReception);
            }
        });
    }

    public static void startPlateScan(final Activity activity, final boolean isFromNormalReception) {
        withCamera(activity, new Runnable() {
            @Override
            public void run() {
                ActivityNavigator.openEtopPlateCapture(activity, isFromNormalReception);
            }
        });
    }

    /**
     * The generic scan entry always leads to the plate scanner.
     */
    public static void openScan(Activity activity, boolean isFromNormalReception) {
        startPlateScan(activity, isFromNormalReception);
    }

    private static void withCamera(final Activity activity, final Runnable open) {
        // Requests only CAMERA; the listener runs the opener on grant and otherwise leaves the
        // caller where it is.
        Acp.getInstance(activity).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        open.run();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        // On denial a short toast asks the user to allow the camera, and no
                        // scanner opens.
                        Toast.makeText(activity, "请允许使用相机后再扫描", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
