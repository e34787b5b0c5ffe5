/*
 * Records what an import run hands to this port so tests can inspect it. Each call to dataImport
 * appends its batch to a shared list and reports progress as the batch size minus the rows that
 * failed, and afterImport bumps a counter. A row whose first cell is "bad" gets two row logs and
 * counts as failed. A row whose first cell is "boom" throws out of dataImport. A test sets
 * headHeight before a run to change the import config. All this state is static, so it carries
 * over between runs until something clears it.
 */
package kd.swc.hsbp.formplugin.imports;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;
import kd.swc.hsbp.formplugin.imports.event.LoadCustomEntryMetasEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

/** A second data port as a consumer writes one: rows named "bad" fail with messages, "boom" breaks the run. */
public class RecordingDataPort extends AbstractFormPlugin implements IDataPort {

    /**
     * One entry per dataImport call, each row mapping a column index to its cell text; the
     * copy-on-write list lets a reader iterate while batches are still being added.
     */
    static final List<List<Map<Integer, String>>> BATCHES = new CopyOnWriteArrayList<>();
    static final AtomicInteger AFTER_IMPORT = new AtomicInteger();
    /** When set, the head height this port asks for. */
    static volatile Integer headHeight;

    @Override
    public void onGetImportConfig(OnGetImportConfigEvent evt) {
        // Null leaves the head height the config already has.
        if (headHeight != null) {
            evt.getImportConfig().setHeadHeight(headHeight);
        }
    }

    @Override
    public void onValidateTemplate(DataImportEvent evt) {
    }

    @Override
    public void dataImport(DataImportEvent evt) {
        BATCHES.add(evt.getDataRow());
        int failed = 0;
        for (Map<Integer, String> row : evt.getDataRow()) {
            // The throw comes after the batch was added to BATCHES, so a broken batch is still
            // recorded but never reaches updateProgress.
            if ("boom".equals(row.get(0))) {
                throw new IllegalStateException("数据库不可用");
            }
            if ("bad".equals(row.get(0))) {
                evt.getProcessHandler().addRowLog(row, "姓名不存在");
                evt.getProcessHandler().addRowLog(row, "金额无效。");
                failed++;
            }
        }
        // A batch of 5 rows with 2 "bad" ones reports 3 succeeded and 2 failed.
        evt.getProcessHandler().updateProgress(evt.getDataRow().size() - failed, failed);
    }

    @Override
    public void afterImport(DataImportEvent evt) {
        AFTER_IMPORT.incrementAndGet();
    }

    @Override
    public void loadCustomEntryMetas(LoadCustomEntryMetasEvent evt) {
    }
}
