/*
 * Loads bitmaps from disk through ImageUtils and keeps them in one shared map of weak references
 * keyed by file path. A bitmap still held elsewhere is returned without reading the file again.
 * loadBitmapByUrl turns a URL into a path under Constant.DIR named by the URL's hash code, while
 * loadBitmapByPath uses the path as given. Nothing here downloads or writes files, so the disk
 * copy must already exist.
 */
package com.valrato.meishi.util;

import android.graphics.Bitmap;

import com.valrato.meishi.Constant;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ImageLoader {

    /**
     * Created when the class loads, so every caller of getInstance shares this imageCache.
     */
    private static ImageLoader loader = new ImageLoader();
    private Map<String, WeakReference<Bitmap>> imageCache;

    private ImageLoader() {
        imageCache = new HashMap<String, WeakReference<Bitmap>>();
    }

    public static ImageLoader getInstance() {
        return loader;
    }

    /**
     * 通过URL加载图片
     */
    public Bitmap loadBitmapByUrl(String imgUrl) {

        // For example, a URL whose hashCode is -42 maps to Constant.DIR followed by "-42". URLs
        // with equal hash codes share one file and one entry.
        String imgDiskPath = Constant.DIR + imgUrl.hashCode();

        if (imageCache.containsKey(imgDiskPath)) {
            WeakReference<Bitmap> weak = imageCache.get(imgDiskPath);
            // The garbage collector may have cleared the reference. In that case the file is read
            // again and the entry replaced.
            if (weak.get() != null) {
                return weak.get();
            }
        }

        File file = new File(imgDiskPath);

        Bitmap bitmap = null;
        if (file.exists()) {
            // Held strongly here, so the bitmap just read is the one returned.
            bitmap = ImageUtils.getBitmap(imgDiskPath);
            // The result is null when the file is missing; entries whose bitmaps were cleared stay
            // in the map.
            imageCache.put(imgDiskPath, new WeakReference<Bitmap>(bitmap));
        }

        return bitmap;
    }

    public Bitmap loadBitmapByPath(String path) {

        if (imageCache.containsKey(path)) {
            WeakReference<Bitmap> weak = imageCache.get(path);
            if (weak.get() != null) {
                return weak.get();
            }
        }

        File file = new File(path);

        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = ImageUtils.getBitmap(path);
            imageCache.put(path, new WeakReference<Bitmap>(bitmap));
        }

        return bitmap;
    }

    /**
     * Counts only bitmaps that are still reachable, which can be fewer than the map's size.
     */
    public int getSize() {
        int total = 0;
        Set<String> keys = imageCache.keySet();
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            String key = it.next();
            WeakReference<Bitmap> weak = imageCache.get(key);
            if (weak != null && weak.get() != null) {
                total++;
            }
        }

        return total;
    }

}
