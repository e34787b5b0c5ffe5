/*
 * Names one kind of historical base data and derives its lowercase code.
 */
package kd.swc.hsbp.common.enums;

import java.util.Locale;

/**
 * 历史版本基础数据类型：编辑页以其编码作为操作参数 baseDataType 传给操作
 */
public enum SWCHisBaseDataType {

    /** 时序性历史区间基础数据 */
    TSHISBLOCKBASEDATA;

    public String getCode() {
        // Locale.ROOT keeps the result the same under any default locale, giving
        // "tshisblockbasedata".
        return name().toLowerCase(Locale.ROOT);
    }
}
