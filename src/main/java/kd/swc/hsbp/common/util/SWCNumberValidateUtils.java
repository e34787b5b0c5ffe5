/*
 * Validates that text is a positive decimal integer that fits in an int.
 */
package kd.swc.hsbp.common.util;

import java.util.regex.Pattern;

/**
 * 薪酬数字校验工具
 */
public final class SWCNumberValidateUtils {

    /**
     * One to nine significant digits after optional zeros allow 1 to 999,999,999, so "0012"
     * matches and "0" does not.
     */
    private static final Pattern POSITIVE_INTEGER = Pattern.compile("0*[1-9]\\d{0,8}");

    private SWCNumberValidateUtils() {
    }

    /**
     * 是否为 int 范围内的正整数文本（仅数字，可有前导0），如“3”“03”；“0”“-1”“1.5”不是
     */
    public static boolean isPositiveInteger(String value) {
        return value != null && POSITIVE_INTEGER.matcher(value).matches();
    }
}
