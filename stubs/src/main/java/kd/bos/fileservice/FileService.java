// Stand-in for the platform's file service: files under a local root folder, named by their path
// below it. The root is the system property "fileserver.root" (unset: <java.io.tmpdir>/fileserver).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileService {

    private static Path getRoot() {
        return Paths.get(System.getProperty("fileserver.root",
            Paths.get(System.getProperty("java.io.tmpdir"), "fileserver").toString()));
    }

    public InputStream getInputStream(String path) throws IOException {
        return Files.newInputStream(getRoot().resolve(path.replaceFirst("^/+", "")));
    }
}
