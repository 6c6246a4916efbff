/*
 * Stand-in for the file resource of the in-tree copy of Glide's internals (file/FileLoaderFactory
 * makes one a file): a resource that holds the file itself, of size 1, with nothing to release.
 */
package file;

import java.io.File;

import app.engine.s_2;

public class FileFetcher implements s_2<File> {

    private final File file;

    public FileFetcher(File file) {
        this.file = p1.h_2.d(file);
    }

    @Override
    public Class<File> getResourceClass() {
        return File.class;
    }

    @Override
    public File get() {
        return file;
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
    }
}
