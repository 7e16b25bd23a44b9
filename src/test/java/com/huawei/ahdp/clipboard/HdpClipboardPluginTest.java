/*
 * Checks clipboard sync in both directions between Android's clipboard and the engine. The engine
 * library records what it is sent as lines in a file whose path the test sets as a system
 * property, so each test reads that file to see what reached the desktop. Text arriving from the
 * desktop through the native-call hook must land in the local clipboard without being sent back.
 */
package com.huawei.ahdp.clipboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.huawei.ahdp.model.HdpPluginNativeCall;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HdpClipboardPluginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File engineLog;
    private ClipboardManager clipboard;
    private HdpClipboardPlugin plugin;

    @Before
    public void setUp() throws Exception {
        System.loadLibrary("AhdpCore"); // as HdpNativeCall loads the second engine
        // A new empty log for each test, named before the plugin is initialised.
        engineLog = tmp.newFile("engine.log");
        System.setProperty("ahdp.stub.log", engineLog.getPath());
        Application app = RuntimeEnvironment.getApplication();
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        plugin = new HdpClipboardPlugin();
        plugin.init(app);
    }

    private String engineLines() throws Exception {
        return new String(Files.readAllBytes(engineLog.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void localTextReachesTheDesktop() throws Exception {
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "Grüße"));
        // The count is in bytes: "Grüße" is 5 characters, but ü and ß take two bytes each in
        // UTF-8, giving 7.
        assertEquals("clipboard 7 Grüße\n", engineLines());
    }

    @Test
    public void desktopTextIsSetLocallyAndNotSentBack() throws Exception {
        // Reached by reflection and invoked with a null receiver, as a static method.
        Method fromEngine = HdpPluginNativeCall.class.getDeclaredMethod("onSetClipboardData", byte[].class);
        fromEngine.setAccessible(true);
        fromEngine.invoke(null, (Object) "from desktop".getBytes(StandardCharsets.UTF_8));

        assertEquals("from desktop", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // An empty log shows the clip set from the desktop was not echoed back.
        assertEquals("", engineLines());
    }

    @Test
    public void textIsSentOnceAfterUnInitAndInitAgain() throws Exception {
        plugin.UnInit();
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "closed"));
        assertEquals("", engineLines());

        // Initialising twice must still send a single line, 5 bytes for "again", and nothing is
        // sent while uninitialised.
        plugin.init(RuntimeEnvironment.getApplication());
        plugin.init(RuntimeEnvironment.getApplication());
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "again"));
        assertEquals("clipboard 5 again\n", engineLines());
    }
}
