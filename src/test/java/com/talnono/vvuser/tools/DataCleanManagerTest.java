/*
 * Checks DataCleanManager's size text and cache clearing against files written into the internal
 * and external cache directories. The test starts from a cleared cache, and each write raises the
 * total, which must read in bytes, then kilobytes, then megabytes with two decimals.
 */
package com.talnono.vvuser.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnono.vvuser.AppTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** The settings screen shows the cache size as text and empties the cache. */
public class DataCleanManagerTest extends AppTestBase {

    private void write(File file, int bytes) throws Exception {
        // Creates any missing parents, such as img under the external cache, before writing bytes
        // with the value zero.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void sizeTextCountsBothCachesAndClearingEmptiesThem() throws Exception {
        DataCleanManager.clearAllCache(app);
        assertEquals("0B", DataCleanManager.getTotalCacheSize(app));
        write(new File(app.getCacheDir(), "a"), 1000);
        // 1000 stays below 1024, so the size reads in plain bytes.
        assertEquals("1000B", DataCleanManager.getTotalCacheSize(app));
        write(new File(app.getExternalCacheDir(), "img/b"), 536);
        // 1000 + 536 = 1536 = 1.5 × 1024, shown as 1.50KB; the external cache counts toward the
        // total.
        assertEquals("1.50KB", DataCleanManager.getTotalCacheSize(app));
        write(new File(app.getCacheDir(), "c"), 3 * 1024 * 1024);
        // 1536 + 3145728 = 3147264 bytes, which is 3.0015 MB and shows as 3.00MB.
        assertEquals("3.00MB", DataCleanManager.getTotalCacheSize(app));

        DataCleanManager.clearAllCache(app);
        assertEquals("0B", DataCleanManager.getTotalCacheSize(app));
        // Clearing empties the cache but leaves the directory itself in place.
        assertTrue(app.getCacheDir().isDirectory());
    }
}
