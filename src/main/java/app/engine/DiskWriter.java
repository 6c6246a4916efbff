/*
 * Adapts a Glide Encoder to DiskCache.Writer, holding one data value and its options until the
 * cache hands over the target file.
 */
package app.engine;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

/**
 * 磁盘缓存写入
 *
 */

class DiskWriter<DataType> implements DiskCache.Writer {

    private final Encoder<DataType> encoder;
    private final DataType data;
    private final Options options;


    DiskWriter(Encoder<DataType> encoder, DataType data, Options options) {
        this.encoder = encoder;
        this.data = data;
        this.options = options;
    }

    @Override
    public boolean write(File file) {
        // The encoder's success flag is returned as the result of the write.
        return this.encoder.encode(this.data, file, this.options);
    }
}
