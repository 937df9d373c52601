package pl.torrilor.plugin.ftpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.torrilor.common.interfaces.MenuInterface;
import pl.torrilor.common.plugin.Identifier;
import pl.torrilor.common.plugin.interfaces.FileToolPlugin;
import pl.torrilor.common.plugin.interfaces.GeneralPurposePlugin;

/** Job 1: the host asks the plug-in for its types and interfaces. */
@RunWith(RobolectricTestRunner.class)
public class FTPServerPluginTest {
    private static int color(Drawable icon) {
        return ((BitmapDrawable) icon).getBitmap().getPixel(0, 0);
    }

    @Test
    public void givesMainAndFileToolInterfaces() {
        FTPServerPlugin plugin = new FTPServerPlugin();
        assertEquals(24, plugin.getTypes());
        assertEquals(1, plugin.getInterfaceCount(8));
        assertEquals(1, plugin.getInterfaceCount(16));

        GeneralPurposePlugin main = (GeneralPurposePlugin) plugin.getInterface(new Identifier(plugin, 8, 0));
        assertEquals("FTP Server", main.getLabel().toString());
        int light = color(main.getIcon(MenuInterface.Variant.LIGHT));
        assertEquals(Color.WHITE, color(main.getIcon(MenuInterface.Variant.DARK)));
        assertTrue(light != Color.WHITE && Color.red(light) == Color.green(light) && Color.green(light) == Color.blue(light));

        FileToolPlugin tool = (FileToolPlugin) plugin.getInterface(new Identifier(plugin, 16, 0));
        assertEquals("Share over FTP", tool.getMenuInterface().getLabel().toString());
    }
}
