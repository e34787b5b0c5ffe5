/*
 * Formats the time between two dates as localized hours, minutes and seconds.
 */
package kd.swc.hsbp.common.util;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;

/**
 * 薪酬日期时间工具
 */
public final class SWCDateTimeUtils {

    private SWCDateTimeUtils() {
    }

    /**
     * 两个时间之间的耗时，如“1小时2分3秒”、“5秒”；开始晚于结束时为“0秒”
     */
    public static String getConsumeTime(Date startTime, Date endTime) {
        // Milliseconds are truncated to whole seconds, and a negative span is clamped to 0.
        long seconds = Math.max(0L, (endTime.getTime() - startTime.getTime()) / 1000);
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append(ResManager.loadKDString("小时", "SWCDateTimeUtils_0", "swc-hsbp-common"));
        }
        // Minutes appear whenever hours do, so 3605 seconds reads "1小时0分5秒", while 125 seconds
        // reads "2分5秒".
        if (hours > 0 || minutes > 0) {
            text.append(minutes).append(ResManager.loadKDString("分", "SWCDateTimeUtils_1", "swc-hsbp-common"));
        }
        return text.append(seconds % 60).append(ResManager.loadKDString("秒", "SWCDateTimeUtils_2", "swc-hsbp-common")).toString();
    }
}
