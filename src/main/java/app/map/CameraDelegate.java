/*
 * Declares an overlay that can also be recentred on a coordinate and zoomed to a level.
 */
package app.map;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

public interface CameraDelegate extends OverlayDelegate {
    void setCenter(LatLng latLng) throws RemoteException;

    void setZoom(double d) throws RemoteException;
}
