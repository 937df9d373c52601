/*
 * Stand-in for the host app (pl.torrilor2): the service in which plug-ins keep their delegates,
 * one per identifier, hands them its start commands and runs in the foreground for them.
 */
package pl.torrilor.common.plugin;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.torrilor.SEApp;

public class PluginService extends Service {
    private final Map<Identifier, PluginServiceDelegate> mDelegates = new HashMap<>();
    private final PluginServiceInterface mInterface = new PluginServiceInterface();

    public static Intent getIntent() {
        return new Intent(SEApp.get(), PluginService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PluginServiceBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        for (PluginServiceDelegate delegate : new ArrayList<>(mDelegates.values()))
            delegate.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    public class PluginServiceBinder extends Binder {
        public PluginServiceInterface getInterface() {
            return mInterface;
        }
    }

    public class PluginServiceInterface {
        /** Registers the delegate, unless the one bound under its identifier refuses. */
        public boolean bind(PluginServiceDelegate delegate) {
            PluginServiceDelegate bound = mDelegates.get(delegate.getPluginIdentifier());
            if (bound != null && bound != delegate && !bound.onBindOtherComponent(delegate))
                return false;
            delegate.mServiceInterface = this;
            mDelegates.put(delegate.getPluginIdentifier(), delegate);
            return true;
        }

        public void unbind(PluginServiceDelegate delegate) {
            mDelegates.remove(delegate.getPluginIdentifier(), delegate);
        }

        public PluginServiceDelegate getDelegate(Identifier identifier) {
            return mDelegates.get(identifier);
        }

        public void startForeground(PluginServiceDelegate delegate, int id, Notification notification) {
            PluginService.this.startForeground(id, notification);
        }

        public void stopForeground(PluginServiceDelegate delegate) {
            PluginService.this.stopForeground(STOP_FOREGROUND_REMOVE);
        }
    }
}
