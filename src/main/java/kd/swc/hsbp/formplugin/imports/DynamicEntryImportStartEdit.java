/*
 * Import window for entry data. afterUpload copies the uploaded file into the attachment service
 * and keeps its path in the page cache, and afterRemove clears it. Clicking start requires that
 * path, then dispatches an EntryImportTask with the form's open parameters, request context and
 * file path, and keeps the task id. The progress bar then polls the task through onProgress. Once
 * the task's custom data carries a status, the bar stops and the page shows the row counts, any
 * error file download and a result notification.
 */
package kd.swc.hsbp.formplugin.imports;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.bgtask.BizTaskDispatcher;
import kd.hr.hbp.business.bgtask.CommonBizTask;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 分录导入窗口：用户上传文件后开始导入，后台任务 EntryImportTask 执行导入，
 * 进度条读取任务反馈的进度与结果（行数、错误文件）展示给用户。
 */
public class DynamicEntryImportStartEdit extends AbstractFormPlugin implements UploadListener, ProgresssListener {

    private static final String KEY_ATTACHMENT = "attachmentpanel";
    private static final String KEY_START = "btnstart";
    private static final String KEY_PROGRESS = "progressbarap";
    private static final String KEY_RESULT = "resultlabel";
    private static final String CACHE_FILE_URL = "importfile_url";
    private static final String CACHE_TASK_ID = "taskid";
    private static final String APP = "swc-hsbp-formplugin";

    @Override
    public void registerListener(EventObject e) {
        ((AttachmentPanel) getControl(KEY_ATTACHMENT)).addUploadListener(this);
        ((ProgressBar) getControl(KEY_PROGRESS)).addProgressListener(this);
        // Without this registration, click is never called for the start button.
        addClickListeners(KEY_START);
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // Only the first uploaded file is used; it arrives as a map holding its name and temporary
        // url.
        Object[] urls = evt.getUrls();
        if (urls.length > 0 && urls[0] instanceof Map) {
            Map<?, ?> file = (Map<?, ?>) urls[0];
            String name = (String) file.get("name");
            // 上传的临时文件转存到附件服务，导入任务从附件服务读取
            try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream((String) file.get("url"))) {
                // A random folder per upload keeps files of the same name from overwriting each
                // other.
                FileItem item = new FileItem(name, "/entryimport/" + UUID.randomUUID() + "/" + name, in);
                // The stored path returned by upload is what click later hands to the task.
                getPageCache().put(CACHE_FILE_URL, FileServiceFactory.getAttachmentFileService().upload(item));
            } catch (IOException e) {
                // The IOException is rethrown unchecked because the listener method cannot declare
                // it.
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        // With the path gone, start refuses until a new file is uploaded.
        getPageCache().remove(CACHE_FILE_URL);
    }

    @Override
    public void click(EventObject evt) {
        // Other clicks are ignored.
        if (!KEY_START.equals(((Control) evt.getSource()).getKey())) {
            return;
        }
        String url = getPageCache().get(CACHE_FILE_URL);
        if (SWCStringUtils.isBlank(url)) {
            getView().showTipNotification(ResManager.loadKDString("请先上传导入文件。", "DynamicEntryImportStartEdit_0", APP));
            return;
        }
        // ServiceAppId、entryview、entrykey、entityname、importtype 由 IDataPort.openImportWindow 传入
        Map<String, Object> params = new HashMap<>(getView().getFormShowParameter().getCustomParams());
        // The current request context travels with the task parameters.
        params.put("requestContext", RequestContext.get());
        params.put("importfile_url", url);
        // The returned task id is the only link onProgress has to the running task.
        getPageCache().put(CACHE_TASK_ID, BizTaskDispatcher.dispatch(EntryImportTask.class.getName(), params));
        // Start and upload are disabled so a second import cannot be started while this one runs.
        getView().setEnable(Boolean.FALSE, KEY_START, KEY_ATTACHMENT);
        ((ProgressBar) getControl(KEY_PROGRESS)).start();
    }

    @Override
    public void onProgress(ProgressEvent evt) {
        // The task is looked up on every poll by the id cached at start.
        CommonBizTask task = BizTaskDispatcher.getTask(getPageCache().get(CACHE_TASK_ID));
        evt.setProgress(task.getProgress());
        Map<String, Object> outcome = task.getCustomData();
        Object status = outcome.get(EntryProgressHandler.STATUS);
        // Without a status the task is still running, so only the progress value is updated.
        if (status == null) {
            return;
        }
        ((ProgressBar) evt.getSource()).stop();
        ((Label) getControl(KEY_RESULT)).setText(ResManager.loadKDString("共{0}行，成功{1}行，失败{2}行，空行{3}行。",
            "DynamicEntryImportStartEdit_1", APP, outcome.get(EntryProgressHandler.TOTAL), outcome.get(EntryProgressHandler.SUCCESS),
            outcome.get(EntryProgressHandler.FAILED), outcome.get(EntryProgressHandler.EMPTY)));
        // The counts above are shown even on failure; an error file, when present, is also sent to
        // the client.
        Object errorFileUrl = outcome.get(EntryProgressHandler.ERROR_FILE_URL);
        if (errorFileUrl != null) {
            // The client is told to download the error file at once.
            getView().getService(IClientViewProxy.class).addAction("download", errorFileUrl);
        }
        // A status of "failed" wins; otherwise an error file means partial success, and no error
        // file means full success.
        if ("failed".equals(status)) {
            getView().showErrorNotification(ResManager.loadKDString("导入失败，请查看错误文件。", "DynamicEntryImportStartEdit_2", APP));
        } else if (errorFileUrl != null) {
            getView().showTipNotification(ResManager.loadKDString("部分行导入失败，请查看错误文件。", "DynamicEntryImportStartEdit_3", APP));
        } else {
            getView().showSuccessNotification(ResManager.loadKDString("导入成功。", "DynamicEntryImportStartEdit_4", APP));
        }
    }
}
