/*
 * Stand-in for the host app (pl.torrilor2): its Application, which shows toasts and holds the one
 * partial wake lock that a running plug-in asks for.
 */
package pl.torrilor;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.widget.Toast;

public class SEApp extends Application {
    private static SEApp sApp;
    private static PowerManager.WakeLock sWakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        sWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pl.torrilor:plugin");
    }

    public static SEApp get() {
        return sApp;
    }

    public static void toast(String text) {
        Toast.makeText(sApp, text, Toast.LENGTH_SHORT).show();
    }

    public static void acquireWakeLock() {
        if (!sWakeLock.isHeld())
            sWakeLock.acquire();
    }

    public static void releaseLock() {
        if (sWakeLock.isHeld())
            sWakeLock.release();
    }
}
