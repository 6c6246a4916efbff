/*
 * Stand-in for Glide's DiskCache under the renamed package of the in-tree copy of Glide's engine
 * (app/engine): DiskCacheWriter writes one entry into the file it is given.
 */
package cache;

import java.io.File;

public interface DiskCache {

    interface DiskCacheWriter {
        boolean write(File file);
    }
}
