package app.map;

import android.location.Location;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

import app.map.core.CameraUpdate;
import app.map.core.UiSettings;
import app.map.overlay.Circle;
import app.map.overlay.Marker;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * Operations on one map instance. Most methods declare RemoteException, so callers must handle it
 * even for simple setters. addMarker and addCircle return objects for the overlay they add.
 * Lifecycle calls (onPause, onResume, destroy) and the getters without a throws clause do not
 * declare it.
 */
public interface MapDelegate {
    void setIndoorEnabled(boolean enabled);

    float getMaxZoomLevel();

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    void setOnMapLoadedListener(com.amap.api.maps2d.a_2.d_2 onMapLoadedListener) throws RemoteException;

    Location getMyLocation() throws RemoteException;

    void setMapType(int mapType);

    View getMapView() throws RemoteException;

    Marker addMarker(MarkerOptions markerOptions) throws RemoteException;

    void clear() throws RemoteException;

    boolean applyMapStyle(String style);

    void destroy();

    float getMinZoomLevel();

    void setTrafficEnabled(boolean enabled) throws RemoteException;

    void setCompassEnabled(boolean enabled);

    float getZoomLevel();

    void setOnMapClickListener(com.amap.api.maps2d.a_2.j_2 onMapClickListener) throws RemoteException;

    Handler getMainHandler();

    CameraPosition getCameraPosition() throws RemoteException;

    void setOnMapLongClickListener(com.amap.api.maps2d.a_2.b_2 onMapLongClickListener) throws RemoteException;

    void setScaleControlsEnabled(boolean enabled);

    void setLocationSource(CameraUpdate locationSource) throws RemoteException;

    void onPause();

    void onResume();

    void setMyLocation(Location location);

    void setLogoPosition(int position) throws RemoteException;

    void setOnInfoWindowClickListener(com.amap.api.maps2d.a_2.c_2 onInfoWindowClickListener) throws RemoteException;

    void setLocationCallback(CameraUpdate locationCallback) throws RemoteException;

    void setBuildingsEnabled(boolean enabled);

    boolean setCustomMapStyle(String style) throws RemoteException;

    UiSettings getUiSettings() throws RemoteException;

    Circle addCircle(CircleOptions circleOptions) throws RemoteException;
}
