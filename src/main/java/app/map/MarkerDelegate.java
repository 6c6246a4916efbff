/*
 * Declares a map marker's operations: identity through getId and equalsMarker, position, title,
 * snippet, rotation, visibility, z-order, width, and showing or hiding its info window.
 */
package app.map;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

public interface MarkerDelegate {
    void destroy();

    int getZIndex();

    String getId();

    boolean equalsMarker(MarkerDelegate other);

    void setPosition(LatLng latLng);

    LatLng getPosition();

    void setTitle(String str);

    String getTitle();

    String getSnippet();

    void setRotateAngle(float f);

    boolean isVisible();

    void showInfoWindow();

    void hideInfoWindow();

    boolean isInfoWindowShown();

    /**
     * The only method in this interface that declares RemoteException.
     */
    boolean isInfoWindowEnabled() throws RemoteException;

    int getWidth();
}
