/*
 * Runs real FTP sessions with Apache Commons Net's FTPClient against the server started in logIn,
 * and compares what it reports with the files under home. logIn first creates a.txt holding
 * "hello" and the empty directory sub, and checks that a wrong password is refused before logging
 * in as admin. read looks at the local file directly, while retrieve and names go through the
 * server, so each check compares the two sides.
 */
package pl.torrilor.plugin.ftpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** FTP sessions through SEFtpFileSystem and SEFtpFile, rooted at the home directory. */
public class FtpSessionTest extends ScreenTestBase {
    /**
     * Logged in as admin by logIn before every test.
     */
    private FTPClient ftp;

    private static ByteArrayInputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(home, name).toPath()));
    }

    private String retrieve(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ftp.retrieveFile(name, out));
        return out.toString();
    }

    private String[] names() throws Exception {
        return names(null);
    }

    /**
     * Lists a directory twice, once by LIST and once by MLSD, sorts both name lists and requires
     * them equal, so every listing check covers both commands. Null lists the working directory.
     */
    private String[] names(String directory) throws Exception {
        String[] names = Arrays.stream(ftp.listFiles(directory)).map(FTPFile::getName).sorted().toArray(String[]::new);
        String[] mlsd = Arrays.stream(ftp.mlistDir(directory)).map(FTPFile::getName).sorted().toArray(String[]::new);
        assertArrayEquals(names, mlsd);
        return names;
    }

    @Before
    public void logIn() throws Exception {
        openScreen();
        pressSwitch();
        Files.write(new File(home, "a.txt").toPath(), "hello".getBytes());
        assertTrue(new File(home, "sub").mkdir());
        assertNull(login("admin", "wrong"));
        ftp = login("admin", "admin");
    }

    /** Job 4: the FTP commands, with paths shown relative to home. */
    @Test
    public void servesHomeDirectory() throws Exception {
        // Paths are shown relative to home: the session starts at "/" and moves to "/sub", never
        // showing home's local path.
        assertEquals("/", ftp.printWorkingDirectory());
        assertArrayEquals(new String[]{"a.txt", "sub"}, names());
        assertEquals("hello", retrieve("a.txt"));
        assertTrue(ftp.makeDirectory("new"));
        assertTrue(new File(home, "new").isDirectory());
        assertTrue(ftp.rename("a.txt", "sub/b.txt"));
        assertTrue(ftp.changeWorkingDirectory("sub"));
        assertEquals("/sub", ftp.printWorkingDirectory());
        assertTrue(ftp.storeFile("c.txt", bytes("up")));
        assertEquals("up", read("sub/c.txt"));
        assertEquals("hello", read("sub/b.txt"));
        assertTrue(ftp.deleteFile("b.txt"));
        assertArrayEquals(new String[]{"c.txt"}, names());
    }

    /** RETR and STOR resumed with REST at an offset. */
    @Test
    public void resumesTransfers() throws Exception {
        // REST 2 before RETR: "hello" from offset 2 gives "llo".
        ftp.setRestartOffset(2);
        assertEquals("llo", retrieve("a.txt"));
        // REST 3 before STOR keeps "hel" and writes "p!" from offset 3, giving "help!". The offset
        // covers one transfer only, so the next STOR replaces the whole file with "x".
        ftp.setRestartOffset(3);
        assertTrue(ftp.storeFile("a.txt", bytes("p!")));
        assertEquals("help!", read("a.txt"));
        assertTrue(ftp.storeFile("a.txt", bytes("x")));
        assertEquals("x", read("a.txt"));
    }

    /** Job 5: each finished upload goes to the media scanner with its full local path. */
    @Test
    public void uploadEndScansFullPath() throws Exception {
        assertTrue(ftp.storeFile("a.txt", bytes("a")));
        assertTrue(ftp.changeWorkingDirectory("sub"));
        assertTrue(ftp.storeFile("b.txt", bytes("b")));
        // NOOP waits for a server reply after the last upload before the scanned paths are read.
        ftp.noop();
        // The scanner gets full local paths under home, not session paths such as /sub/b.txt.
        assertEquals(Set.of(home + "/a.txt", home + "/sub/b.txt"), ShadowMediaScannerConnection.getSavedPaths());
    }

    /** Job 7: the menu's "show hidden files" is saved, and LIST and MLSD then include dot files. */
    @Test
    public void showsHiddenFiles() throws Exception {
        Files.write(new File(home, ".hidden").toPath(), new byte[0]);
        // With the default setting, the dot file is left out of both listings.
        assertArrayEquals(new String[]{"a.txt", "sub"}, names());
        // Selecting the item checks it and saves true under "showHidden". From then on, dot files
        // are listed in home and in its subdirectories.
        assertTrue(select(pl.torrilor.plugins.ftpserver.R.id.action_show_hidden).isChecked());
        assertTrue(host.plugin.getPreferences().getBoolean("showHidden", false));
        assertArrayEquals(new String[]{".hidden", "a.txt", "sub"}, names());
        Files.write(new File(home, "sub/.in").toPath(), new byte[0]);
        assertArrayEquals(new String[]{".in"}, names("sub"));
    }
}
