/*
 * Test form plugin that shows a platform entry grid built from one form's runtime metadata and
 * connects it to a generic import flow. At load time it reads the form and entity metadata under
 * one number, binds every entry column to its entity field, and publishes the column layout as a
 * custom control with id entryentity. The import operation opens the import window with this
 * plugin as the data port. Its IDataPort callbacks supply a fixed config, check the template
 * header, report progress for the rows and describe the entry columns, read back from that same
 * entryentity control.
 */
package kd.swc.hsbp.formplugin.web.test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.imports.ValidateResults;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.formplugin.imports.IDataPort;
import kd.swc.hsbp.formplugin.imports.ProgressHandler;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;
import kd.swc.hsbp.formplugin.imports.event.LoadCustomEntryMetasEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * 平台分录导入
 */
public final class DynamicEntryImportTestPlugin extends AbstractFormPlugin implements IDataPort {

    @Override
    public void initialize() {

        super.initialize();
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // Form and entity are read by the same number, so the entry layout and its field
        // definitions come from one model.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber("hsbp_dynamicentryimptest", MetaCategory.Form), MetaCategory.Form);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber("hsbp_dynamicentryimptest", MetaCategory.Entity), MetaCategory.Entity);
        // The cast assumes the item under this key is an entry control.
        EntryAp entry = (EntryAp) formMetadata.getItem("PFwBFjXk1dlFfAnQSz");
        //增加field属性
        for (ControlAp<?> item : entry.getItems()) {
            // Each direct column is bound to the entity field with the same key, so the control
            // built below reflects that field.
            if (item instanceof EntryFieldAp) {
                Field<?> field = entity.getFieldByKey(item.getKey());
                ((EntryFieldAp) item).setField(field);
            }
            // Only one level of field-group nesting is walked; columns nested deeper stay unbound.
            if (item instanceof EntryFieldGroupAp) {
                for (ControlAp<?> controlAp : ((EntryFieldGroupAp) item).getItems()) {
                    if (controlAp instanceof EntryFieldAp) {
                        Field<?> field = entity.getFieldByKey(controlAp.getKey());
                        ((EntryFieldAp) controlAp).setField(field);
                    }
                }
            }
        }

        //构造平台控件
        Map<String, Object> mapEntry = new HashMap<>();
        // This id must match the key passed to readEntryColumnInfo in loadCustomEntryMetas.
        mapEntry.put("id", "entryentity");
        // Only the columns part of the built entry control is kept; its other properties are
        // dropped.
        mapEntry.put("columns", entry.createControl().get("columns"));
        e.getItems().add(mapEntry);

    }

    /**
     * The empty bodies here and in getEntityType leave the data and the entity type untouched.
     */
    public void createNewData(BizDataEventArgs e) {
    }

    public void getEntityType(GetEntityTypeEventArgs e) {

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        switch (afterDoOperationEventArgs.getOperateKey()) {
            case "donothing_import":
                // This plugin is passed as the data port, so the import window's callbacks reach
                // the methods below; the last argument is null.
                IDataPort.openImportWindow(this.getView(), this, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetImportConfig(OnGetImportConfigEvent evt) {
        // The config is fixed: literal names and captions, a null field annotation, partial import
        // and a header height of 1.
        ImportConfig importConfig = new ImportConfig();
        importConfig.setModelName("modelName");
        importConfig.setImportType(ImportConfig.ImportType.Partial);
        importConfig.setTemplateFileName("TemplateFileName");
        importConfig.setTemplateCaption("TemplateCaption");
        importConfig.setFieldAnnotation(null);
        importConfig.setTemplateWarningInfo("TemplateWarningInfo");
        importConfig.setHeadHeight(1);
        evt.setImportConfig(importConfig);
    }

    @Override
    public void onValidateTemplate(DataImportEvent evt) {

        // The result starts at error level and is marked failed only by the check below.
        ValidateResults validateResult = new ValidateResults(ErrorLevel.Error);
        //导入模板验证
        if (evt.getDataHead().size() == 2) {
            if (!StringUtils.equals(evt.getDataHead().get(1).get(0), "test")) {
                validateResult.failed();
            }
        }
        // The result is set even when no check ran, so the event always carries one.
        evt.setValidateResults(validateResult);
    }

    @Override
    public void dataImport(DataImportEvent evt) {
        //具体导入逻辑
        List<Map<Integer, String>> dataRow = evt.getDataRow();

        ProgressHandler processHandler = evt.getProcessHandler();
        // No rows are stored; only progress is reported. First an increment with (1, 0), then an
        // update with the row count, so 50 rows give updateProgress(50, 0).
        processHandler.incrByProgress(1, 0);
        processHandler.updateProgress(dataRow.size(), 0);
    }

    @Override
    public void afterImport(DataImportEvent dataImportEvent) {

    }

    /**
     * <p>description: 获取平台分录控件的配置信息</p>
     */
    @Override
    public void loadCustomEntryMetas(LoadCustomEntryMetasEvent evt) {
        // This reads the entryentity control built in loadCustomControlMetas, so the grid and the
        // import share one column source.
        EntryColumnWrapper wrapper = SWCExportEntryHelper.readEntryColumnInfo(this.getView(), "entryentity");
        evt.setEntryColumnWrapper(wrapper);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

    }
}
