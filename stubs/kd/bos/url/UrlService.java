/* Stand-in for the platform's URL service: the download address of a file on the attachment service. */
package kd.bos.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlService {

    private UrlService() {
    }

    public static String getAttachmentFullUrl(String path) {
        return "/attachment/download.do?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8);
    }
}
