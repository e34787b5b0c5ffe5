/*
 * Appends appId and formId query parameters to a download URL, URL-encoding each value and
 * skipping empty ones.
 */
package kd.swc.hsbp.business.url;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 薪酬下载地址帮助类
 */
public final class SWCURLHelper {

    private SWCURLHelper() {
    }

    /**
     * 带应用和表单的下载地址，下载时按其校验权限；为空的参数不加
     */
    public static String getSafeUrl(String appNumber, String formId, String url) {
        // Example: "/dl?id=1" with app "hsbp" and form "f" gives "/dl?id=1&appId=hsbp&formId=f".
        StringBuilder safeUrl = new StringBuilder(url);
        appendParam(safeUrl, "appId", appNumber);
        appendParam(safeUrl, "formId", formId);
        return safeUrl.toString();
    }

    private static void appendParam(StringBuilder url, String name, String value) {
        if (SWCStringUtils.isNotEmpty(value)) {
            // The separator is '?' only while the URL has none yet; values are UTF-8 encoded, but
            // the base URL and names are not.
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
    }
}
