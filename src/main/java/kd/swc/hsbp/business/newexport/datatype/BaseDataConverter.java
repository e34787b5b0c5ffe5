/*
 * Converts loosely typed values to Integer, Long or BigDecimal by parsing their trimmed text as a
 * BigDecimal, and falls back to a caller-given default.
 */
package kd.swc.hsbp.business.newexport.datatype;

import java.math.BigDecimal;

import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 数据类型转换
 */
public final class BaseDataConverter {

    private BaseDataConverter() {
    }

    /**
     * 把值转换为目标数值类型（Integer、Long、BigDecimal）；值为空或不是该类型的数值时返回默认值
     */
    public static Object convert(Object value, Class<?> targetType, Object defaultValue) {
        if (value == null || targetType.isInstance(value)) {
            // A value that is already of the target type is returned unchanged, even when the
            // target type is not numeric.
            return value == null ? defaultValue : value;
        }
        String text = SWCStringUtils.trimToEmpty(String.valueOf(value));
        try {
            BigDecimal number = new BigDecimal(text);
            if (Integer.class.equals(targetType)) {
                // The conversion is exact: 12.0 becomes 12, but 12.5 or a value beyond int range
                // throws ArithmeticException and gives the default.
                return number.intValueExact();
            }
            if (Long.class.equals(targetType)) {
                return number.longValueExact();
            }
            // Any other target type gets the default even when the text parses as a number.
            return BigDecimal.class.equals(targetType) ? number : defaultValue;
        } catch (ArithmeticException | NumberFormatException e) {
            return defaultValue;
        }
    }
}
