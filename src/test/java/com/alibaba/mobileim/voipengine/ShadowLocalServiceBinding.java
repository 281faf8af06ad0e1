// Stand-in for the host's binding of the app's own services (Android binds a service declared in
// the manifest by creating it and handing its onBind binder to the client; Robolectric calls back
// with no binder): a bind whose intent names only an action that one of the app's services takes
// creates that service once and connects the client to its binder; likewise a start of the push
// process's services (Android creates a started service and hands it each start; Robolectric only
// records it).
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowLocalServiceBinding extends ShadowContextImpl {

    private static final Map<String, Service> sServices = new HashMap<String, Service>();
    private static final Map<ServiceConnection, Intent> sBound = new HashMap<ServiceConnection, Intent>();
    private static Context sApp;
    private static final Set<Service> sStarted = new HashSet<Service>();
    private static int sStartId;

    @RealObject
    private Context mContext;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        final ComponentName component = localService(intent);
        if (component == null) {
            return super.bindService(intent, connection, flags);
        }
        Service service = service(component, intent);
        if (service == null) {
            return false;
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

    /**
     * the push process's services that the app starts (Robolectric only records a start): each is
     * created once and handed each start on the main looper
     */
    @Implementation
    @Override
    protected ComponentName startService(final Intent intent) {
        final ComponentName component = intent.getComponent();
        // an earlier application's start is gone with its process
        if (component != null && mContext.getApplicationContext() == RuntimeEnvironment.getApplication()
                && component.getPackageName().equals(mContext.getPackageName())
                && (component.getClassName().equals("com.alibaba.tcms.service.TCMSService")
                || component.getClassName().equals("com.alibaba.tcms.service.XPushMessageHandleService"))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Service service = service(component, intent);
                    if (service != null) {
                        sStarted.add(service);
                        service.onStartCommand(intent, 0, ++sStartId);
                    }
                }
            });
        }
        return super.startService(intent);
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

    /**
     * the application's process ends (the host ends the application): the services that it started
     * stop with their threads, which would otherwise outlive it in this JVM
     */
    public static void endStartedServices() {
        for (Service service : sStarted) {
            service.onDestroy();
        }
        sStarted.clear();
    }

    /** the running service of the component, created at its first use */
    private static Service service(ComponentName component, Intent intent) {
        if (sApp != RuntimeEnvironment.getApplication()) {
            // a new application: the services of the last one are gone with it
            sServices.clear();
            sBound.clear();
            sApp = RuntimeEnvironment.getApplication();
        }
        Service service = sServices.get(component.getClassName());
        if (service == null) {
            ServiceController<? extends Service> controller;
            try {
                controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                return null;
            }
            // kept before its creation, which runs the main looper and so the starts queued on it
            service = controller.get();
            sServices.put(component.getClassName(), service);
            controller.create();
        }
        return service;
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
