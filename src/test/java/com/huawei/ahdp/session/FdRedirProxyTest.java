/*
 * Exercises FdRedirProxy on a removable volume without hardware. The application lists a second
 * external files dir inside a temporary folder named 1234-ABCD. A DocumentsProvider registered
 * under the external storage documents authority maps ids "1234-ABCD:<relative path>" onto that
 * folder. The proxy gets plain paths under the volume, and the tests check the outcome on disk.
 * The static volume field is shared by the test, the application and the provider, and the proxy's
 * singleton is cleared before each test.
 */
package com.huawei.ahdp.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File redirection on a removable volume "1234-ABCD", reached through the documents provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FdRedirProxyTest.SdCardApp.class)
public class FdRedirProxyTest {
    /**
     * Static because Robolectric, not the test, creates the application and provider; setUp
     * assigns it before the provider is built.
     */
    static File volume;

    /** The app sees the internal storage and an SD card (as getExternalFilesDirs lists them on a phone). */
    public static class SdCardApp extends Application {
        @Override
        public File[] getExternalFilesDirs(String type) {
            String appDir = "/Android/data/" + getPackageName() + "/files/" + type;
            // Primary storage first, then the volume, with the same app-relative folder under
            // each.
            return new File[] {new File(Environment.getExternalStorageDirectory() + appDir), new File(volume + appDir)};
        }
    }

    /** Android's external storage documents provider, over the volume folder. */
    public static class ExternalStorageProvider extends DocumentsProvider {
        private File file(String docId) {
            // Drops the volume name up to the first colon: "1234-ABCD:docs/a.txt" gives
            // volume/docs/a.txt; an id without a colon is taken whole as the relative path.
            return new File(volume, docId.substring(docId.indexOf(':') + 1));
        }

        private String docId(File file) {
            // The inverse of file: volume/docs/a.txt gives "1234-ABCD:docs/a.txt", and the volume
            // itself gives "1234-ABCD:".
            return "1234-ABCD:" + volume.toPath().relativize(file.toPath());
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor queryRoots(String[] projection) { return null; }
        @Override public Cursor queryDocument(String docId, String[] projection) { return null; }
        @Override public Cursor queryChildDocuments(String docId, String[] projection, String sort) { return null; }
        /**
         * A plain prefix test on ids, so the root id "1234-ABCD:" counts as parent of every
         * document on the volume.
         */
        @Override public boolean isChildDocument(String parent, String child) { return child.startsWith(parent); }

        @Override
        public ParcelFileDescriptor openDocument(String docId, String mode, CancellationSignal signal) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(docId), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String createDocument(String parentId, String mimeType, String name) throws FileNotFoundException {
            File file = new File(file(parentId), name);
            try {
                // The directory MIME type makes a folder and anything else an empty file. A false
                // result, as for an existing name, and any IOException both become
                // FileNotFoundException, the only checked exception the signature allows.
                boolean made = DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType) ? file.mkdir() : file.createNewFile();
                if (!made) throw new FileNotFoundException(name);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return docId(file);
        }

        @Override
        public String renameDocument(String docId, String name) throws FileNotFoundException {
            // Renaming keeps the parent folder; a failed renameTo is reported as
            // FileNotFoundException.
            File to = new File(file(docId).getParentFile(), name);
            if (!file(docId).renameTo(to)) throw new FileNotFoundException(docId);
            return docId(to);
        }

        @Override
        public String moveDocument(String docId, String sourceParentId, String targetParentId) throws FileNotFoundException {
            // Moving keeps the name and changes only the folder, so the source parent id is not
            // needed.
            File to = new File(file(targetParentId), file(docId).getName());
            if (!file(docId).renameTo(to)) throw new FileNotFoundException(docId);
            return docId(to);
        }

        @Override
        public void deleteDocument(String docId) throws FileNotFoundException {
            if (!file(docId).delete()) throw new FileNotFoundException(docId);
        }
    }

    private FdRedirProxy proxy;

    @Before
    public void setUp() throws IOException {
        // A fresh temporary folder for each test, whose last name 1234-ABCD matches the document
        // ids, with an empty docs folder in it.
        volume = Files.createTempDirectory("storage").resolve("1234-ABCD").toFile();
        assertTrue(new File(volume, "docs").mkdirs());
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.externalstorage.documents";
        info.exported = true;
        info.grantUriPermissions = true;
        // Registered like the platform provider: exported, allowing URI grants and guarded by
        // MANAGE_DOCUMENTS.
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        // Cleared so getInstance builds a proxy against this test's volume instead of returning
        // one made for an earlier test's folder.
        ReflectionHelpers.setStaticField(FdRedirProxy.class, "instance", null);
        proxy = FdRedirProxy.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void fileWrittenInTwoChunksHoldsBoth() throws IOException {
        String path = volume + "/docs/report.txt";
        assertTrue(proxy.createFile(path, "file"));
        assertTrue(proxy.writeFile(path, "Hello, ".getBytes(StandardCharsets.UTF_8), 0, 7));
        // "Hello, " is 7 bytes, so the second chunk starts at offset 7 and the file ends as 14
        // bytes.
        assertTrue(proxy.writeFile(path, "desktop".getBytes(StandardCharsets.UTF_8), 7, 7));
        assertArrayEquals("Hello, desktop".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void renameAndDeleteReachTheDisk() {
        String path = volume + "/docs/a.txt";
        assertTrue(proxy.createFile(path, "file"));
        assertTrue(proxy.renameFile(path, volume + "/docs/b.txt"));
        assertFalse(new File(path).exists());
        assertTrue(new File(volume, "docs/b.txt").exists());

        assertTrue(proxy.deleteFile(volume + "/docs/b.txt"));
        assertEquals(0, new File(volume, "docs").list().length);
    }

    @Test
    public void renameFromTheVolumeRootIntoAFolderTakesTheNewName() {
        String path = volume + "/a.txt";
        assertTrue(proxy.createFile(path, "file"));
        // Both folder and name change here, and the file must end up as docs/b.txt.
        assertTrue(proxy.renameFile(path, volume + "/docs/b.txt"));
        assertFalse(new File(path).exists());
        assertTrue(new File(volume, "docs/b.txt").exists());
    }

    @Test
    public void onlyRemovableVolumesAreRedirected() {
        assertFalse(proxy.createFile(Environment.getExternalStorageDirectory() + "/a.txt", "file"));
        java.util.ArrayList<String> drives = new java.util.ArrayList<>();
        // Only the volume's path is expected, not primary storage.
        proxy.collectVolumePaths(true, drives);
        assertEquals(java.util.Collections.singletonList(volume.getPath()), drives);
    }
}
