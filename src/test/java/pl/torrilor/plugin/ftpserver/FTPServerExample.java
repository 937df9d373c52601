package pl.torrilor.plugin.ftpserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.torrilor.common.plugin.Identifier;
import pl.torrilor.common.plugin.PluginActivity;
import pl.torrilor.common.plugin.PluginService;
import pl.torrilor.common.plugin.interfaces.GeneralPurposePlugin;
import pl.torrilor.filesystem.local.LocalFile;
import pl.torrilor.filesystem.storage.LocalStorage;
import pl.torrilor.plugins.ftpserver.R;

/**
 * The start, run by hand, not by the test run: does the host's part for FTPServerPlugin under
 * Robolectric, opens the server screen on the directory -Dhome, starts the server, keeps it
 * serving for -Dseconds and stops it:
 * mvn -q test -Dtest=FTPServerExample -Dhome=/mnt/share -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
public class FTPServerExample {
    /** The host's part, and Android's part that Robolectric leaves out. */
    static class Host {
        final Application app = RuntimeEnvironment.getApplication();
        final FTPServerPlugin plugin = new FTPServerPlugin();
        final Identifier mainIdentifier = new Identifier(plugin, 8, 0);
        final PluginService service = Robolectric.setupService(PluginService.class);
        final PluginService.PluginServiceBinder binder = (PluginService.PluginServiceBinder) service.onBind(null);
        final PluginService.PluginServiceInterface serviceInterface = binder.getInterface();
        private int mStartId;

        Host() {
            // PluginService answers bindService with its own binder
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginService.class), binder);
        }

        /** Calls the main interface's launch(Context) from a host screen and builds the PluginActivity that it started. */
        ActivityController<PluginActivity> launch() {
            Activity hostScreen = Robolectric.setupActivity(Activity.class);
            ((GeneralPurposePlugin) plugin.getInterface(mainIdentifier)).launch(hostScreen);
            ActivityController<PluginActivity> screen =
                    Robolectric.buildActivity(PluginActivity.class, shadowOf(hostScreen).getNextStartedActivity()).setup();
            pump();
            return screen;
        }

        /** Runs the main looper's due tasks and hands each startService Intent to onStartCommand. */
        void pump() {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                service.onStartCommand(intent, 0, ++mStartId);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        FTPServer server() {
            return (FTPServer) serviceInterface.getDelegate(mainIdentifier);
        }

        static FTPServerFragment screen(ActivityController<PluginActivity> screen) {
            return (FTPServerFragment) screen.get().getFragmentManager().findFragmentById(pl.torrilor2.R.id.main);
        }

        /** Answers the screen as the host's directory picker does. */
        static void pick(FTPServerFragment screen, String directory) {
            Intent result = new Intent().putExtra("fsdescriptor", LocalStorage.LOCAL_DESCRIPTOR)
                    .putExtra("file1", new LocalFile(directory));
            screen.onActivityResult(112224, Activity.RESULT_OK, result);
        }

        static String text(FTPServerFragment screen, int id) {
            return ((TextView) screen.getView().findViewById(id)).getText().toString();
        }
    }

    private static void print(FTPServerFragment screen) {
        int[] lines = {R.id.text_status, R.id.text_ssid, R.id.text_user, R.id.text_path,
                R.id.text_server_status, R.id.text_server_address};
        for (int line : lines)
            System.out.println(Host.text(screen, line));
    }

    @Test
    public void run() throws InterruptedException {
        Host host = new Host();
        FTPServerFragment screen = Host.screen(host.launch());
        Host.pick(screen, System.getProperty("home"));
        screen.getView().findViewById(R.id.switcher).performClick();
        print(screen);
        System.out.println("Port: " + host.server().getPort());

        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 60);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        screen.getView().findViewById(R.id.switcher).performClick();
        print(screen);
    }
}
