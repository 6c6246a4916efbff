/*
 * Abstract base for activities that use a remote AidlDeviceService. It binds to the service that
 * answers a fixed action string in onCreate and again in every onResume, and unbinds in onDestroy.
 * buildServiceIntent turns the implicit action intent into an explicit one before binding. When
 * the connection delivers a non-null binder, it is wrapped in a proxy and passed to the subclass's
 * onDeviceReady, which is the only method a subclass has to supply.
 */
package com.jalvonex.supercarstore.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.lkl.cloudpos.aidl.AidlDeviceService;

import java.util.List;

public abstract class LakalaPrintBaseAct extends TitleWithLeftIconFragAct {

    private static String logTag = "LakalaPrintBaseAct";

    /**
     * Receives the proxy built from the service binder. It is not called when the binder is null
     * or when binding fails.
     */
    public abstract void onDeviceReady(AidlDeviceService ads);

    public LakalaPrintBaseAct() {
    }

    // resolves the intent to the single service that handles it
    public static Intent buildServiceIntent(Context context, Intent intent) {
        PackageManager packageMgr = context.getPackageManager();
        List<ResolveInfo> infos = packageMgr.queryIntentServices(intent, 0);
        // Zero matching services and more than one both return null, so the intent is never
        // resolved to an ambiguous target. For example, two installed handlers give a size of 2
        // and a null result.
        if (infos == null || infos.size() != 1) {
            return null;
        } else {
            ResolveInfo sInfo = infos.get(0);
            String logInfo = infos.size() + "";
            ServiceInfo serviceInfo = sInfo.serviceInfo;
            ComponentName compName = new ComponentName(serviceInfo.packageName,
                    serviceInfo.name);
            // The copy keeps the caller's action and extras and only adds the explicit component,
            // which newer Android releases require for bindService.
            Intent returnIntent = new Intent(intent);
            returnIntent.setComponent(compName);
            return returnIntent;
        }
    }

    public void bindPrintService() {
        // Any exception while building or binding is swallowed, so a failed bind only means
        // onDeviceReady never fires.
        try {
            Intent ddsIntent = new Intent();
            ddsIntent.setAction("lkl_cloudpos_mid_service");
            Intent eintent = buildServiceIntent(LakalaPrintBaseAct.this, ddsIntent);
            bindService(new Intent(eintent), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    /**
     * One connection object is shared by every bind and by the unbind in onDestroy. Because
     * onServiceDisconnected is empty, the subclass gets no signal when the service goes away.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                AidlDeviceService remoteObj = AidlDeviceService.Stub.asInterface(service);
                onDeviceReady(remoteObj);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindPrintService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            // unbind may throw exception if we have unbound it.
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground requests the connection again, so onDeviceReady can run
        // more than once during the activity's life.
        bindPrintService();
    }
}
