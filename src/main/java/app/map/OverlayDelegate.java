/*
 * Declares identity, visibility, alpha and z-index queries for a map overlay, plus destroy; every
 * method except destroy may throw RemoteException.
 */
package app.map;

import android.os.RemoteException;

public interface OverlayDelegate {
    void destroy();

    String getId() throws RemoteException;

    boolean equalsOverlay(OverlayDelegate other) throws RemoteException;

    boolean isVisible() throws RemoteException;

    float getAlpha() throws RemoteException;

    int getZIndex() throws RemoteException;
}
