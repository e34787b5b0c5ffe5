/*
 * Carries the progress and outcome of one import task as a plain bean. ImportLockManager stores it
 * as JSON with fastjson, which reads and writes it through the getter and setter pairs. A new
 * instance has every counter, the percentage and the status at 0, which by the status comment
 * means in progress; its dates and strings are null. The class checks nothing, so values are
 * stored exactly as callers set them.
 */
package kd.swc.hsbp.business.customimport.model;

import java.util.Date;

/**
 * 业务数据导入任务状态，保存在应用缓存中（ImportLockManager），供进度页面读取
 */
public class BizImpTaskInfo {

    private long taskId;
    /** 0 进行中，2 已结束 */
    private int status;
    /**
     * The row counters are independent ints, and nothing here keeps them consistent with totalRows
     * or with each other.
     */
    private int totalRows;
    private int resolveRows;
    private int waitDealRows;
    private int dealRows;
    private int failRows;
    /**
     * Stored as an int with no range check and not derived from the row counters inside this
     * class.
     */
    private int percentage;
    private Date startTime;
    private Date endTime;
    private String billFrom;
    private String billFromListPageId;
    private boolean needRefreshBillFromList;
    private String floatingTaskId;
    /** 任务消息，异常终止时为 error */
    private String message;
    private String errDataUrl;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public int getResolveRows() {
        return resolveRows;
    }

    public void setResolveRows(int resolveRows) {
        this.resolveRows = resolveRows;
    }

    public int getWaitDealRows() {
        return waitDealRows;
    }

    public void setWaitDealRows(int waitDealRows) {
        this.waitDealRows = waitDealRows;
    }

    public int getDealRows() {
        return dealRows;
    }

    public void setDealRows(int dealRows) {
        this.dealRows = dealRows;
    }

    public int getFailRows() {
        return failRows;
    }

    public void setFailRows(int failRows) {
        this.failRows = failRows;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getBillFrom() {
        return billFrom;
    }

    public void setBillFrom(String billFrom) {
        this.billFrom = billFrom;
    }

    public String getBillFromListPageId() {
        return billFromListPageId;
    }

    public void setBillFromListPageId(String billFromListPageId) {
        this.billFromListPageId = billFromListPageId;
    }

    public boolean isNeedRefreshBillFromList() {
        return needRefreshBillFromList;
    }

    public void setNeedRefreshBillFromList(boolean needRefreshBillFromList) {
        this.needRefreshBillFromList = needRefreshBillFromList;
    }

    public String getFloatingTaskId() {
        return floatingTaskId;
    }

    public void setFloatingTaskId(String floatingTaskId) {
        this.floatingTaskId = floatingTaskId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrDataUrl() {
        return errDataUrl;
    }

    public void setErrDataUrl(String errDataUrl) {
        this.errDataUrl = errDataUrl;
    }
}
