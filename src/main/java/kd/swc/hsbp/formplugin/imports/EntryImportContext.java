/*
 * Mutable holder for one entry import, handed to the consumer and the progress handler, and
 * through events to every data port. The consumer reads the request context, port list, progress
 * handler and file URL from it. The progress handler reads the task from it to feed back progress,
 * so all of these must be set before the import runs. Two constants fix the sheet layout: the two
 * fixed rows above the entry header, and the map key under which each data row stores its own
 * Excel row number as text.
 */
package kd.swc.hsbp.formplugin.imports;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.bgtask.CommonBizTask;
import kd.swc.hsbp.business.export.entity.ImportConfig;

/**
 * 一次分录导入的上下文
 */
public class EntryImportContext {

    /**
     * 分录表头之前的固定行数：第 0 行为模板说明，第 1 行为字段标识，分录表头从此行开始
     */
    public static final int FIX_HEAD_HEIGHT = 2;
    /**
     * 数据行中存放其 Excel 行号（从 0 起）的键，不与列序号冲突
     */
    public static final Integer EXCEL_ROW_NUMBER = -1;

    private String taskid;
    private RequestContext rc;
    /**
     * Kept as the concrete class rather than the ProgressHandler interface because the consumer
     * calls commitBatch and reads the error log cache, which only EntryProgressHandler offers.
     */
    private EntryProgressHandler processHandler;
    private String appId;
    private String entryPageId;
    private String entryKey;
    private String entryName;
    private String importFileUrl;
    private String importType;
    /**
     * Receives every progress and result feedback from EntryProgressHandler; if it is null, the
     * first progress update throws.
     */
    private CommonBizTask task;
    private IFormView entryView;
    /**
     * Called in list order for the template check and for every batch, and each port receives the
     * same batch.
     */
    private List<IDataPort> importServices;
    private ImportConfig importConfig;
    /** 分录表头最后一行（字段行）的行号 */
    private int headEndRowNum;
    private int totalRows;
    private int emptyRows;

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public RequestContext getRc() {
        return rc;
    }

    public void setRc(RequestContext rc) {
        this.rc = rc;
    }

    public EntryProgressHandler getProcessHandler() {
        return processHandler;
    }

    public void setProcessHandler(EntryProgressHandler processHandler) {
        this.processHandler = processHandler;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEntryPageId() {
        return entryPageId;
    }

    public void setEntryPageId(String entryPageId) {
        this.entryPageId = entryPageId;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getImportFileUrl() {
        return importFileUrl;
    }

    public void setImportFileUrl(String importFileUrl) {
        this.importFileUrl = importFileUrl;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public CommonBizTask getTask() {
        return task;
    }

    public void setTask(CommonBizTask task) {
        this.task = task;
    }

    public IFormView getEntryView() {
        return entryView;
    }

    public void setEntryView(IFormView entryView) {
        this.entryView = entryView;
    }

    public List<IDataPort> getImportServices() {
        return importServices;
    }

    public void setImportServices(List<IDataPort> importServices) {
        this.importServices = importServices;
    }

    public ImportConfig getImportConfig() {
        return importConfig;
    }

    public void setImportConfig(ImportConfig importConfig) {
        this.importConfig = importConfig;
    }

    public int getHeadEndRowNum() {
        return headEndRowNum;
    }

    public void setHeadEndRowNum(int headEndRowNum) {
        this.headEndRowNum = headEndRowNum;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public void setEmptyRows(int emptyRows) {
        this.emptyRows = emptyRows;
    }
}
