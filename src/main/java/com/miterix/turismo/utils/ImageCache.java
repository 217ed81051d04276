/*
 * Keeps images as PNG files in the app cache directory, one file per hash key, and treats entries
 * older than seven days as gone. setImage turns any Drawable into a bitmap and writes it. getImage
 * decodes the file back and deletes it once expired. Its two overloads substitute a given drawable
 * or a resource when no usable image is found.
 */
package com.miterix.turismo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.miterix.turismo.TurismoSantaFeApplication;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageCache {

    private static final ImageCache instance = new ImageCache();

    public static ImageCache getInstance() {
        return instance;
    }

    private ImageCache() {

    }

    public Drawable getImage(String hash) {
        try {
            Context context = TurismoSantaFeApplication.getAppContext();
            File file = context.getCacheDir();
            File cacheFile = new File(file, hash);
            if (cacheFile.exists()) {
                long mod = cacheFile.lastModified();
                long now = System.currentTimeMillis();
                long diff = now - mod;
                // Whole days by integer division: a file 7.9 days old counts as 7 and is kept,
                // while one 8.1 days old counts as 8 and is deleted.
                long daysSinceCached = diff / (1000L * 60L * 60L * 24L);
                if (daysSinceCached > 7L) {
                    cacheFile.delete();
                    return null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
                // A file that cannot be decoded counts as missing.
                return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Drawable getImage(String hash, Drawable defaultImage) {
        Drawable image = getImage(hash);
        if (image == null) {
            image = defaultImage;
        }
        return image;
    }

    public Drawable getImage(String hash, int defResourceId) {
        Drawable image = getImage(hash);
        if (image == null) {
            Context context = TurismoSantaFeApplication.getAppContext();
            // The fallback resource is loaded only when the cache yields nothing, so a cache hit
            // costs no resource lookup.
            image = ContextCompat.getDrawable(context, defResourceId);
        }
        return image;
    }

    public void setImage(String hash, Drawable drawable) {
        try {
            Context context = TurismoSantaFeApplication.getAppContext();
            File file = context.getCacheDir();
            File cacheFile = new File(file, hash);
            Bitmap bitmap = convertToBitmap(drawable);
            FileOutputStream out = new FileOutputStream(cacheFile);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap convertToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            // Other drawables are rendered at their intrinsic size; one without an intrinsic size
            // reports -1, createBitmap throws, and the catch in setImage leaves no file written.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
