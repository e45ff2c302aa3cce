package com.mivorio.dev677982.app698301;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the part of the device that Robolectric leaves out: the system that runs the
 * services the app starts and binds. Each service class gets one running instance, as on a
 * device; an IntentService does its work on its own worker thread. ShadowMediaPlayer stands for
 * the device's decoder and is told that every track lasts TRACK_MILLIS.
 */
public final class AndroidHost {
    public static final int TRACK_MILLIS = 3000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, Service> running = new HashMap<Class<?>, Service>();
    private final Set<Intent.FilterComparison> bindOnly = new HashSet<Intent.FilterComparison>();
    private int startId;

    public AndroidHost() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        bindable(AudioService.class, null, true);
        bindable(AudioService.class, AudioService.ACTION_START, true);
        bindable(AudioService.class, AudioService.ACTION_PLAY, false);
        bindable(AudioCacheService.class, null, true);
    }

    /**
     * Robolectric binds a service by the intent it is bound with: these are the ones the app
     * uses. It also lists a bound intent among the started ones; all but PLAY are only bound.
     */
    private void bindable(Class<? extends Service> serviceClass, String action, boolean onlyBound) {
        Intent intent = new Intent(action, null, app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass),
                service(serviceClass).onBind(intent));
        if (onlyBound) {
            bindOnly.add(new Intent.FilterComparison(intent));
        }
    }

    /**
     * The running instance of a service, created when first needed.
     */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        Service service = running.get(serviceClass);
        if (service == null) {
            service = Robolectric.buildService(serviceClass).create().get();
            running.put(serviceClass, service);
        }
        return (T) service;
    }

    /**
     * Runs what is due on the main thread and hands every started service its intent.
     */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (bindOnly.contains(new Intent.FilterComparison(intent))) {
                continue;
            }
            try {
                service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class))
                        .onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Pumps until the condition holds; fails after timeoutMillis.
     */
    public void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
