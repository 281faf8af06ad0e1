// Stand-in for the host's binding of the app's own services (Android binds a service declared in
// the manifest by creating it and handing its onBind binder to the client; Robolectric calls back
// with no binder): a bind whose intent names only an action that one of the app's services takes
// creates that service once and connects the client to its binder.
package com.alibaba.mobileim.voipengine;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowLocalServiceBinding extends ShadowContextImpl {

    private static final Map<String, Service> sServices = new HashMap<String, Service>();
    private static final Map<ServiceConnection, Intent> sBound = new HashMap<ServiceConnection, Intent>();
    private static Context sApp;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        final ComponentName component = localService(intent);
        if (component == null) {
            return super.bindService(intent, connection, flags);
        }
        if (sApp != RuntimeEnvironment.getApplication()) {
            // a new application: the services of the last one are gone with it
            sServices.clear();
            sBound.clear();
            sApp = RuntimeEnvironment.getApplication();
        }
        Service service = sServices.get(component.getClassName());
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class),
                        intent).create().get();
            } catch (ClassNotFoundException e) {
                return false;
            }
            sServices.put(component.getClassName(), service);
        }
        final IBinder binder = service.onBind(intent);
        if (binder == null) {
            return false;
        }
        sBound.put(connection, intent);
        final ServiceConnection client = connection;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                client.onServiceConnected(component, binder);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        Intent intent = sBound.remove(connection);
        if (intent == null) {
            super.unbindService(connection);
            return;
        }
        // the service is unbound but not destroyed: its onDestroy ends the process
        sServices.get(localService(intent).getClassName()).onUnbind(intent);
    }

    private static ComponentName localService(Intent intent) {
        if (intent.getComponent() != null || intent.getPackage() != null || intent.getAction() == null) {
            return null;
        }
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(new Intent(intent).setPackage(app.getPackageName()), 0);
        return info == null || info.serviceInfo == null ? null
                : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }
}
