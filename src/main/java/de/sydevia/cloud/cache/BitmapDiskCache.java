/*
 * Keeps bitmaps in a size-limited LRU disk cache under a "thumbs" folder of the context's cache
 * directory, written as PNG and read back by key. A subclass must assign context and then call
 * openCache before any load or store, because both use diskCache. Empty keys and null bitmaps are
 * skipped, and I/O failures surface as unchecked RuntimeExceptions.
 */
package de.sydevia.cloud.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import com.jakewharton.disklrucache.DiskLruCache;

import org.apache.commons.lang3.StringUtils;

public class BitmapDiskCache {
    private DiskLruCache diskCache;
    protected Context context;

    protected void openCache() {
        try {
            // The arguments are app version 6 and one value per entry; changing the version makes
            // DiskLruCache discard existing entries. The limit is 300 * 1024 * 1024 = 314,572,800
            // bytes.
            diskCache = DiskLruCache.open(cacheDirectory(), 6, 1, 300 * 1024 * 1024);
        } catch (IOException e) {
            throwUnchecked(e);
        }
    }

    public Bitmap loadBitmap(String id) {
        Bitmap result = null;

        if (!StringUtils.isEmpty(id)) {
            try {
                DiskLruCache.Snapshot snapshot = diskCache.get(id);

                if (snapshot != null) {
                    try {
                        // The result stays null when the key is absent or the data does not
                        // decode, and the snapshot is closed even if decoding throws.
                        result = BitmapFactory.decodeStream(snapshot.getInputStream(0));
                    } finally {
                        snapshot.close();
                    }
                }
            } catch (IOException e) {
                throwUnchecked(e);
            }
        }

        return result;
    }

    public void storeBitmap(String key, Bitmap value) {
        if (value != null && !StringUtils.isEmpty(key)) {
            writeBitmap(key, value);
        }
    }

    private void throwUnchecked(IOException e) {
        throw new RuntimeException(e);
    }

    private synchronized void writeBitmap(String id, Bitmap bitmap) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(id);
            OutputStream os = editor.newOutputStream(0);

            try {
                // A recycled bitmap cannot be compressed, so the edit is aborted and no entry is
                // written.
                if (!bitmap.isRecycled()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    editor.commit();
                } else {
                    editor.abort();
                }
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throwUnchecked(e);
        }
    }

    private File cacheDirectory() {
        File result = context.getCacheDir();
        result = new File(result, "thumbs");

        if (!result.exists()) {
            result.mkdir();
        }

        return result;
    }
}
