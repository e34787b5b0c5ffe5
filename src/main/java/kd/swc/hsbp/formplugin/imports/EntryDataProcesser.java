/*
 * Drains the row queue that the Excel parser fills and feeds the data ports. The first row that
 * arrives triggers a template check. Accepted rows are collected into batches of 200, and each
 * full batch, plus the final partial one, goes to every port's dataImport. A rejected template or
 * a failed batch switches the loop into drain mode: rows are still taken off the queue but
 * discarded, so a parser that is still producing can keep handing rows over. The loop ends when
 * the starter's stop flag is set, or when parsing has finished and the queue is empty. Once the
 * loop has been entered, notifyWhenEnd runs in the finally block.
 */
package kd.swc.hsbp.formplugin.imports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContextThreadBinder;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.imports.ValidateResults;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;

/**
 * 导入队列的消费者：收到第一行数据时先让数据端口校验模板表头，通过后按批交给数据端口导入。
 * 校验不通过或某批导入出错时记录整次导入的错误，并取走其余数据行而不导入，直到解析结束；
 * 其他错误记录后停止导入。
 */
public class EntryDataProcesser implements Callable<Object> {

    private static final Log LOGGER = LogFactory.getLog(EntryDataProcesser.class);
    /** 每批交给数据端口的行数 */
    static final int BATCH_SIZE = 200;

    private final EntryImportStarter entryImportStarter;

    public EntryDataProcesser(EntryImportStarter entryImportStarter) {
        this.entryImportStarter = entryImportStarter;
    }

    @Override
    public Object call() {
        EntryImportContext importContext = entryImportStarter.getImportContext();
        // Binds the import's request context to this worker thread before any port is called, so
        // code reached from the ports sees that context.
        RequestContextThreadBinder.bind(importContext.getRc());
        List<Map<Integer, String>> batch = new ArrayList<>(BATCH_SIZE);
        // null: 尚未校验模板；false: 只取走其余数据行而不导入
        Boolean importing = null;
        try {
            while (!entryImportStarter.isDataProcessStop()) {
                // The 100 ms timeout lets the loop recheck the stop flag and the end-of-parse
                // condition while no rows arrive. An interrupt during the wait is caught below and
                // ends the run as an error.
                Map<Integer, String> row = entryImportStarter.getDataQueues().poll(100, TimeUnit.MILLISECONDS);
                if (row == null) {
                    // 解析结束标志在最后一行入队之后才置上，因此之后队列为空即已取完
                    if (entryImportStarter.isExcelReaderEnd() && entryImportStarter.getDataQueues().isEmpty()) {
                        break;
                    }
                    continue;
                }
                // Runs once, on the first row that arrives, so a file with no data rows never
                // reaches the template check.
                if (importing == null) {
                    importing = validateTemplate(importContext);
                }
                // When false, the row just polled is dropped; this is how the rest of the file is
                // drained after a failure.
                if (importing) {
                    batch.add(row);
                    if (batch.size() >= BATCH_SIZE) {
                        // importBatch empties the list whether it succeeds or fails, so after a
                        // failure no rows are left for the tail import.
                        importing = importBatch(importContext, batch);
                    }
                }
            }
            // The emptiness check must come first. If no row ever arrived, importing is still null
            // and unboxing it would throw, but the batch is empty then, so evaluation stops before
            // that. The stop check keeps a stopped run from importing its tail.
            if (!batch.isEmpty() && importing && !entryImportStarter.isDataProcessStop()) {
                importBatch(importContext, batch);
            }
        } catch (Throwable e) {
            LOGGER.error("EntryDataProcesser_failed.", e);
            entryImportStarter.writeErrorLog(e);
            entryImportStarter.setDataProcessStop(true);
        } finally {
            entryImportStarter.notifyWhenEnd();
        }
        return null;
    }

    private boolean validateTemplate(EntryImportContext importContext) {
        // All ports share one event with an empty row list. Each port's result is checked right
        // after that port runs, and the first failure returns at once, so later ports are not
        // asked. A null result counts as a pass.
        DataImportEvent event = newEvent(importContext, new ArrayList<>());
        for (IDataPort dataPort : importContext.getImportServices()) {
            dataPort.onValidateTemplate(event);
            ValidateResults results = event.getValidateResults();
            if (results != null && results.isFailed()) {
                importContext.getProcessHandler().getErrorLogCache().add(ResManager.loadKDString(
                    "导入模板不正确，请使用该分录的导入模板。", "EntryDataProcesser_0", "swc-hsbp-formplugin"));
                return false;
            }
        }
        return true;
    }

    /**
     * 导入一批；数据端口出错时记录整次导入的错误并返回 false
     */
    private boolean importBatch(EntryImportContext importContext, List<Map<Integer, String>> batch) {
        // The event gets its own copy because the caller reuses the same list for the next batch,
        // and that list is cleared here before the ports run.
        DataImportEvent event = newEvent(importContext, new ArrayList<>(batch));
        batch.clear();
        try {
            for (IDataPort dataPort : importContext.getImportServices()) {
                dataPort.dataImport(event);
            }
        } catch (RuntimeException e) {
            LOGGER.error("EntryDataProcesser_failed.", e);
            entryImportStarter.writeErrorLog(e);
            return false;
        }
        // Reached only when every port finished without a RuntimeException. A failed batch is
        // never committed, so its rows add nothing to the success or failed totals.
        importContext.getProcessHandler().commitBatch();
        return true;
    }

    private DataImportEvent newEvent(EntryImportContext importContext, List<Map<Integer, String>> rows) {
        DataImportEvent event = new DataImportEvent(this, entryImportStarter.getDataHead(), rows);
        event.setProcessHandler(importContext.getProcessHandler());
        event.setImportContext(importContext);
        event.setFilePath(importContext.getImportFileUrl());
        return event;
    }
}
