package file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

/**
 * decode returns a new FileResource for any file; handles accepts every file.
 */
public class FileLoaderFactory implements ResourceDecoder<File, File>{
    @Override
    public Resource<File> decode(File file, int i1, int i2, Options loadOptions) {
        return new FileResource(file);
    }

    @Override
    public boolean handles(File file, Options loadOptions) {
        return true;
    }
}
