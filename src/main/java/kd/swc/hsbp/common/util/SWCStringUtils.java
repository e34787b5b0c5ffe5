/*
 * Extends the commons-lang StringUtils helpers with a readable message for an exception.
 */
package kd.swc.hsbp.common.util;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 薪酬字符串工具类
 */
public class SWCStringUtils extends StringUtils {

    /**
     * 异常的用户可读信息：根因的消息，无消息时为其类名
     */
    public static String formatException(Throwable throwable) {
        Throwable root = ExceptionUtils.getRootCause(throwable);
        // Falls back to the class name when the deepest cause has no message.
        return root.getMessage() == null ? root.getClass().getName() : root.getMessage();
    }

}
