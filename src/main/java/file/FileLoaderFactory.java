package file;

import java.io.File;

import s0.j_2;
import s0.k_2;

import app.engine.s_2;

/**
 * a returns a new FileFetcher for any file; b accepts every file.
 */
public class FileLoaderFactory implements k_2<File, File>{
    @Override
    public s_2<File> a(File file, int i1, int i2, j_2 loadOptions) {
        return new FileFetcher(file);
    }

    @Override
    public boolean b(File file, j_2 loadOptions) {
        return true;
    }
}
