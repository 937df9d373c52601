package pl.torrilor.plugin.ftpserver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import pl.torrilor.common.plugin.PluginActivity;
import pl.torrilor.plugins.ftpserver.R;

/** Gives each test a home folder and a free port of its own, and the server screen as the example opens it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    FTPServerExample.Host host;
    ActivityController<PluginActivity> controller;
    FTPServerFragment screen;
    RoboMenu menu;
    File home;
    int port;

    /**
     * Binding port 0 lets the system choose a free port; the socket is closed before its number is
     * returned.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void prepare() throws IOException {
        host = new FTPServerExample.Host();
        port = freePort();
        // commit writes synchronously, so the port is stored before any server reads the
        // preferences.
        host.plugin.getPreferences().edit().putInt("port", port).commit();
        home = new File(Environment.getExternalStorageDirectory(), "home");
        // mkdirs returns false if the folder already exists, so this also requires home to be new.
        assertTrue(home.mkdirs());
    }

    @After
    public void stopServer() {
        // There may be no server at all, for example when the screen was never opened or the
        // server was unbound.
        if (host.server() != null && host.server().isActive())
            host.server().stop();
    }

    void openScreen() {
        controller = host.launch();
        screen = FTPServerExample.Host.screen(controller);
        FTPServerExample.Host.pick(screen, home.getPath());
        // The menu is built once per screen, and select looks its items up in this same RoboMenu.
        menu = new RoboMenu(controller.get());
        controller.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
    }

    void pressSwitch() {
        screen.getView().findViewById(R.id.switcher).performClick();
    }

    String text(int id) {
        return FTPServerExample.Host.text(screen, id);
    }

    /** Opens the screen's menu and selects an item, as Android does. */
    MenuItem select(int id) {
        // Preparing the panel before each selection lets the screen update items such as checked
        // states. pump then delivers any service starts the item caused.
        controller.get().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        controller.get().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        host.pump();
        return menu.findItem(id);
    }

    /** Clicks the shown dialog's positive button. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks that the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    FTPClient login(String user, String password) throws IOException {
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", port);
        // A refused login returns null, which the tests assert for wrong or disabled credentials.
        if (!client.login(user, password))
            return null;
        return client;
    }
}
