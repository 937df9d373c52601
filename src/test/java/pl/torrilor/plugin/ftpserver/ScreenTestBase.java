package pl.torrilor.plugin.ftpserver;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.torrilor.common.plugin.PluginActivity;
import pl.torrilor.plugins.ftpserver.R;

/** Opens the server screen on a home folder and a free port of the test's own, as the example does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    FTPServerExample.Host host;
    ActivityController<PluginActivity> controller;
    FTPServerFragment screen;
    File home;
    int port;

    @Before
    public void openScreen() throws IOException {
        host = new FTPServerExample.Host();
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        host.plugin.getPreferences().edit().putInt("port", port).commit();
        home = new File(Environment.getExternalStorageDirectory(), "home");
        assertTrue(home.mkdirs());
        controller = host.launch();
        screen = FTPServerExample.Host.screen(controller);
        FTPServerExample.Host.pick(screen, home.getPath());
    }

    @After
    public void stopServer() {
        if (host.server() != null && host.server().isActive())
            host.server().stop();
    }

    void pressSwitch() {
        screen.getView().findViewById(R.id.switcher).performClick();
    }

    String text(int id) {
        return FTPServerExample.Host.text(screen, id);
    }

    FTPClient connect() throws IOException {
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port);
        return client;
    }
}
