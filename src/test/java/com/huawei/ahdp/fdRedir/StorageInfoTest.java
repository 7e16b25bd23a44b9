package com.huawei.ahdp.fdRedir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The document-tree grant of an SD card "1234-ABCD" is kept and found again for its paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StorageInfoTest.SdCardApp.class)
public class StorageInfoTest {
    /** The app sees the internal storage and an SD card (as getExternalFilesDirs lists them on a phone). */
    public static class SdCardApp extends Application {
        @Override
        public File[] getExternalFilesDirs(String type) {
            File card = new File("/storage/1234-ABCD/Android/data/" + getPackageName() + "/files/" + type);
            return new File[] {getExternalFilesDir(type), card};
        }
    }

    @Test
    public void grantedTreeIsKeptForItsVolume() {
        StorageInfo.init(RuntimeEnvironment.getApplication(), null);
        assertNull(StorageInfo.getUriForPath("/storage/1234-ABCD/docs/a.txt"));
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-ABCD%3A");

        StorageInfo.addStorage(tree);

        assertTrue(StorageInfo.checkPermission("/storage/1234-ABCD", true));
        assertEquals(tree, StorageInfo.getUriForPath("/storage/1234-ABCD/docs/a.txt"));
    }
}
