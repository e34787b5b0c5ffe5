/*
 * Stand-in for the platform's temp file cache: keeps file bytes in memory by URL; the URL carries
 * the file's name. Entries do not expire.
 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public String saveAsUrl(String name, InputStream in, int timeout) {
        String url = "/tempfile/download.do?id=" + UUID.randomUUID() + "&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8);
        try {
            files.put(url, in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return url;
    }

    /** The file's content; an unknown URL fails as a missing file does. */
    public InputStream getInputStream(String url) {
        byte[] bytes = files.get(url);
        if (bytes == null) {
            throw new IllegalArgumentException("No temp file " + url);
        }
        return new ByteArrayInputStream(bytes);
    }
}
