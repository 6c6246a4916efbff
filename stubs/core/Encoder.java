/*
 * Stand-in for Glide's Encoder under the renamed package of the in-tree copy of Glide's engine
 * (app/engine): writes data to a file.
 */
package core;

import java.io.File;

public interface Encoder<T> {

    boolean encode(T data, File file, LoadOptions options);
}
