/*
 * Checks FTPServerPlugin as the host calls it: its types and interface counts, the main
 * interface's label and icons, the file-tool interface's matcher and process call, and a
 * background launch through PluginService's interface. Every test but the first uses
 * ScreenTestBase's host, home and port; the first builds a bare plug-in. Serving is proven by real
 * FTP logins or socket connects on the test's port.
 */
package pl.torrilor.plugin.ftpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.net.Socket;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pl.torrilor.common.interfaces.MenuInterface;
import pl.torrilor.common.plugin.Identifier;
import pl.torrilor.common.plugin.interfaces.FileToolPlugin;
import pl.torrilor.common.plugin.interfaces.GeneralPurposePlugin;
import pl.torrilor.files.ObjectMatcher;
import pl.torrilor.filesystem.SEFile;
import pl.torrilor.filesystem.local.LocalFile;
import pl.torrilor.filesystem.local.LocalFileSystem;

/** The host's calls to FTPServerPlugin's interfaces. */
public class FTPServerPluginTest extends ScreenTestBase {
    /**
     * Reads the top-left pixel of an icon, which must be a BitmapDrawable or the cast throws.
     */
    private static int color(Drawable icon) {
        return ((BitmapDrawable) icon).getBitmap().getPixel(0, 0);
    }

    /** Job 1: the host asks the plug-in for its types and interfaces. */
    @Test
    public void givesMainAndFileToolInterfaces() {
        FTPServerPlugin plugin = new FTPServerPlugin();
        // 24 is 8 | 16: type 8 is the main interface and type 16 the file tool, each with exactly
        // one interface, at index 0 in the Identifiers below.
        assertEquals(24, plugin.getTypes());
        assertEquals(1, plugin.getInterfaceCount(8));
        assertEquals(1, plugin.getInterfaceCount(16));

        GeneralPurposePlugin main = (GeneralPurposePlugin) plugin.getInterface(new Identifier(plugin, 8, 0));
        assertEquals("FTP Server", main.getLabel().toString());
        // The dark-variant icon is white. The light variant is a gray that is not white, with
        // equal red, green and blue.
        int light = color(main.getIcon(MenuInterface.Variant.LIGHT));
        assertEquals(Color.WHITE, color(main.getIcon(MenuInterface.Variant.DARK)));
        assertTrue(light != Color.WHITE && Color.red(light) == Color.green(light) && Color.green(light) == Color.blue(light));

        FileToolPlugin tool = (FileToolPlugin) plugin.getInterface(new Identifier(plugin, 16, 0));
        assertEquals("Share over FTP", tool.getMenuInterface().getLabel().toString());
    }

    /** Job 15: the file-tool entry is offered for one local directory, and process serves it. */
    @Test
    public void sharesFolderFromFileList() throws Exception {
        FileToolPlugin tool = (FileToolPlugin) host.plugin.getInterface(new Identifier(host.plugin, 16, 0));
        ObjectMatcher<SEFile> matcher = tool.getMenuInterface().getMatcher();
        // isDirectory is forced to true, so this path counts as a directory without existing on
        // disk.
        LocalFile music = new LocalFile("/storage/emulated/0/Music") {
            @Override
            public boolean isDirectory() {
                return true;
            }
        };
        // Only a single directory is matched: two entries or a plain file are refused. Home is
        // refused as well, though it exists on disk.
        assertTrue(matcher.matches(List.of(music)));
        assertFalse(matcher.matches(List.of(music, music)));
        assertFalse(matcher.matches(List.of(new LocalFile("/storage/emulated/0/song.mp3"))));
        assertFalse(matcher.matches(List.of(new LocalFile(home.getPath()))));

        // A file is created in home so that the listing after process shows exactly this one name.
        assertTrue(new File(home, "shared.txt").createNewFile());
        // process runs from a fresh activity. pump hands the start intents it caused to
        // PluginService, after which the server is active and the app holds no bound service
        // connections.
        tool.process(Robolectric.setupActivity(Activity.class), List.of(new LocalFile(home.getPath())), new LocalFileSystem());
        host.pump();
        assertTrue(host.server().isActive());
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
        FTPClient ftp = login("admin", "admin");
        assertArrayEquals(new String[]{"shared.txt"}, ftp.listNames());
    }

    /** Job 16: a background launch starts a server; a second one, while it is active, is refused. */
    @Test
    public void backgroundLaunch() throws Exception {
        // A background launch through the service interface with an empty Intent starts the
        // server. The plain socket connect shows it listening on the test's port.
        GeneralPurposePlugin main = (GeneralPurposePlugin) host.plugin.getInterface(host.mainIdentifier);
        main.launch(host.serviceInterface, new Intent());
        FTPServer server = host.server();
        assertTrue(server.isActive());
        new Socket("127.0.0.1", port).close();

        // A second launch while the first server is active keeps that same server and shows the
        // "Unable to launch FTP server" toast.
        main.launch(host.serviceInterface, new Intent());
        assertSame(server, host.server());
        assertEquals("Unable to launch FTP server", ShadowToast.getTextOfLatestToast());
    }
}
