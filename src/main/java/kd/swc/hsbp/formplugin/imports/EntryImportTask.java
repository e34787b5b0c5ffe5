/*
 * Runs one entry import as a background task. execute builds an EntryImportContext, fills it from
 * the task parameters and hands it to EntryImportStarter, whose start blocks until both worker
 * tasks finish. Setup keeps a fixed order: bind the request context, look up the entry view,
 * collect its IDataPort plugins, and only then ask those plugins for the import config and head
 * height. Progress is always closed at 100 percent, and it is flagged as failed when the error log
 * cache holds messages.
 */
package kd.swc.hsbp.formplugin.imports;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextThreadBinder;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.business.bgtask.CommonBizTask;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

import org.apache.commons.collections.CollectionUtils;

public class EntryImportTask extends CommonBizTask {
    private static final Log LOGGER = LogFactory.getLog(EntryImportTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        EntryImportContext importContext = new EntryImportContext();
        EntryImportStarter importStart = new EntryImportStarter(importContext);
        try {
            LOGGER.info("EntryImportTask_execute(),map:{}", map);
            initImportContext(importStart, requestContext, map);
            importStart.start();
        } catch (Throwable e) {
            LOGGER.error("BigExcelImportTask_recievered_Exception", e);
            importStart.end();
            importStart.writeErrorLog(e);
            String errorMsg = ResManager.loadKDString("导入失败，请联系管理员。", "EntryImportTask_0", "swc-hsbp-formplugin");
            throw new KDException(new ErrorCode("001", errorMsg), "", e);
        } finally {
            // Runs on both success and failure, so the progress is always finished.
            endProgress(importContext);
        }
    }

    private void endProgress(EntryImportContext importContext) {
        feedbackProgress(100);
        // Only run-level errors count here; failed rows alone do not mark the progress as failed.
        boolean hasError = CollectionUtils.isNotEmpty(importContext.getProcessHandler().getErrorLogCache());
        importContext.getProcessHandler().endProgress(hasError);
    }

    private void initImportContext(EntryImportStarter importStart, RequestContext requestContext, Map<String, Object> map) {
        EntryImportContext importContext = importStart.getImportContext();
        importContext.setTaskid(taskId);
        // The caller's request context may arrive as an object or as its JSON text; a parse result
        // of null leaves the current context in place.
        Object sourceRc = map.get("requestContext");
        if (sourceRc instanceof RequestContext) {
            RequestContext.set((RequestContext) sourceRc);
        } else if (sourceRc != null) {
            RequestContext context = JSONObject.parseObject(sourceRc.toString(), RequestContext.class);
            if (context != null) {
                RequestContext.set(context);
            }
        }
        // Binds the chosen context to this thread and keeps it on the import context for code
        // running on other threads.
        RequestContextThreadBinder.bind(RequestContext.get());
        LOGGER.info("BigExcelImportTask_started!trace_id={},map={}", RequestContext.get().getTraceId(), map);
        importContext.setRc(RequestContext.get());
        importContext.setProcessHandler(new EntryProgressHandler(importContext));
        importContext.setAppId((String) map.get("ServiceAppId"));
        importContext.setEntryPageId((String) map.get("entryview"));
        importContext.setEntryKey((String) map.get("entrykey"));
        importContext.setEntryName((String) map.get("entityname"));
        importContext.setImportFileUrl((String) map.get("importfile_url"));
        importContext.setImportType((String) map.get("importtype"));
        importContext.setTask(this);
        // The entry view must be set before initDataPortService, which reads its plugins.
        importContext.setEntryView(SessionManager.getCurrent().getView((String) map.get("entryview")));
        initDataPortService(importContext);
        // Runs after initDataPortService because it asks the collected plugins for the config.
        initImportConfig(importContext);
    }

    private void initImportConfig(EntryImportContext importContext) {
        // Starting from an empty ImportConfig, each plugin in turn may edit or replace the config;
        // the context is attached to the event only after every plugin has run.
        OnGetImportConfigEvent event = new OnGetImportConfigEvent(this);
        event.setImportConfig(new ImportConfig());
        for (IDataPort dataPort : importContext.getImportServices()) {
            dataPort.onGetImportConfig(event);
        }
        event.setImportContext(importContext);
        importContext.setImportConfig(event.getImportConfig());
        setEntryHeadHeight(event.getImportConfig(), importContext);
    }

    private void setEntryHeadHeight(ImportConfig importConfig, EntryImportContext importContext) {
        // A positive head height set by a plugin is kept; otherwise it is computed from the column
        // containers of the entry view.
        if (importConfig.getHeadHeight() > 0) {
            return;
        }
        String entryKey = importContext.getEntryKey();
        IFormView entryView = SessionManager.getCurrent().getView(importContext.getEntryPageId());
        EntryColumnWrapper wrapper = SWCExportEntryHelper.readEntryColumnInfo(entryView, entryKey);
        int height = SWCExportEntryHelper.calcSheetHeadHeight(wrapper.getContainers());
        importConfig.setHeadHeight(height);
    }

    private void initDataPortService(EntryImportContext importContext) {
        // Keeps the entry view's plugins that implement IDataPort, in their registration order;
        // these later receive onGetImportConfig and afterImport in that order.
        FormViewPluginProxy service = importContext.getEntryView().getService(FormViewPluginProxy.class);
        // 收集分录页面上实现了IDataPort的插件
        List<IDataPort> dataPortPlugins = Lists.newArrayListWithExpectedSize(service.getPlugIns().size());
        for (IFormPlugin plugIn : service.getPlugIns()) {
            if (plugIn instanceof IDataPort) {
                dataPortPlugins.add((IDataPort) plugIn);
            }
        }
        importContext.setImportServices(dataPortPlugins);
    }
}
