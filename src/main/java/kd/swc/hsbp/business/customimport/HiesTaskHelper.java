/*
 * Copies an uploaded temp file to the attachment service and saves an import task record for it,
 * then returns the new record's id together with the stored file's address.
 */
package kd.swc.hsbp.business.customimport;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 导入任务记录（hies_imptaskrecord）帮助类
 */
public final class HiesTaskHelper {

    private HiesTaskHelper() {
    }

    /**
     * 把上传的临时文件转存到附件服务，并记录导入任务
     *
     * @return 任务记录id及文件在附件服务上的地址
     */
    public static HiesTaskResult createHiesTask(String appId, String targetEntity, String tempUrl, String fileName, String fileSize) {
        String serverUrl;
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl)) {
            // A random UUID folder keeps apart uploads that share the same file name.
            String path = "/hsbs/bizdataimp/" + UUID.randomUUID() + "/" + fileName;
            serverUrl = FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName, path, in));
        } catch (IOException e) {
            // An IO failure is rethrown unchecked before any task record is written.
            throw new UncheckedIOException(e);
        }
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("hies_imptaskrecord");
        record.set("app", appId);
        record.set("entity", targetEntity);
        record.set("filename", fileName);
        record.set("fileurl", serverUrl);
        record.set("filesize", fileSize);
        // The creator is the user of the current request context.
        record.set("creator", RequestContext.get().getCurrUserId());
        record.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{record});
        // The id is read from the record after it has been saved.
        return new HiesTaskResult(record.getLong("id"), serverUrl);
    }

    /**
     * 任务记录id及文件地址
     */
    public static class HiesTaskResult {

        private final long taskId;
        private final String serverUrl;

        HiesTaskResult(long taskId, String serverUrl) {
            this.taskId = taskId;
            this.serverUrl = serverUrl;
        }

        public long getTaskId() {
            return taskId;
        }

        public String getServerUrl() {
            return serverUrl;
        }
    }
}
