package kd.swc.hsbp.formplugin.imports;

import java.util.Map;

/**
 * 数据端口在 dataImport 中报告本批数据的处理结果
 */
public interface ProgressHandler {

    /**
     * 本批成功、失败行数分别增加给定值
     */
    void incrByProgress(int success, int failed);

    /**
     * 本批成功、失败行数设为给定值
     */
    void updateProgress(int success, int failed);

    /**
     * 记录一行的错误信息，写入错误文件该行的错误信息列；失败行数仍由上面两个方法报告
     */
    void addRowLog(Map<Integer, String> row, String message);
}
