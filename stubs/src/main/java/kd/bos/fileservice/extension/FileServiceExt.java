// Stand-in for the platform's file service extension: turns a stored attachment path into the real
// path. The local file service keeps paths in plain text, so the real path is the path given.
package kd.bos.fileservice.extension;

public class FileServiceExt {

    public String getRealPath(String path) {
        return path;
    }
}
