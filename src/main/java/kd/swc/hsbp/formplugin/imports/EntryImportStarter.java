/*
 * Coordinates one entry import run. start hands this same starter to an ExcelParser and an
 * EntryDataProcesser on the shared import pool. The parser fills the bounded row queue and the
 * header rows, which the other task reads through this object's getters. A two-count latch holds
 * start until notifyWhenEnd has been called twice; then end raises the stop flag, builds the error
 * workbook and runs every IDataPort's afterImport. The error workbook is a copy of the uploaded
 * sheet with a red message column after the field row's last cell; it is uploaded and its URL is
 * stored on the progress handler.
 */
package kd.swc.hsbp.formplugin.imports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.util.FileNameUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class EntryImportStarter {
    private EntryImportContext importContext;
    /**
     * Volatile because it is written by end and by a failing ExcelParser, while the submitted
     * tasks run on pool threads.
     */
    private volatile boolean dataProcessStop = false;
    /**
     * Set to true by ExcelParser only after the whole sheet has been read, marking that no more
     * rows will be queued.
     */
    private volatile boolean excelReaderEnd = false;
    /**
     * Published once by ExcelParser when the first data row arrives; it stays null if the sheet
     * has no rows below the header.
     */
    private volatile List<Map<Integer, String>> dataHead;
    /**
     * A message that already ends in one of these ASCII or full-width punctuation marks gets no
     * extra separator from strJoinWithEndSymbol.
     */
    private final static Set<String> endSymbols = ImmutableSetUtil.of(".", ";", "。", "；", "、");
    private List<Map<Integer, String>> dataRow;
    private LinkedBlockingQueue<Map<Integer, String>> dataQueues;
    /**
     * Static, so every starter shares one pool; start submits two tasks to it for each import.
     */
    private static ThreadPool pool = SWCThreadPoolFactory.getCommonImportThreadpool();
    private CountDownLatch latch;

    public EntryImportStarter(EntryImportContext importContext) {
        this.importContext = importContext;
        // The capacity of 3000 bounds memory: the parser's offer waits up to 300 seconds while the
        // queue is full.
        this.dataQueues = new LinkedBlockingQueue<>(3000);
        // The count of 2 means start returns only after two notifyWhenEnd calls; ExcelParser makes
        // one of them in its finally block.
        this.latch = new CountDownLatch(2);
    }

    private static final Log LOGGER = LogFactory.getLog(EntryImportStarter.class);

    public EntryImportContext getImportContext() {
        return importContext;
    }

    public void setImportContext(EntryImportContext importContext) {
        this.importContext = importContext;
    }

    public boolean isDataProcessStop() {
        return dataProcessStop;
    }

    public void setDataProcessStop(boolean dataProcessStop) {
        this.dataProcessStop = dataProcessStop;
    }

    public boolean isExcelReaderEnd() {
        return excelReaderEnd;
    }

    public void setExcelReaderEnd(boolean excelReaderEnd) {
        this.excelReaderEnd = excelReaderEnd;
    }

    public List<Map<Integer, String>> getDataHead() {
        return dataHead;
    }

    public void setDataHead(List<Map<Integer, String>> dataHead) {
        this.dataHead = dataHead;
    }

    public List<Map<Integer, String>> getDataRow() {
        return dataRow;
    }

    public void setDataRow(List<Map<Integer, String>> dataRow) {
        this.dataRow = dataRow;
    }

    public LinkedBlockingQueue<Map<Integer, String>> getDataQueues() {
        return dataQueues;
    }

    public void setDataQueues(LinkedBlockingQueue<Map<Integer, String>> dataQueues) {
        this.dataQueues = dataQueues;
    }

    public void start() {
        pool.submit(new ExcelParser(this));
        pool.submit(new EntryDataProcesser(this));
        // Blocks the calling thread until both countdowns arrive, so end reads the final log
        // caches.
        wait2End();
        end();
    }

    public void end() {
        // Raised first, so code checking isDataProcessStop sees the run as finished while the log
        // is written and the plugins run.
        dataProcessStop = true;
        writeLog();
        // 调用导入后函数
        invokeAfterImport();
    }

    /**
     * Adds the formatted throwable to the shared error cache and rewrites the error workbook.
     * Because the cache is then non-empty, writeLog writes this run-level message instead of
     * per-row logs. A failure here is logged and rethrown unchecked.
     */
    public void writeErrorLog(Throwable throwable) {
        try {
            getImportContext().getProcessHandler().getErrorLogCache().add(SWCStringUtils.formatException(throwable));
            writeLog();
        } catch (Throwable t) {
            LOGGER.error("ImportStart_writeErrorLog.", t);
            throw new RuntimeException(t);
        }
    }

    private void wait2End() {
        try {
            // An interrupt becomes a RuntimeException, so in that case start never reaches end.
            latch.await();
        } catch (InterruptedException e) {
            LOGGER.error("wait2End interrupted by something.", e);
            throw new RuntimeException(e);
        }
    }

    public void notifyWhenEnd() {
        latch.countDown();
    }

    /**
     * Returns without producing a file when there are no error messages and no failed rows.
     */
    private void writeLog() {
        EntryProgressHandler processHandler = importContext.getProcessHandler();
        // A non-empty error cache marks a failure of the whole run, as opposed to failures of
        // single rows.
        boolean hasError = CollectionUtils.isNotEmpty(processHandler.getErrorLogCache());
        Map<Integer, List<String>> logCache = processHandler.getLogCache();
        int failedRow = processHandler.getFailedRow();
        List<String> errorLogCache = processHandler.getErrorLogCache();
        if (!hasError && failedRow == 0) {
            return;
        }
        FileService service = FileServiceFactory.getAttachmentFileService();
        String url = importContext.getImportFileUrl();
        OutputStream out = null;
        FileItem fileItem = null;
        FileInputStream fileInputStream = null;
        InputStream in = null;
        XSSFWorkbook workbook = null;
        File temp = null;

        try {
            in = service.getInputStream(url);
            workbook = new XSSFWorkbook(in);
            XSSFSheet sheet = workbook.getSheetAt(0);
            XSSFRow fieldRow = sheet.getRow(importContext.getHeadEndRowNum());
            ImportConfig importConfig = importContext.getImportConfig();
            int headEndRowNum = importContext.getHeadEndRowNum();
            // POI's getLastCellNum is the last cell index plus one, so createCell(lastCellNum)
            // adds a column directly after the field row's last column; every row uses this same
            // index.
            short lastCellNum = fieldRow.getLastCellNum();
            CellStyle cellStyle = getWarnTextStyle(workbook);
            String error = ResManager.loadKDString("错误信息", "DynamicEntryImportStartEdit_6", "swc-hsbp-formplugin");

            Iterator<Row> rowIt = sheet.rowIterator();
            while (rowIt.hasNext()) {
                Row row = rowIt.next();
                Cell cell = row.createCell(lastCellNum);
                int rowNum = row.getRowNum();
                //设置表头的分录部分样式，即边框，灰色背景
                if (rowNum > EntryImportContext.FIX_HEAD_HEIGHT && rowNum <= headEndRowNum) {
                    cell.setCellStyle(setBorderStyle(workbook));
                }
                // The title cell sits on the FIX_HEAD_HEIGHT row; the lower header rows are
                // covered by the merge below.
                if (rowNum == EntryImportContext.FIX_HEAD_HEIGHT) {
                    cell.setCellStyle(setBorderStyle(workbook));
                    cell.setCellValue(error);
                } else if (rowNum > headEndRowNum) {
                    // Per-row messages are looked up by the row number POI reports for the row; a
                    // row without messages keeps an empty new cell.
                    List<String> logs = logCache.get(rowNum);
                    // A run-level error replaces the per-row messages, and the break below writes
                    // it only on the first data row.
                    if (hasError) {
                        logs = errorLogCache;
                    }
                    if (CollectionUtils.isNotEmpty(logs)) {
                        cell.setCellStyle(cellStyle);
                        cell.setCellValue(strJoinWithEndSymbol(logs, ";"));
                    }
                    if (hasError) {
                        break;
                    }
                }
            }
            // 多级表头追加错误信息列，需要合并单元格
            if (headEndRowNum > EntryImportContext.FIX_HEAD_HEIGHT) {
                sheet.addMergedRegion(new CellRangeAddress(EntryImportContext.FIX_HEAD_HEIGHT, headEndRowNum, lastCellNum, lastCellNum));
            }
            String errorFileUrl;
            // The workbook is written to a temporary file first so it can be uploaded through the
            // FileItem stream.
            temp = File.createTempFile(UUID.randomUUID().toString(), ".xlsx");
            out = new FileOutputStream(temp);
            out.flush();
            workbook.write(out);
            Calendar cal = Calendar.getInstance();
            String formatStr = ResManager.loadKDString("导入失败_{0}_{1}月{2}日.xlsx", "DynamicEntryImportStartEdit_18", "swc-hsbp-formplugin");
            // Calendar.MONTH is zero-based, hence the +1; for example, 5 March yields month 3 and
            // day 5 in the name.
            String fileName = MessageFormat.format(formatStr, importConfig.getModelName(),
                    cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
            RequestContext ctx = RequestContext.getOrCreate();
            // The random suffix keeps the stored path unique even when two error files get the
            // same display name on the same day.
            String path = FileNameUtils.getExportFileName(ctx.getTenantId(), ctx.getAccountId(), "hcdm",
                    "import" + UUID.randomUUID().toString(), fileName);
            fileInputStream = new FileInputStream(temp);
            fileItem = new FileItem(FilenameUtils.getName(fileName), path, fileInputStream);
            errorFileUrl = service.upload(fileItem);
            // Callers find the error file through the URL stored on the progress handler.
            processHandler.setAndCacheErrorLogFile(errorFileUrl);
        } catch (Exception e) {
            LOGGER.error("错误日志文件生成失败，原因：", e);
            throw new RuntimeException(e);
        } finally {
            // Each resource is closed in its own try so one failing close does not skip the
            // others; close failures are only logged.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
            try {
                if (fileItem != null) {
                    fileItem.close();
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            try {
                if (workbook != null) {
                    workbook.close();
                }
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
            // The uploaded copy is kept by the file service, so the local temporary file goes.
            FileUtils.deleteQuietly(temp);
        }
    }

    /**
     * Builds a new style on every call: thin borders on all four sides, a solid 25% grey fill, and
     * centred both horizontally and vertically.
     */
    private XSSFCellStyle setBorderStyle(XSSFWorkbook workbook) {
        XSSFCellStyle style = workbook.createCellStyle();
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.CENTER); // 水平居中
        style.setVerticalAlignment(VerticalAlignment.CENTER); // 垂直居中
        return style;
    }

    /**
     * Red font only; writeLog uses it for the message cells of data rows.
     */
    private CellStyle getWarnTextStyle(XSSFWorkbook workbook) {
        XSSFFont font = workbook.createFont();
        font.setColor(IndexedColors.RED.index);
        XSSFCellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setFont(font);
        return cellStyle;
    }

    /**
     * dataHead may still be null here if parsing never reached a data row, and the event always
     * carries an empty row list. Plugins run in the order initDataPortService collected them.
     */
    private void invokeAfterImport() {
        List<Map<Integer, String>> dataHead = getDataHead();
        ProgressHandler processHandler = getImportContext().getProcessHandler();
        List<IDataPort> importServices = getImportContext().getImportServices();
        DataImportEvent event = new DataImportEvent(this, dataHead, Collections.emptyList());
        event.setProcessHandler(processHandler);
        event.setImportContext(getImportContext());
        event.setFilePath(getImportContext().getImportFileUrl());
        for (IDataPort plugin : importServices) {
            plugin.afterImport(event);
        }
    }

    /**
     * Appends each message and adds endSymbol only when the message does not already end with one
     * of endSymbols; for example, ["too long", "bad date。"] becomes "too long;bad date。". A null
     * list gives an empty string.
     */
    private String strJoinWithEndSymbol(List<String> logs, String endSymbol) {
        StringBuilder sb = new StringBuilder();
        if (logs != null) {
            for (String s : logs) {
                sb.append(s);
                if (!StringUtils.endsWithAny(s, endSymbols.toArray(new String[0]))) {
                    sb.append(endSymbol);
                }
            }
        }
        return sb.toString();
    }
}
