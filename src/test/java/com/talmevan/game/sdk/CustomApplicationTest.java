/*
 * Checks what CustomApplication does at start: it creates the jniLibs folder in the files dir and
 * writes its start logs. A later start keeps the folder's files unless a hot-fix flag file is
 * present, in which case the folder is emptied.
 */
package com.talmevan.game.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.talmevan.game.GameTestBase.log;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    @Test
    public void startKeepsJniLibsUntilAHotFixFlagThenEmptiesIt() throws Exception {
        // Robolectric has already run onCreate once for the manifest's application before the test
        // body starts.
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        File jniLibs = new File(app.getFilesDir(), "jniLibs");
        assertTrue(jniLibs.isDirectory());
        assertTrue(log("Boostrap").contains(app.getFilesDir().getPath()));
        assertTrue(log("JLibrary").contains("InitEntry"));
        assertTrue(log("htsy").contains("PreInitUmeng: appKey: placeholder-umeng-key"));

        assertTrue(new File(jniLibs, "libil2cpp.so").createNewFile());
        app.onCreate();
        assertArrayEquals(new String[]{"libil2cpp.so"}, jniLibs.list());

        // The flag file is removed along with the library, leaving an empty directory.
        assertTrue(new File(jniLibs, "soHotfix.tmp").createNewFile());
        app.onCreate();
        assertTrue(jniLibs.isDirectory());
        assertEquals(0, jniLibs.list().length);
    }
}
