/*
 * Turns uploaded attachment records into one download address. A single attachment gives back its
 * decoded real path directly. Several attachments are streamed from the attachment file service
 * into a new temporary directory under sanitized, collision-free names, then zipped; the zip goes
 * to the temp file cache, which returns a full URL. Each record map is read for "relativeUrl" and
 * "name". The temporary directory and the zip are removed in a finally block whatever the outcome,
 * and failures are logged and returned as an empty string instead of being thrown.
 */
package kd.hrmp.bes.business.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.service.attachment.AttachmentServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BesAttachmentDownloader {

 private static final Logger log = LoggerFactory.getLogger(BesAttachmentDownloader.class);

 private static final String CHARSET_UTF8 = "UTF-8";

 private static final String DOWNLOAD = "Download.zip";

 private static final String ZIP = ".zip";

 private static final String EMPTY = "";

 /**
  * Chunk size used when copying an attachment stream to disk.
  */
 private static final int BUFFER_SIZE = 4096;

 /**
  * Prefix for the temporary directory that holds the files being zipped.
  */
 String MULTI_FILE_ZIPPER = "multi-file-zipper";

 /**
  * Key read from each attachment map to get its URL.
  */
 String RELATIVE_URL = "relativeUrl";

 /**
  *     获取已上传的附件,并将附件打包下载
  *     单个文件直接返回其真实路径,多个文件打包为zip后返回临时缓存地址
  */
 public String download(Map<String, List<Map<String, Object>>> downloadAttachments, String packageName) {
  // An empty outer map returns at once. A map whose lists are all empty passes this check, reaches
  // the zip path with no files, and yields an empty archive.
  if (downloadAttachments.isEmpty()) {
   return EMPTY;
  }
  // Group keys are dropped and every attachment goes into one flat list, so grouping has no effect
  // on the archive layout.
  List<Map<String, Object>> list = downloadAttachments.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
  // Exactly one attachment skips packing and its real path is returned.
  if (list.size() == 1) {
   return  getRealPath((String) list.get(0).get(RELATIVE_URL));
  }
  Path baseDir = null;
  Path zipFile = null;
  try {
   // 创建临时目录
   baseDir = Files.createTempDirectory(MULTI_FILE_ZIPPER);
   // 将附件保存到临时目录并打包
   zipFile = packDirectories(baseDir, list);
   // 将打包后的文件保存到临时文件缓存
   try (InputStream compressedStream = Files.newInputStream(zipFile)) {
    TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
    // This fallback name is kept if sanitizing packageName throws, for example when packageName is
    // null and the regex matcher rejects it.
    String zipName = DOWNLOAD;
    try {
     zipName = getZipNameByFileName(packageName);
    } catch (Exception e) {
     logError(e, "[download] Failed to create temporary directory");
    }
    // The caller gets the cache's URL, not the local zip path. The finally block still runs after
    // this value is computed.
    return cache.saveAsFullUrl(zipName, compressedStream, 180);
   } catch (IOException e) {
    logError(e, "[download] Error downloading attachments");
   }
  } catch (IOException e) {
   logError(e, "[download] Failed to create temporary directory");
  } finally {
   // baseDir stays null when createTempDirectory threw, so cleanup only runs once the directory
   // exists.
   if (baseDir != null) {
    deleteDirectories(baseDir);
   }
   if (zipFile != null) {
    deleteDirectories(zipFile);
   }
  }
  // Reached only after an IOException was logged.
  return EMPTY;
 }

 /**
  *     根据文件名生成压缩包的文件名
  */
 private String getZipNameByFileName(String fileName) {
  String sanitizeFilename = sanitizeFilename(fileName);
  return sanitizeFilename + ZIP;
 }

 /**
  *     将文件目录打包为 ZIP 文件, 并返回 ZIP 文件路径
  */
 private Path packDirectories(Path  baseDir, List<Map<String, Object>> downloadAttachments) throws IOException {
  // Each URL is resolved by getRealPath and then again by the attach file service extension before
  // its stream is opened.
  for (Map<String, Object> attachmentRealDown: downloadAttachments) {
   String url = (String) attachmentRealDown.get(RELATIVE_URL);
   String attachmentName = (String) attachmentRealDown.get("name");
   String attach = FileServiceExtFactory.getAttachFileServiceExt().
    getRealPath(getRealPath(url));
   // The stream is read to its end by classifyAndSaveFile and closed after it.
   try (InputStream inputStream =FileServiceFactory.getAttachmentFileService().getInputStream(attach)) {
    // 保存待下载文件
    classifyAndSaveFile(inputStream, attachmentName, baseDir);
   }
  }
  // 创建压缩后的zip文件临时
  Path zipFile = Files.createTempFile("packed_folders", ZIP);
  try (ZipOutputStream zipOut = new ZipOutputStream(Files.newOutputStream(zipFile));
   Stream<Path> walk = Files.walk(baseDir)) {
   // Only regular files are zipped. Entry names are relative to baseDir, and since files are saved
   // directly in it, the archive is flat.
   walk
    .filter(Files::isRegularFile)
    .parallel() // 启用并行流
    .forEach(file -> {
     try {
      String entryName = baseDir.relativize(file).toString();
      // Parallel workers share one ZipOutputStream. Put, copy and close must run as one locked
      // unit, or bytes from different files would land in the wrong entry. Entry order follows
      // whichever thread locks first.
      synchronized (zipOut) { // 保证线程安全的同步
       zipOut.putNextEntry(new ZipEntry(entryName));
       Files.copy(file, zipOut);
       zipOut.closeEntry();
      }
     } catch (IOException e) {
      // A file that fails is logged and left out; the zip is still returned.
      logError(e, "[packDirectories] Error packaging files");
     }
    });
  }
  return zipFile;
 }

 /**
  *     获取附件的真实路径
  */
 private String getRealPath(String url) {
  // 判断路径加密配置
  boolean encrptyPath = new AttachmentServiceImpl().isEncrptyPath();
  log.info("BesAttachmentDownloader.getRealPath encrptyPath : {}", encrptyPath);
  String realPathOriginal = EMPTY;
  try {
   // Decoded as UTF-8 first, so "a%20b.pdf" becomes "a b.pdf".
   realPathOriginal = URLDecoder.decode(url, CHARSET_UTF8);
   // 判断是否加密配置,加密就解密
   if (encrptyPath) {
    // Only when path encryption is configured is the decoded value passed through the extension
    // service.
    realPathOriginal = FileServiceExtFactory.getAttachFileServiceExt()
     .getRealPath(realPathOriginal);
   }
   log.info("BesAttachmentDownloader.getRealPath realPathOriginal : {}" ,realPathOriginal);
  } catch (Exception e) {
   // Any exception, including one from a null url, keeps whatever value was reached: "" if
   // decoding failed, the decoded path if the extension call failed.
   logError(e, "[getRealPatch] Error url decode");
  }
  return realPathOriginal;
 }

 /**
  *     将文件保存至指定目录
  */
 private void classifyAndSaveFile(InputStream inputStream, String fileName, Path baseDir) throws IOException {
  Path filePath = getUniqueFilePath(baseDir, fileName);
  try (OutputStream outputStream = Files.newOutputStream(filePath)) {
   byte[] buffer = new byte[BUFFER_SIZE];
   int bytesRead;
   // read returns -1 at end of stream. Only bytesRead bytes are written because the last chunk may
   // be partial.
   while ((bytesRead = inputStream.read(buffer)) != -1) {
    outputStream.write(buffer, 0, bytesRead);
   }
  }
 }

 /**
  *     获取同目录下不同的文件名
  */
 private Path getUniqueFilePath(Path baseDir, String fileName) {
  // 文件名中处理不合法的字符
  // A name without a dot is all base name and has no extension. The extension keeps its leading
  // dot, so it can be appended directly.
  int dotIndex = fileName.lastIndexOf('.');
  String subFileName = sanitizeFilename(dotIndex < 0 ? fileName : fileName.substring(0, dotIndex));
  String extension = dotIndex < 0 ? EMPTY : '.' + sanitizeFilename(fileName.substring(dotIndex + 1));
  // 检查文件路径长度是否超过255字节限制
  // 文件系统中单个路径组件的最大限制为255字节
  int maxLength = 255;
  // The sanitized base name is cut to the UTF-8 bytes that the extension and one "_" plus
  // four-character suffix leave, at a character boundary.
  int baseMaxLength = maxLength - 5 - extension.getBytes(StandardCharsets.UTF_8).length;
  if (subFileName.getBytes(StandardCharsets.UTF_8).length > baseMaxLength) {
   // 截断
   byte[] originalFilePathBytes = subFileName.getBytes(StandardCharsets.UTF_8);
   int cut = baseMaxLength;
   while ((originalFilePathBytes[cut] & 0xC0) == 0x80) {
    cut--;
   }
   byte[] truncatedBytes = Arrays.copyOf(originalFilePathBytes, cut);
   subFileName = new String(truncatedBytes, StandardCharsets.UTF_8);
  }
  // Example: "report.v2.pdf" splits at the last dot; the base "report.v2" is sanitized to
  // "report_v2", giving "report_v2.pdf".
  String sanitizeFilename = subFileName + extension;
  Path filePath = baseDir.resolve(sanitizeFilename);
  // 文件不存在时返回最终唯一文件名
  String uniqueFileName = sanitizeFilename;
  // Each collision appends "_" and the first four characters of a random UUID before the
  // extension, e.g. "a.pdf" becomes "a_3f9c.pdf". The loop repeats until the name is free.
  while (Files.exists(filePath)) {
   // 处理重名文件
   int lastDotIndex = uniqueFileName.lastIndexOf('.');
   if (lastDotIndex > 0) {
    extension = uniqueFileName.substring(lastDotIndex);
    uniqueFileName = uniqueFileName.substring(0, lastDotIndex);
   }
   uniqueFileName = uniqueFileName + '_' + UUID.randomUUID().toString().substring(0, 4) + extension;
   filePath = baseDir.resolve(uniqueFileName);
  }
  return filePath;
 }

 /**
  *     将文件名中 Windows 不支持的特殊字符及点号替换为下划线,
  *     并去除末尾的点号/空格
  */
 private static final Pattern ILLEGAL_CHARS_PATTERN = Pattern.compile("[\\\\/:*?\"<>|.]");

 /**
  * Replaces \ / : * ? " < > | and every dot with underscore, so "a:b.c" becomes "a_b_c". Because
  * dots are already gone, the next step only strips trailing whitespace.
  */
 private static String sanitizeFilename(String rawName) {
  // 替换非法字符为下划线
  String safeName = ILLEGAL_CHARS_PATTERN.matcher(rawName).replaceAll("_");
  // 清除末尾点号/空格
  safeName = safeName.replaceAll("[.\\s]+$", "");
  return safeName;
 }

 /**
  * 递归删除文件夹
  */
 private void deleteDirectories(Path baseDir) {
  // NOFOLLOW_LINKS makes a symlinked directory count as a plain file, so the link itself is
  // deleted and its target is not walked.
  if (Files.isDirectory(baseDir, LinkOption.NOFOLLOW_LINKS)) {
   try (Stream<Path> walk = Files.walk(baseDir)) {
    // Reverse path order deletes children before their parents. File::delete reports failure only
    // by returning false, so undeletable entries are passed over silently.
    walk.sorted(Comparator.reverseOrder())
     .map(Path::toFile)
     .forEach(File::delete);
   } catch (IOException e) {
    logError(e, "[deleteDirectories] Error deleting directory");
   }
  } else {
   try {
    Files.delete(baseDir);
   } catch (IOException e) {
    logError(e, "[deleteDirectories] Error deleting file");
   }
  }
 }

 /**
  * 记录异常日志
  */
 private void logError(Exception exception, String message) {
  // Joins the message and the exception text with ": ", and passes the exception too so its stack
  // trace is logged.
  log.error(String.format("%s: %s",message, exception.getMessage()), exception);
 }
}
