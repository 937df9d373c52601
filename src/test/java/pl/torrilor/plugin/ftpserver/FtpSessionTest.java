package pl.torrilor.plugin.ftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Set;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** FTP sessions through SEFtpFileSystem and SEFtpFile, rooted at the home directory. */
public class FtpSessionTest extends ScreenTestBase {
    private static ByteArrayInputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    /** Job 5: each finished upload goes to the media scanner with its full local path. */
    @Test
    public void uploadEndScansFullPath() throws Exception {
        pressSwitch();
        assertTrue(new File(home, "sub").mkdir());
        FTPClient ftp = connect();
        assertTrue(ftp.login("admin", "admin"));
        assertTrue(ftp.storeFile("a.txt", bytes("a")));
        assertTrue(ftp.changeWorkingDirectory("sub"));
        assertTrue(ftp.storeFile("b.txt", bytes("b")));
        ftp.noop();
        assertEquals(Set.of(home + "/a.txt", home + "/sub/b.txt"), ShadowMediaScannerConnection.getSavedPaths());
    }
}
