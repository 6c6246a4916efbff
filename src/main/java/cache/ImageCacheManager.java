package cache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bitmaps kept under an id (such as the snapshot behind a sliding screen), with a mark for those
 * a screen is still showing.
 */
public class ImageCacheManager {
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private final Set<String> inUse = new HashSet<>();

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized Bitmap getBitmap(String id) {
        return bitmaps.get(id);
    }

    public synchronized void setInUse(String id, boolean used) {
        if (used) {
            inUse.add(id);
        } else {
            inUse.remove(id);
        }
    }
}
