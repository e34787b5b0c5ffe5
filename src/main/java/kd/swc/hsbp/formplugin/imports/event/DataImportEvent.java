/*
 * Carries one call's data to the data ports: the header rows, the rows to act on, the progress
 * handler, the import context, the file path and a slot for the validation result. The consumer
 * builds a fresh event with an empty row list for the template check, and one per batch holding
 * its own copy of the batch.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.swc.hsbp.business.imports.ValidateResults;
import kd.swc.hsbp.formplugin.imports.EntryImportContext;
import kd.swc.hsbp.formplugin.imports.ProgressHandler;

/**
 * 导入事件：表头行、本批数据行（列序号到单元格文本），及进度处理器
 */
public class DataImportEvent extends EventObject {

    private final List<Map<Integer, String>> dataHead;
    private final List<Map<Integer, String>> dataRow;
    /**
     * Typed as the ProgressHandler interface, so ports reach only its three reporting methods even
     * though the consumer passes an EntryProgressHandler.
     */
    private ProgressHandler processHandler;
    private EntryImportContext importContext;
    private String filePath;
    /**
     * Set by a port during onValidateTemplate; if left null, the check counts as passed.
     */
    private ValidateResults validateResults;

    public DataImportEvent(Object source, List<Map<Integer, String>> dataHead, List<Map<Integer, String>> dataRow) {
        super(source);
        this.dataHead = dataHead;
        this.dataRow = dataRow;
    }

    public List<Map<Integer, String>> getDataHead() {
        return dataHead;
    }

    public List<Map<Integer, String>> getDataRow() {
        return dataRow;
    }

    public ProgressHandler getProcessHandler() {
        return processHandler;
    }

    public void setProcessHandler(ProgressHandler processHandler) {
        this.processHandler = processHandler;
    }

    public EntryImportContext getImportContext() {
        return importContext;
    }

    public void setImportContext(EntryImportContext importContext) {
        this.importContext = importContext;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public ValidateResults getValidateResults() {
        return validateResults;
    }

    public void setValidateResults(ValidateResults validateResults) {
        this.validateResults = validateResults;
    }
}
