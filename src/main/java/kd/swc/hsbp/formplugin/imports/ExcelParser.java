/*
 * Acts as the producer side of the import. call streams the uploaded sheet row by row and keeps
 * the header rows. At the first data row it publishes those rows and the data row total to the
 * starter. It then offers each non-empty data row, tagged with its sheet row number, to the
 * starter's bounded queue. Blank rows, and row numbers the reader skips, are counted as empty and
 * subtracted from the progress total. A failure inside the read raises the stop flag and records the
 * error, and the finally block counts down the starter's latch once either way.
 */
package kd.swc.hsbp.formplugin.imports;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.olap.util.IntHolder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.export.entity.ImportConfig;

/**
 * 解析导入的Excel，收集表头并将数据行放入导入队列
 */
public class ExcelParser implements Callable {
    private static final Log log = LogFactory.getLog(ExcelParser.class);

    private EntryImportStarter entryImportStarter;

    public ExcelParser(EntryImportStarter entryImportStarter) {
        this.entryImportStarter = entryImportStarter;
    }

    @Override
    public Object call() throws Exception {
        EntryImportContext importContext = entryImportStarter.getImportContext();
        ImportConfig importConfig = importContext.getImportConfig();
        String url = importContext.getImportFileUrl();
        if (StringUtils.isBlank(url)) {
            throw new KDBizException("url not exist");
        }
        FileService service = FileServiceFactory.getAttachmentFileService();
        List<Map<Integer, String>> dataHead = Lists.newArrayListWithCapacity(importConfig.getHeadHeight());
        // The header ends at headHeight + FIX_HEAD_HEIGHT - 1; with a head height of 2, the last
        // header row is FIX_HEAD_HEIGHT + 1.
        int headEndHeight = getEntryHeadEndHeight(importConfig.getHeadHeight());
        importContext.setHeadEndRowNum(headEndHeight);
        // A holder is used because the anonymous handler cannot assign a captured local; -1 means
        // no data row has been seen yet.
        IntHolder lastDataRowNumHolder = new IntHolder(-1);
        try (InputStream in = service.getInputStream(url)) {
            new ExcelReader().read(in, new SheetHandler() {
                @Override
                public void handleRow(ParsedRow row) {
                    // Rows from FIX_HEAD_HEIGHT - 1 up to headEndHeight inclusive become header
                    // rows; earlier rows are ignored.
                    if (row.getRowNum() < EntryImportContext.FIX_HEAD_HEIGHT - 1) {
                        return;
                    }
                    if (row.getRowNum() <= headEndHeight) {
                        dataHead.add(row.getData());
                    } else {
                        EntryProgressHandler processHandler = importContext.getProcessHandler();
                        // Runs once, on the first data row, so a sheet without data rows never
                        // publishes its header or its total.
                        if (entryImportStarter.getDataHead() == null) {
                            entryImportStarter.setDataHead(dataHead);
                            //行数只在这里算一次
                            int actureTotalRow = getRowCount() - (headEndHeight + 1);
                            importContext.setTotalRows(actureTotalRow);
                            processHandler.setTotal(actureTotalRow);
                            processHandler.cacheData();
                        }
                        if (lastDataRowNumHolder.value == -1) {
                            lastDataRowNumHolder.value = headEndHeight;
                        }
                        // Row numbers jump when the reader skips rows. For example, last row 10
                        // and current row 13 mean rows 11 and 12 were skipped, so 2 are counted as
                        // empty and removed from the total.
                        int rowStep = row.getRowNum() - lastDataRowNumHolder.value;
                        if(rowStep >= 2){
                            processHandler.setEmptyRow(processHandler.getEmptyRow() + rowStep - 1);
                            processHandler.setTotal(processHandler.getTotal() - (rowStep - 1));
                            importContext.setEmptyRows(processHandler.getEmptyRow());
                        }
                        lastDataRowNumHolder.value = row.getRowNum();
                        try {
                            if (!row.isEmpty()) {
                                // The row number is stored inside the row map so later messages
                                // can be tied back to the sheet row.
                                row.getData().put(EntryImportContext.EXCEL_ROW_NUMBER, String.valueOf(row.getRowNum()));
                                // Waits up to 300 seconds while the queue is full; a row still
                                // refused then fails the read instead of being dropped.
                                if (!entryImportStarter.getDataQueues().offer(row.getData(), 300, TimeUnit.SECONDS)) {
                                    throw new KDBizException("data queue full, row " + row.getRowNum() + " not queued");
                                }
                            } else {
                                // A row that is delivered but empty is also counted as empty and
                                // dropped from the total.
                                processHandler.setEmptyRow(processHandler.getEmptyRow() + 1);
                                importContext.setEmptyRows(processHandler.getEmptyRow());
                                processHandler.setTotal(processHandler.getTotal() - 1);
                            }
                        } catch (InterruptedException e) {
                            log.error(e.getCause());
                            throw new RuntimeException(e);
                        }
                    }
                }
            });
            // Caches the final counts, then marks that no further rows will be queued.
            importContext.getProcessHandler().cacheData();
            entryImportStarter.setExcelReaderEnd(true);
        } catch (Throwable e) {
            log.error(e);
            // Stops processing, then records the exception in the error workbook, before
            // rethrowing; the stop comes first so a file that can't be rewritten still ends the run.
            entryImportStarter.setDataProcessStop(true);
            entryImportStarter.writeErrorLog(e);
            throw new RuntimeException(e);
        } finally {
            // Counts down once on every exit from the read, so a failure inside it still releases
            // the starter's wait.
            entryImportStarter.notifyWhenEnd();
        }
        return null;
    }

    private int getEntryHeadEndHeight(int entryHeight) {
        return entryHeight + EntryImportContext.FIX_HEAD_HEIGHT - 1;
    }

    public EntryImportStarter getEntryImportStarter() {
        return entryImportStarter;
    }

    public void setEntryImportStarter(EntryImportStarter entryImportStarter) {
        this.entryImportStarter = entryImportStarter;
    }
}
