/*
 * Tests of the two caches. CacheManager keeps an object under its class and a key. ImageCache
 * writes a picture to a file named by its key in the app's cache directory and serves it while the
 * file is young enough. The image test ages that file with setLastModified to move it across the
 * cut-off.
 */
package com.miterix.turismo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.miterix.turismo.AppTest;
import com.miterix.turismo.models.Business;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

public class CacheTest extends AppTest {

    @Test
    public void cacheManagerSavesReadsAndDeletesAnAttribute() {
        Business business = new Business();
        business.setName("Festival de Jazz");
        // The object is saved under the key Name and read back by class and key. After deleteData,
        // the same lookup gives null.
        CacheManager.getInstance().saveData(business, "Name");

        assertEquals("Festival de Jazz", CacheManager.getInstance().getData(Business.class, "Name").getName());
        CacheManager.getInstance().deleteData(Business.class, "Name");
        assertNull(CacheManager.getInstance().getData(Business.class, "Name"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageCacheServesAPictureForSevenDaysThenDeletesItAndFallsBackOnAnUnreadableOne() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ImageCache.getInstance().setImage("picture", new BitmapDrawable(bitmap));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture");
        long day = 24L * 60 * 60 * 1000;

        // A file 8 days less one minute old is still served. A file exactly 8 days old gives null,
        // and the file is deleted.
        file.setLastModified(System.currentTimeMillis() - 8 * day + 60000);
        assertEquals(Color.RED, ((BitmapDrawable) ImageCache.getInstance().getImage("picture")).getBitmap().getPixel(1, 1));
        file.setLastModified(System.currentTimeMillis() - 8 * day);
        assertNull(ImageCache.getInstance().getImage("picture"));
        assertFalse(file.exists());
        BitmapDrawable fallback = new BitmapDrawable(bitmap);
        // With nothing cached, the given fallback comes back as the same object.
        assertSame(fallback, ImageCache.getInstance().getImage("picture", fallback));

        // Three bytes that are not an image: an unreadable file also yields the fallback.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertSame(fallback, ImageCache.getInstance().getImage("picture", fallback));
    }
}
