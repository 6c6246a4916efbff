/*
 * Declares getters and setters for map UI controls: logo position, compass, scale bar, my-location
 * button, and zoom, rotate and tilt gestures.
 */
package app.map;

import android.os.RemoteException;

public interface UiSettingsDelegate {
    void setLogoPosition(int position) throws RemoteException;

    void setZoomGesturesEnabled(boolean enabled) throws RemoteException;

    void setCompassEnabled(boolean enabled) throws RemoteException;

    boolean isZoomGesturesEnabled() throws RemoteException;

    boolean isCompassEnabled() throws RemoteException;

    boolean isScaleControlsEnabled() throws RemoteException;

    void setScaleControlsEnabled(boolean enabled) throws RemoteException;

    /**
     * Rotate gestures have a setter here but no matching getter.
     */
    void setRotateGesturesEnabled(boolean enabled) throws RemoteException;

    void setTiltGesturesEnabled(boolean enabled) throws RemoteException;

    /**
     * The only method in this interface that declares no RemoteException.
     */
    boolean isMyLocationButtonEnabled();

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    boolean isTiltGesturesEnabled() throws RemoteException;
}
