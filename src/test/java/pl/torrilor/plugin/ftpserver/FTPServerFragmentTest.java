/*
 * Drives the server screen from ScreenTestBase. Each test opens it with openScreen, then acts
 * through the switch button, the options menu (select), dialogs (confirm), or Robolectric shadows
 * for Wi-Fi, looper time and notifications. It then checks the screen's text lines, the plug-in's
 * preferences, the FTPServer that PluginService holds, and real FTP logins on the test's own port.
 * Wi-Fi is faked by handing a WifiInfo to the shadow WifiManager, and the screen and notification
 * only show it once main-looper time has passed, which refresh supplies. Login and notification
 * checks come after pressSwitch, because they need an active server.
 */
package pl.torrilor.plugin.ftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

import pl.torrilor.common.plugin.PluginActivity;
import pl.torrilor.filesystem.FileSystemDescriptor;
import pl.torrilor.filesystem.local.LocalFile;
import pl.torrilor.plugins.ftpserver.R;
import pl.torrilor.util.WifiHelper;

/** The server screen: its lines, its switch button and its menu. */
public class FTPServerFragmentTest extends ScreenTestBase {
    /**
     * The notification that PluginService last put in the foreground, as Robolectric's shadow of
     * the service recorded it.
     */
    private Notification notification() {
        return shadowOf(host.service).getLastForegroundNotification();
    }

    private static void connectWifi() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(info).setSSID("home");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Moves the main looper on by two simulated seconds, so the screen's and notification's
     * periodic update (every 2 s, per notificationWhileServing) runs once and shows the new Wi-Fi
     * or access point state.
     */
    private static void refresh() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Fills the EditText with this id in the most recently shown dialog, such as the user dialog's
     * username and password fields.
     */
    private static void enterText(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    /**
     * The port dialog's field has no id, so it is reached as the first child of the dialog's
     * android.R.id.custom container.
     */
    private static void enterPort(String text) {
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(text);
    }

    /** Job 2: the screen binds an FTPServer in PluginService and shows its state. */
    @Test
    public void showsServerState() {
        // Right after opening, with no Wi-Fi faked and the server not started, each line shows its
        // idle text. The path line shows home because openScreen picked it.
        openScreen();
        assertEquals("FTP Server", controller.get().getTitle().toString());
        assertNotNull(host.server());
        assertEquals("Not connected", text(R.id.text_status));
        assertEquals("None", text(R.id.text_ssid));
        // "Anonymous" is the user line while anonymous access is on. anonymousAccessAndAddress
        // shows it switching to the user name once that is turned off.
        assertEquals("Anonymous", text(R.id.text_user));
        assertEquals(home.getPath(), text(R.id.text_path));
        assertEquals("Inactive", text(R.id.text_server_status));
        assertEquals("No address", text(R.id.text_server_address));
    }

    /** Job 3: the switch starts the server on the set port and stops it again. */
    @Test
    public void switchStartsAndStops() throws Exception {
        openScreen();
        pressSwitch();
        assertEquals("Stop", text(R.id.switcher));
        assertEquals("Active", text(R.id.text_server_status));
        // admin/admin is the default account, as recreatesCorruptConf also relies on.
        assertNotNull(login("admin", "admin"));
        // Starting puts the service in the foreground with a notification and takes the host app's
        // partial wake lock. The second press undoes both.
        assertNotNull(notification());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        pressSwitch();
        assertEquals("Start", text(R.id.switcher));
        assertEquals("Inactive", text(R.id.text_server_status));
        assertTrue(shadowOf(host.service).isForegroundStopped());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Jobs 6 and 12: the network lines, the address, and anonymous access turned off on a running server. */
    @Test
    public void anonymousAccessAndAddress() throws Exception {
        openScreen();
        pressSwitch();
        // Wi-Fi is connected only after the server has started, so the lines and address must
        // follow a change while it runs.
        connectWifi();
        refresh();
        assertEquals("Connected", text(R.id.text_status));
        // The SSID line shows the network name inside double quotes.
        assertEquals("\"home\"", text(R.id.text_ssid));
        assertEquals(host.plugin.getPluginResources().getColor(R.color.color_success),
                ((TextView) screen.getView().findViewById(R.id.text_status)).getCurrentTextColor());
        // While anonymous access is on, the address has no user part.
        assertEquals("ftp://192.168.1.20:" + port, text(R.id.text_server_address));
        assertNotNull(login("anonymous", "guest"));
        // Once the access point is selected, the status line reads "Access point" even though
        // Wi-Fi is still connected.
        select(R.id.action_access_point);
        refresh();
        assertEquals("Access point", text(R.id.text_status));

        // The item starts checked, and selecting it unchecks it. The setting is saved as false
        // under "anonymous", which is read here with true as its default.
        assertFalse(select(R.id.action_anonymous).isChecked());
        refresh();
        assertFalse(host.plugin.getPreferences().getBoolean("anonymous", true));
        assertEquals("admin", text(R.id.text_user));
        assertEquals("ftp://admin@192.168.1.20:" + port, text(R.id.text_server_address));
        // The server stays active through the change, yet anonymous logins now fail, so the
        // setting takes effect without a restart.
        assertTrue(host.server().isActive());
        assertNull(login("anonymous", "guest"));
    }

    /** Job 8: the user dialog sets a new user and password; an empty name changes nothing. */
    @Test
    public void setsUserAndPassword() throws Exception {
        openScreen();
        pressSwitch();
        select(R.id.action_set_user);
        enterText(pl.torrilor2.R.id.username, "anna");
        enterText(pl.torrilor2.R.id.password, "secret");
        // Confirming saves the name under the "user" preference and replaces the account: the new
        // pair logs in and admin/admin no longer does.
        confirm();
        assertEquals("anna", host.plugin.getPreferences().getString("user", null));
        assertNotNull(login("anna", "secret"));
        assertNull(login("admin", "admin"));
        // After the password is set, ftpconf in the app's files directory must hold this exact
        // string.
        File conf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ftpconf");
        assertTrue(new String(Files.readAllBytes(conf.toPath())).contains("5EBE2294ECD0E0F08EAB7690D2A6EE69"));

        // A second user dialog confirmed with an empty name leaves the current user and its
        // password unchanged.
        select(R.id.action_set_user);
        enterText(pl.torrilor2.R.id.username, "");
        confirm();
        assertEquals("anna", host.server().getCurrentUserName());
        assertNotNull(login("anna", "secret"));
    }

    /** Job 9: the port dialog moves a running server; "21.5" changes nothing. */
    @Test
    public void setsPort() throws Exception {
        openScreen();
        pressSwitch();
        // The new port is found before the dialog opens, so it is free on this machine when the
        // test starts.
        int newPort = freePort();
        select(R.id.action_port);
        // "21.5" is not a whole number, so confirming it leaves the running server on its old
        // port.
        enterPort("21.5");
        confirm();
        assertEquals(port, host.server().getPort());

        select(R.id.action_port);
        // A valid port is saved under the "port" preference, and the running server moves to it.
        enterPort(String.valueOf(newPort));
        confirm();
        assertEquals(newPort, host.plugin.getPreferences().getInt("port", 0));
        // login connects to the port field, so the field must follow the server before the next
        // login.
        port = newPort;
        assertNotNull(login("admin", "admin"));
    }

    /** Job 10: the host's picker sets a local home, and asks an external device for its document root. */
    @Test
    public void changesHomeDirectory() throws Exception {
        openScreen();
        // The directory item starts the host's picker activity and passes the current home in
        // "extra_path".
        select(R.id.action_directory);
        Intent picker = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("pl.torrilor.SEDirectoryPicker", picker.getComponent().getClassName());
        assertEquals(home.getPath(), picker.getStringExtra("extra_path"));
        // openScreen's pick has already written the home directory into ftpconf as a
        // homedirectory= line.
        File conf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ftpconf");
        assertTrue(new String(Files.readAllBytes(conf.toPath())).contains("homedirectory=" + home.getPath()));

        // Picking another local directory updates the path line and the current user's home at
        // once.
        FTPServerExample.Host.pick(screen, "/mnt/usb/music");
        assertEquals("/mnt/usb/music", text(R.id.text_path));
        assertEquals("/mnt/usb/music", host.server().getCurrentUser().getHomeDirectory());
        // The document tree request arrives later than the pick. The loop polls up to 100 times,
        // 20 ms apart (about 2 s), running the main looper each time; if nothing is started,
        // documentTree stays null and the check below fails.
        Intent documentTree = null;
        for (int i = 0; i < 100 && documentTree == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            documentTree = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, documentTree.getAction());
    }

    /** A ROOT or non-local pick gets the "internal dirs only" alert and changes nothing. */
    @Test
    public void refusesRootAndNonLocalPicks() {
        openScreen();
        // /data/local is refused as a root pick: home stays the server's home and an alert shows
        // the plug-in's internal_dirs_only text.
        FTPServerExample.Host.pick(screen, "/data/local");
        assertEquals(home.getPath(), host.server().getHomeDirectory());
        String internalOnly = host.plugin.getPluginResources().getString(R.string.internal_dirs_only);
        assertEquals(internalOnly, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Clearing the alerts makes sure the check below sees an alert raised by the second pick.
        ShadowAlertDialog.reset();
        // Descriptor 7 is not LOCAL_DESCRIPTOR. The file lies under home, yet it is refused, so
        // the descriptor alone decides. It is sent with request code 1 rather than pick's 112224
        // and still gets the alert.
        Intent remote = new Intent().putExtra("fsdescriptor", new FileSystemDescriptor(7))
                .putExtra("file1", new LocalFile(home.getPath() + "/x"));
        screen.onActivityResult(1, Activity.RESULT_OK, remote);
        assertEquals(internalOnly, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(home.getPath(), host.server().getHomeDirectory());
    }

    /** Job 11: the access point shows "starting" until it is up, and goes off with the screen. */
    @Test
    public void togglesAccessPoint() {
        openScreen();
        select(R.id.action_access_point);
        // Right after selection the status line shows the starting text, and WifiHelper already
        // reports the access point on.
        assertEquals("Starting access point…", text(R.id.text_status));
        assertTrue(new WifiHelper().isWifiAP());
        // Destroying the screen and passing the service its queued intents turns the access point
        // off.
        controller.pause().stop().destroy();
        host.pump();
        assertFalse(new WifiHelper().isWifiAP());
    }

    /** Job 13: a pinned shortcut reopens the screen. */
    @Test
    public void createsShortcut() {
        openScreen();
        // The shortcut is pinned through ShortcutManager. Its intent carries the plug-in OPEN
        // action, targets PluginActivity, and names FTPServerFragment in "fragment".
        select(R.id.create_shortcut);
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("FTP Server", shortcut.getShortLabel().toString());
        assertEquals("pl.torrilor.plugin.OPEN", shortcut.getIntent().getAction());
        assertEquals(PluginActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals(FTPServerFragment.class.getName(), shortcut.getIntent().getStringExtra("fragment"));
    }

    /** Job 14: the notification shows the address every 2 s, reopens the screen and stops the server. */
    @Test
    public void notificationWhileServing() throws Exception {
        openScreen();
        pressSwitch();
        // Before Wi-Fi is connected, the notification text is "No address". After refresh it
        // carries the same address the screen shows.
        assertEquals("File sharing active", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("No address", notification().extras.getString(Notification.EXTRA_TEXT));
        connectWifi();
        refresh();
        assertEquals("ftp://192.168.1.20:" + port, notification().extras.getString(Notification.EXTRA_TEXT));
        // The content intent reopens PluginActivity on FTPServerFragment, the same target as the
        // pinned shortcut.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(PluginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(FTPServerFragment.class.getName(), open.getStringExtra("fragment"));

        // The first action is the stop action. Sending its PendingIntent and running the main
        // looper leaves the server inactive.
        notification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.server().isActive());
    }

    /** Job 17: leaving the screen keeps an active server bound and reused; an inactive one is unbound. */
    @Test
    public void reopeningReusesActiveServer() {
        openScreen();
        pressSwitch();
        FTPServer server = host.server();
        // Leaving the screen while the server is active and passing the service its intents keeps
        // the server bound. Reopening finds the very same instance, already showing "Stop".
        controller.pause().stop().destroy();
        host.pump();
        openScreen();
        assertSame(server, host.server());
        assertEquals("Stop", text(R.id.switcher));

        // Once stopped, leaving the screen unbinds the server, so PluginService holds none for the
        // main identifier.
        pressSwitch();
        controller.pause().stop().destroy();
        host.pump();
        assertNull(host.server());
    }
}
