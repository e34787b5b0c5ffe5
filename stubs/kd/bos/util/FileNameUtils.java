/* Stand-in for the platform's file name helpers: the stored path of an exported file. */
package kd.bos.util;

public class FileNameUtils {

    private FileNameUtils() {
    }

    public static String getExportFileName(String tenantId, String accountId, String appId, String folder, String fileName) {
        return String.join("/", "", tenantId, accountId, appId, folder, fileName);
    }
}
