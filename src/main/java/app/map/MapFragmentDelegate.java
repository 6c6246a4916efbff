/*
 * Declares fragment lifecycle callbacks for a map host (attach, create, create view, resume,
 * pause, destroy), plus getMap to reach its MapDelegate; every method except onAttach declares
 * RemoteException.
 */
package app.map;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface MapFragmentDelegate {
    MapDelegate getMap() throws RemoteException;

    View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) throws RemoteException;

    void onCreate(Bundle bundle) throws RemoteException;

    void onAttach(Context context);

    void onDestroy() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;
}
