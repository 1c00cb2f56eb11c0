/*
 * getAdvertisingId returns the ID cached in SpPrefs at once. It also starts a thread that binds
 * the Play services advertising ID service, reads the ID over the raw binder and, if it gets one,
 * writes it to the same prefs key. A newly found ID therefore shows only in a later call, and
 * every call starts a new thread.
 */
package app.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Google advertising ID (gaid). Asking Google Play services may block, so the call returns
 * the ID found last time ("" at first) and looks it up again on a worker thread.
 */
public class AdIdUtil {

    private static final String FILE = "ad_id_file";
    private static final String KEY = "gaid";

    public static String getAdvertisingId(final Context context) {
        final Context appContext = context.getApplicationContext();
        // The lookup may finish before or after the read below, so this call can return either the
        // old ID or the new one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = queryPlayServices(appContext);
                if (id != null) {
                    SpPrefs.getInstance().putValue(FILE, KEY, id, appContext);
                }
            }
        }).start();
        return SpPrefs.getInstance().getString(FILE, KEY, appContext);
    }

    /**
     * Binds Play services' advertising ID service and reads the ID; null when there is none.
     */
    private static String queryPlayServices(Context context) {
        // The queue holds one binder: onServiceConnected hands it to the waiting thread, and offer
        // drops any second connect.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // bindService returns false when the service can't be found or bound, so there is no
            // ID.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            // Waits up to 10 seconds for the connection; a timeout gives null. The wait blocks,
            // which is why it runs on the worker thread.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // readException rethrows a remote exception, which the outer catch turns into
                // null.
                reply.readException();
                return reply.readString();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Unbinds on every path, including after a failed bind. If unbindService throws
            // IllegalArgumentException there, it is ignored.
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
