/*
 * Checks that FTPServer's setters persist what they set, so a second FTPServer built with the same
 * plug-in and identifier reads all of it back. It also checks that a broken ftpconf is rewritten
 * and the default admin account restored. Setters run on a server that is neither bound nor
 * started. Before start, each test binds the server through the service interface.
 */
package pl.torrilor.plugin.ftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 18: the settings and the users' home survive a new FTPServer. */
public class FTPServerTest extends ScreenTestBase {
    @Test
    public void settingsSurviveRestart() throws Exception {
        FTPServer server = new FTPServer(host.plugin, host.mainIdentifier);
        server.setHomeDirectory(home.getPath());
        server.setPort(port);
        server.setAnonymousAccessEnabled(false);
        server.setUser("anna", "secret");
        server.setShowHiddenFiles(true);

        // The second instance gets nothing from the first except what the setters stored: port,
        // anonymous flag, user, hidden-files flag and home, including the anonymous user's home.
        FTPServer restarted = new FTPServer(host.plugin, host.mainIdentifier);
        assertEquals(port, restarted.getPort());
        assertFalse(restarted.isAnonymousAccessEnabled());
        assertEquals("anna", restarted.getCurrentUserName());
        assertTrue(restarted.showsHiddenFiles());
        assertEquals(home.getPath(), restarted.getHomeDirectory());
        assertEquals(home.getPath(), restarted.getAnonUser().getHomeDirectory());
        // bind must succeed before start. The login then uses the stored user and password on the
        // stored port.
        assertTrue(host.serviceInterface.bind(restarted));
        restarted.start();
        assertNotNull(login("anna", "secret"));
    }

    /** A corrupt ftpconf is recreated, with the default user. */
    @Test
    public void recreatesCorruptConf() throws Exception {
        File conf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ftpconf");
        Files.write(conf.toPath(), "ftpserver.user.admin.userpassword=\\u12".getBytes());
        FTPServer server = new FTPServer(host.plugin, host.mainIdentifier);
        assertTrue(host.serviceInterface.bind(server));
        server.start();
        assertNotNull(login("admin", "admin"));
        // After start, admin/admin logs in again and the broken escape is gone from the rewritten
        // file.
        assertFalse(new String(Files.readAllBytes(conf.toPath())).contains("\\u12"));
    }
}
