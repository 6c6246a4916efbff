package org.java.tools.file;

/**
 * File name helpers.
 */
public class FileUtils {

    /**
     * The last path segment of a path or URL, without its query or fragment: "a/b/c.apk?x=1"
     * gives "c.apk".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String p = path.substring(0, end);
        return p.substring(Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\')) + 1);
    }
}
