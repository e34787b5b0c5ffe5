/*
 * Counts an entry import's rows and, after each change, pushes both a progress percentage and a
 * result map to the import task. Ports report a batch through incrByProgress or updateProgress,
 * which only touch the pending batch counters. The consumer's commitBatch then folds those
 * counters into the success and failed totals and zeroes them. The percentage includes pending
 * rows, but the result map shows only committed totals, so the reported counts change only when a
 * batch is committed. Counters sit behind the object's lock, while messages go into concurrent
 * collections that need no lock.
 */
package kd.swc.hsbp.formplugin.imports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 分录导入的进度：总行数、空行、成功与失败行、每行的错误信息、整次导入的错误信息与错误文件地址。
 * 进度与结果通过导入任务反馈（cacheData），导入窗口据此展示给用户。
 */
public class EntryProgressHandler implements ProgressHandler {

    /** 反馈给导入窗口的结果键 */
    public static final String TOTAL = "total";
    public static final String SUCCESS = "success";
    public static final String FAILED = "failed";
    public static final String EMPTY = "empty";
    public static final String ERROR_FILE_URL = "errorfileurl";
    /** 导入结束后才有：success 或 failed */
    public static final String STATUS = "status";

    private final EntryImportContext importContext;
    /**
     * Volatile so that unsynchronized getters see the latest totals. The two pending batch
     * counters are touched only under the lock.
     */
    private volatile int total;
    private volatile int emptyRow;
    private volatile int successRow;
    private volatile int failedRow;
    private int batchSuccess;
    private int batchFailed;
    private volatile String errorFileUrl;
    /** Excel 行号到该行的错误信息 */
    private final Map<Integer, List<String>> logCache = new ConcurrentHashMap<>();
    /** 整次导入的错误信息 */
    private final List<String> errorLogCache = new CopyOnWriteArrayList<>();

    public EntryProgressHandler(EntryImportContext importContext) {
        this.importContext = importContext;
    }

    @Override
    public synchronized void incrByProgress(int success, int failed) {
        batchSuccess += success;
        batchFailed += failed;
        cacheData();
    }

    @Override
    public synchronized void updateProgress(int success, int failed) {
        batchSuccess = success;
        batchFailed = failed;
        cacheData();
    }

    @Override
    public void addRowLog(Map<Integer, String> row, String message) {
        // Every row handed to the ports must carry its Excel row number as text under
        // EXCEL_ROW_NUMBER; a missing or non-numeric entry makes Integer.parseInt throw. Several
        // messages for one row are kept in arrival order.
        int rowNum = Integer.parseInt(row.get(EntryImportContext.EXCEL_ROW_NUMBER));
        logCache.computeIfAbsent(rowNum, k -> new CopyOnWriteArrayList<>()).add(message);
    }

    /**
     * 一批数据处理完后，将本批成功、失败行数计入合计
     */
    public synchronized void commitBatch() {
        successRow += batchSuccess;
        failedRow += batchFailed;
        batchSuccess = 0;
        batchFailed = 0;
        cacheData();
    }

    /**
     * 反馈当前进度（结束前至多 99）与结果
     */
    public synchronized void cacheData() {
        // Example: with a total of 449 and 200 rows done, 20000 / 449 gives 44 by integer
        // division. With all 449 done it gives 100, which is held at 99, and completion is
        // signalled by STATUS in endProgress. A total of zero or less reports 0 instead of
        // dividing by zero.
        int done = successRow + failedRow + batchSuccess + batchFailed;
        importContext.getTask().feedbackProgress(total <= 0 ? 0 : Math.min(99, done * 100 / total));
        importContext.getTask().feedbackCustomdata(outcome());
    }

    public void setAndCacheErrorLogFile(String errorFileUrl) {
        this.errorFileUrl = errorFileUrl;
        cacheData();
    }

    /**
     * 导入结束：反馈最终结果与状态
     */
    public synchronized void endProgress(boolean hasError) {
        Map<String, Object> outcome = outcome();
        outcome.put(STATUS, hasError ? "failed" : "success");
        importContext.getTask().feedbackCustomdata(outcome);
    }

    private Map<String, Object> outcome() {
        Map<String, Object> outcome = new HashMap<>();
        outcome.put(TOTAL, total);
        outcome.put(SUCCESS, successRow);
        outcome.put(FAILED, failedRow);
        outcome.put(EMPTY, emptyRow);
        // The key is absent, rather than null, until setAndCacheErrorLogFile has been called.
        if (errorFileUrl != null) {
            outcome.put(ERROR_FILE_URL, errorFileUrl);
        }
        return outcome;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getEmptyRow() {
        return emptyRow;
    }

    public void setEmptyRow(int emptyRow) {
        this.emptyRow = emptyRow;
    }

    public int getFailedRow() {
        return failedRow;
    }

    /**
     * Returns the live map, not a copy, so callers also see rows logged later.
     */
    public Map<Integer, List<String>> getLogCache() {
        return logCache;
    }

    public List<String> getErrorLogCache() {
        return errorLogCache;
    }
}
