package app.engine;

import cache.DiskCache;
import core.Encoder;
import core.LoadOptions;

import java.io.File;

/**
 * 磁盘缓存写入
 *
 */

class DiskWriter<DataType> implements DiskCache.DiskCacheWriter {

    private final Encoder<DataType> encoder;
    private final DataType data;
    private final LoadOptions options;


    DiskWriter(Encoder<DataType> encoder, DataType data, LoadOptions options) {
        this.encoder = encoder;
        this.data = data;
        this.options = options;
    }

    /**
     * Called by the disk cache with the target file; the result is the encoder's success flag.
     */
    @Override
    public boolean write(File file) {
        return this.encoder.encode(this.data, file, this.options);
    }
}
