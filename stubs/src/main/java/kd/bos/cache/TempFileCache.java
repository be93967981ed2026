// Stand-in for the platform's temp-file cache: stores each file as <root>/<new id>/<file name> on a
// local folder and returns <domain address>/tempfile/<id>/<URL-encoded file name>. The root is the
// system property "tempfile.root" (unset: <java.io.tmpdir>/tempfilecache); the domain address is
// UrlService's setting, which must be set. The timeout is not enforced.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import kd.bos.url.UrlService;

public class TempFileCache {

    private static Path getRoot() {
        return Paths.get(System.getProperty("tempfile.root",
            Paths.get(System.getProperty("java.io.tmpdir"), "tempfilecache").toString()));
    }

    public String saveAsFullUrl(String fileName, InputStream in, int timeoutSeconds) throws IOException {
        String domain = UrlService.getDomainContextUrl();
        if (domain == null || domain.trim().isEmpty()) {
            throw new IllegalStateException("the domain address (UrlService) is not set");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Path dir = Files.createDirectories(getRoot().resolve(id));
        Files.copy(in, dir.resolve(fileName));
        return domain.replaceFirst("/+$", "") + "/tempfile/" + id + "/" + URLEncoder.encode(fileName, "UTF-8");
    }
}
