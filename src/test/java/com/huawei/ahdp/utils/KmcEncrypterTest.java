/*
 * Checks that KmcEncrypter's sealed text is tied to the folder it was initialised with. A token
 * sealed under one folder gives null under another folder and decrypts again after a reinit on the
 * first one, and text that is not cipher text gives null.
 */
package com.huawei.ahdp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;


import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KmcEncrypterTest {
    @BeforeClass
    public static void loadLogNatives() {
        // Runs once for the class, before any test logs.
        System.loadLibrary("AhdpBase"); // loaded by the app before anything logs
    }

    /**
     * Gives each test a new folder and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tokenSurvivesAReinitOnTheSameFolderOnly() throws Exception {
        String dir = tmp.newFolder("files").getAbsolutePath();
        KmcEncrypter.initEncrypter(dir);
        String sealed = KmcEncrypter.encrypt("token-1");
        assertNotEquals("token-1", sealed);

        KmcEncrypter.initEncrypter(tmp.newFolder("other").getAbsolutePath());
        assertNull(KmcEncrypter.decrypt(sealed));
        KmcEncrypter.initEncrypter(dir);
        assertEquals("token-1", KmcEncrypter.decrypt(sealed));
        assertNull(KmcEncrypter.decrypt("not a cipher text"));
    }
}
