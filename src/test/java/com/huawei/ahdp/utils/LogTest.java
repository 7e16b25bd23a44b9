package com.huawei.ahdp.utils;

import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void loadLogNatives() {
        System.loadLibrary("AhdpBase"); // SessionState loads it when the app starts
    }

    @After
    public void endTheFolderWatcher() throws Exception {
        // Log makes its folder watcher once per process and the folder goes with the test: end it
        Field watcher = Log.class.getDeclaredField("mLogFileListener");
        watcher.setAccessible(true);
        if (watcher.get(null) != null) {
            ((FileObserver) watcher.get(null)).stopWatching();
        }
        watcher.set(null, null);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void linesReachTheClientLogAndAFullLogFolderIsArchived() throws Exception {
        String root = tmp.getRoot().getAbsolutePath();
        Log.initLog(root);
        Log.i("LogTest", "first line");
        String firstLog = Log.getLogCatFilePath();
        assertTrue(firstLog.startsWith(root + "/hdplog/client_"));
        assertTrue(read(firstLog).contains("I/LogTest: first line"));

        // A file arriving in a log folder of 50 MB or more makes the watcher archive and empty it.
        File dump = tmp.newFile("dump.log");
        try (RandomAccessFile file = new RandomAccessFile(dump, "rw")) {
            file.setLength(51L << 20);
        }
        File big = new File(root + "/hdplog/dump.log");
        Files.move(dump.toPath(), big.toPath());
        File archive = new File(root + "/archive");
        FilenameFilter archived = (dir, name) -> name.startsWith("hdpLog_");
        // Done once the log folder is gone, the zip is written (a second watcher event may rewrite it) and
        // logging has restarted in a fresh folder.
        waitFor(() -> !big.exists() && archive.listFiles(archived) != null && archive.listFiles(archived).length == 1
                && archive.listFiles(archived)[0].length() > 0 && new File(root + "/hdplog/crash").isDirectory());
        File[] zips = archive.listFiles(archived);
        assertNotNull(zips);
        assertTrue(zips.length == 1 && zips[0].length() > 0);
        assertFalse(big.exists());
        assertTrue(new File(root + "/hdplog/crash").isDirectory());
    }

    @Test
    public void aFullLogFolderIsKeptWhenItsArchiveCannotBeWritten() throws Exception {
        String root = tmp.getRoot().getAbsolutePath();
        Log.initLog(root);
        // A file where the archive folder should be: the zip cannot be created.
        assertTrue(new File(root + "/archive").createNewFile());
        File big = new File(root + "/hdplog/dump.log");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(51L << 20);
        }
        Log.checkLogDirCapacity();
        assertTrue(big.exists());
    }
}
