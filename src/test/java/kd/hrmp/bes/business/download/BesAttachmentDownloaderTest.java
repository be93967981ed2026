/*
 * Tests that BesAttachmentDownloader.download turns groups of attachment records into one download
 * address. Several files are expected to be packed into a zip saved through the temp-file cache,
 * one file gives its decoded relative path, and no files or a missing file give an empty string.
 * Before each test, system properties point the file-service root, the cache root and the domain
 * address at a fresh JUnit temp folder. The attachment helper writes real files under that folder,
 * and zipAt maps a returned cache URL back to the zip on disk and reads its entries.
 */
package kd.hrmp.bes.business.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BesAttachmentDownloaderTest {

    /**
     * localFolders sets this with a trailing slash, yet zipAt expects URLs to start with DOMAIN
     * plus "/tempfile/", so the cache must not double that slash.
     */
    private static final String DOMAIN = "https://hr.example.test/ierp";

    /**
     * JUnit makes a new folder for each test, so each test starts with empty file and cache roots.
     */
    @TempDir
    Path dir;

    /**
     * System properties are JVM-wide, so they are reset before every test to point at that test's
     * own folder.
     */
    @BeforeEach
    void localFolders() {
        System.setProperty("fileserver.root", dir.resolve("files").toString());
        System.setProperty("tempfile.root", dir.resolve("cache").toString());
        System.setProperty("kd.bos.url.domainContextUrl", DOMAIN + "/");
    }

    /** Stores the file under the file service root and gives its attachment record. */
    private Map<String, Object> attachment(String path, String name, String content) throws IOException {
        // For example, "bes/a" and "报告 v1.pdf" give <dir>/files/bes/a/报告 v1.pdf.
        Path file = dir.resolve("files").resolve(path).resolve(name);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> record = new HashMap<>();
        // URLEncoder encodes the slashes as %2F and the space as "+", so the downloader has to
        // decode relativeUrl before it can find the file; the one-attachment test expects the
        // decoded path back.
        record.put("relativeUrl", URLEncoder.encode("/" + path + "/" + name, "UTF-8"));
        // The display name from which the zip entry name is built; the long-name test overwrites
        // it so that it differs from the stored file name.
        record.put("name", name);
        return record;
    }

    /** Entry name to content of the zip the cache URL points at. */
    private Map<String, String> zipAt(String url) throws IOException {
        // The URL must be DOMAIN + "/tempfile/" + <id>/<encoded name>; the decoded rest is
        // resolved under the cache root, for example <dir>/cache/<id>/评估_结果.zip.
        String prefix = DOMAIN + "/tempfile/";
        assertTrue(url.startsWith(prefix), url);
        Path zip = dir.resolve("cache").resolve(URLDecoder.decode(url.substring(prefix.length()), "UTF-8"));
        // TreeMap keeps the entry names sorted; merge joins the contents of a repeated name with
        // "|", so a duplicate shows up as a smaller entry count rather than being silently lost.
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.merge(entry.getName(), read(in), (a, b) -> a + "|" + b);
            }
        }
        return entries;
    }

    /**
     * ZipInputStream gives -1 at the end of the current entry, so this reads just one entry's
     * content.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Expects "评估.结果" to become "评估_结果.zip", ":" and inner dots to become "_" with the last dot
     * kept ("x:y.v2.txt" → "x_y_v2.txt"), and the second of two equal names to get "_" plus four
     * characters before its suffix.
     */
    @Test
    void severalAttachmentsGiveACachedZipWithUniqueSafeNames() throws IOException {
        Map<String, List<Map<String, Object>>> attachments = new LinkedHashMap<>();
        attachments.put("content", Arrays.asList(attachment("bes/a", "报告 v1.pdf", "A"),
            attachment("bes/b", "报告 v1.pdf", "B")));
        attachments.put("result", Collections.singletonList(attachment("bes/c", "x:y.v2.txt", "C")));

        String url = new BesAttachmentDownloader().download(attachments, "评估.结果");

        assertTrue(url.endsWith("/" + URLEncoder.encode("评估_结果.zip", "UTF-8")), url);
        Map<String, String> entries = zipAt(url);
        // Three files went in, so three entries prove that no name collided.
        assertEquals(3, entries.size(), entries.toString());
        assertEquals("C", entries.get("x_y_v2.txt"));
        // Which of the two equal names keeps the plain form is not fixed, so the contents are
        // compared after sorting.
        String first = entries.remove("报告 v1.pdf");
        entries.remove("x_y_v2.txt");
        // After the two known names are removed, exactly one entry is left: the renamed duplicate.
        String renamed = entries.keySet().iterator().next();
        assertTrue(renamed.matches("报告 v1_.{4}\\.pdf"), renamed);
        assertEquals(Arrays.asList("A", "B"), sorted(first, entries.get(renamed)));
    }

    /**
     * Makes a sorted copy so that contents can be compared whatever order they come in.
     */
    private static List<String> sorted(String... values) {
        List<String> list = new ArrayList<>(Arrays.asList(values));
        Collections.sort(list);
        return list;
    }

    /**
     * With a null package name the zip is expected as Download.zip, a name without a suffix ("b")
     * stays as it is, and a 300-character name (900 bytes plus ".pdf") is cut down.
     */
    @Test
    void noPackageNameGivesDownloadZipAndLongNamesAreCutToFitWithTheirSuffix() throws IOException {
        // The records point at different stored files (c.pdf, d.pdf) but share one 300-character
        // display name, so they still collide after cutting.
        Map<String, Object> longName = attachment("bes/d", "c.pdf", "3");
        longName.put("name", String.join("", Collections.nCopies(300, "评")) + ".pdf");
        Map<String, Object> sameLongName = attachment("bes/d", "d.pdf", "4");
        sameLongName.put("name", longName.get("name"));
        Map<String, List<Map<String, Object>>> attachments = Collections.singletonMap("content",
            Arrays.asList(attachment("bes/d", "a.txt", "1"), attachment("bes/d", "b", "2"), longName, sameLongName));
        // The count taken before and after must match, so the download leaves no packed_folders
        // file behind in the system temp folder.
        long zipsBefore = tempZips();

        String url = new BesAttachmentDownloader().download(attachments, null);

        assertTrue(url.endsWith("/Download.zip"), url);
        assertEquals(zipsBefore, tempZips());
        Map<String, String> entries = zipAt(url);
        assertEquals("1", entries.remove("a.txt"));
        assertEquals("2", entries.remove("b"));
        // 82 three-byte characters and ".pdf" make 250 bytes, and "_" with four characters 255
        String cut = String.join("", Collections.nCopies(82, "评"));
        String first = entries.remove(cut + ".pdf");
        String renamed = entries.keySet().iterator().next();
        assertTrue(renamed.matches(cut + "_.{4}\\.pdf"), renamed);
        // 82 × 3 = 246 bytes, plus "_" (1), four characters (4) and ".pdf" (4), make 255, so each
        // of the four added characters must be one byte.
        assertEquals(255, renamed.getBytes(StandardCharsets.UTF_8).length);
        assertEquals(Arrays.asList("3", "4"), sorted(first, entries.get(renamed)));
    }

    /** The zips packed in the system's temp folder. */
    private static long tempZips() throws IOException {
        // Only a before-and-after comparison is meaningful, since other processes may also leave
        // matching files in the shared temp folder.
        try (Stream<Path> files = Files.list(Paths.get(System.getProperty("java.io.tmpdir")))) {
            return files.filter(file -> file.getFileName().toString().startsWith("packed_folders")).count();
        }
    }

    /**
     * One attachment is expected to give its decoded relativeUrl rather than a cache URL ("+" back
     * to a space). An empty map gives "". If any listed file is absent, the whole call gives "",
     * even though another file exists.
     */
    @Test
    void oneAttachmentGivesItsDecodedPathAndNoneOrAMissingFileGiveEmpty() throws IOException {
        BesAttachmentDownloader downloader = new BesAttachmentDownloader();
        Map<String, Object> one = attachment("bes/e", "评估 表.xlsx", "E");
        assertEquals("/bes/e/评估 表.xlsx",
            downloader.download(Collections.singletonMap("g", Collections.singletonList(one)), "p"));

        assertEquals("", downloader.download(Collections.emptyMap(), "p"));

        Map<String, Object> missing = new HashMap<>(one);
        // This path is never written under the file root, and it is left unencoded.
        missing.put("relativeUrl", "/bes/none/gone.pdf");
        assertEquals("", downloader.download(Collections.singletonMap("g", Arrays.asList(one, missing)), "p"));
    }
}
