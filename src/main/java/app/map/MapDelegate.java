/*
 * Declares the operations a map wrapper exposes over the AMap 2D SDK. These cover toggling layers
 * and controls, reading zoom bounds and camera state, and adding markers and circles. They also
 * register click, long-click, load and info-window listeners, apply styles, and forward pause,
 * resume and destroy. Many methods declare RemoteException, so callers must catch it even around
 * simple setters.
 */
package app.map;

import android.location.Location;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public interface MapDelegate {
    void setIndoorEnabled(boolean enabled);

    float getMaxZoomLevel();

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    void setOnMapLoadedListener(AMap.OnMapLoadedListener onMapLoadedListener) throws RemoteException;

    Location getMyLocation() throws RemoteException;

    void setMapType(int mapType);

    View getMapView() throws RemoteException;

    Marker addMarker(MarkerOptions markerOptions) throws RemoteException;

    void clear() throws RemoteException;

    /**
     * Returns a boolean result and, unlike setCustomMapStyle, declares no RemoteException.
     */
    boolean applyMapStyle(String style);

    void destroy();

    float getMinZoomLevel();

    void setTrafficEnabled(boolean enabled) throws RemoteException;

    void setCompassEnabled(boolean enabled);

    float getZoomLevel();

    void setOnMapClickListener(AMap.OnMapClickListener onMapClickListener) throws RemoteException;

    /**
     * Returns an Android Handler, which callers can use to post work to that handler's looper.
     */
    Handler getMainHandler();

    CameraPosition getCameraPosition() throws RemoteException;

    void setOnMapLongClickListener(AMap.OnMapLongClickListener onMapLongClickListener) throws RemoteException;

    void setScaleControlsEnabled(boolean enabled);

    /**
     * The parameter type is CameraUpdate, so what is passed here is a camera update object, as
     * with setLocationCallback.
     */
    void setLocationSource(CameraUpdate locationSource) throws RemoteException;

    void onPause();

    void onResume();

    /**
     * Setter counterpart to getMyLocation; unlike that getter, it declares no RemoteException.
     */
    void setMyLocation(Location location);

    void setLogoPosition(int position) throws RemoteException;

    void setOnInfoWindowClickListener(AMap.OnInfoWindowClickListener onInfoWindowClickListener) throws RemoteException;

    void setLocationCallback(CameraUpdate locationCallback) throws RemoteException;

    void setBuildingsEnabled(boolean enabled);

    boolean setCustomMapStyle(String style) throws RemoteException;

    UiSettings getUiSettings() throws RemoteException;

    Circle addCircle(CircleOptions circleOptions) throws RemoteException;
}
