/*
 * Drives a business-data import page on which the user uploads an Excel file, picks a sheet, sets
 * the header start row, the header row count and the match type, and can pick or save a reusable
 * import template. refreshCustomControl turns these settings into header nodes, either from cached
 * preview rows or from the file. It wraps them in a HeadDynMappingControl, auto-maps columns to
 * import fields and pushes the result to the custom control. The control is kept in the page cache
 * as Base64 and rebuilt or updated on each change. When a mapping already exists, a change to a
 * header-related field first asks for confirmation: the old value is stashed in the page cache and
 * confirmCallBack either refreshes the control or restores that value. Saving and deleting a
 * template each take two passes of the same operation, and an option flag marks the second pass.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.swc.hsbp.business.customimport.ExcelReadHelper;
import kd.swc.hsbp.business.customimport.HeaderNodeBuilder;
import kd.swc.hsbp.business.customimport.headctl.BizDataImpField;
import kd.swc.hsbp.business.customimport.headctl.HeadDynMappingControl;
import kd.swc.hsbp.business.customimport.headctl.HeadDynMappingHelper;
import kd.swc.hsbp.business.customimport.model.HeaderNode;
import kd.swc.hsbp.business.newexport.datatype.BaseDataConverter;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Form plugin for the import page; it also receives F7 selection events for the two template
 * pickers, which it filters by data rule.
 */
public class BizDataImportEdit extends SWCDataBaseEdit implements UploadListener, BeforeF7SelectListener {
    private static Log log = LogFactory.getLog(BizDataImportEdit.class);
    /**
     * Operation option variable for savetpl. "1" means closedCallBack has already collected a name
     * from the modal dialog, so afterDoOperation saves the template instead of opening the dialog
     * again.
     */
    private static final String PARAM_HAS_SET_NAME = "hasSetName";

    /**
     * 切换匹配类型需要二次确认的回调id
     */
    protected static final String CONFIRM_MATCHTYPE_CHANGE = "confirmMatchTypeChange";
    /**
     * Callback id for the delete confirmation; on OK, confirmCallBack invokes deletetpl again with
     * PARAM_HAS_CONFIRM_DELETE set.
     */
    protected static final String CONFIRM_DELETETPL = "confirmDeleteTpl";
    /**
     * Callback id for the header start row / row count confirmation; on cancel, the field named in
     * headRowChangedField is reset from headRowOldValue in the page cache.
     */
    protected static final String CONFIRM_HEADROW_CHANGE = "confirmHeadRowChange";
    /**
     * Callback id for the template switch confirmation; on cancel, the previous template is
     * deserialized from importTplOldValue in the page cache.
     */
    protected static final String CONFIRM_IMPORTTPL_CHANGE = "confirmImportTplChange";
    /**
     * Callback id for the switch to custom import; on cancel, importtype is set back to "choice".
     */
    protected static final String CONFIRM_SWITCH_CUSTOM_IMPORT = "confirmSwitchCustomImport";

    /**
     * Set to "1" only by confirmCallBack after the user presses OK, so the first deletetpl pass
     * only shows the confirmation and the second pass does the delete.
     */
    private static final String PARAM_HAS_CONFIRM_DELETE = "hasConfirmDelete";
    protected static final String OP_DELETETPL = "deletetpl";

    /**
     * Registers listeners once for the form: item clicks on sheet, import type and template, F7
     * filters on both template pickers, and clicks on the sample-file links.
     */
    @Override
    public void registerListener(EventObject event) {
        addItemClickListeners("sheet", "importtype", "importtpl");
        BasedataEdit preImportTpl = this.getControl("preimporttpl");
        // A picker missing from the form layout gets no listener, so its F7 list stays unfiltered
        // instead of throwing.
        if (preImportTpl != null) {
            preImportTpl.addBeforeF7SelectListener(this);
        }
        BasedataEdit importTpl = this.getControl("importtpl");
        if (importTpl != null) {
            importTpl.addBeforeF7SelectListener(this);
        }
        // Two key pairs, a control and its label for each sample file; either key of a pair starts
        // the same download.
        addClickListeners("horizonap", "horizonlab", "longap", "longlab");
    }

    /**
     * Runs the base click handling first, then maps the clicked key to the bundled sample file and
     * its localized download name; other keys do nothing here.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        switch (key) {
            case "horizonap":
            case "horizonlab": {
                downloadTemplateFile("bizimporttemplate/biz_import_horizon_file.xlsx",
                        ResManager.loadKDString("【示例】导入模板_横向结构.xlsx", "BizDataImportEdit_2", "swc-hsbp-formplugin", new Object[0]));
                break;
            }
            case "longap":
            case "longlab": {
                downloadTemplateFile("bizimporttemplate/biz_import_long_file.xlsx",
                        ResManager.loadKDString("【示例】导入模板_纵向结构.xlsx", "BizDataImportEdit_3", "swc-hsbp-formplugin", new Object[0]));
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Limits both template pickers to records allowed by the user's data rules. The app id comes
     * from the view plus a fixed key, and the rule filters are built for the hsas_sidataimp
     * entity.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // F7控件添加数据级权限过滤
        String propertyName = event.getProperty().getName();
        switch (propertyName) {
            case "preimporttpl":
            case "importtpl": {
                String checkRightAppId = SWCPermissionServiceHelper.getCheckRightAppId(this.getView(), "/UHMBBGZQ65X");
                List<QFilter> filters = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(checkRightAppId, "hsas_sidataimp", "47150e89000000ac");
                // A null or empty filter list adds no filter, so the picker shows what the base
                // query returns.
                if (!CollectionUtils.isEmpty(filters)) {
                    filters.forEach(filter -> event.addCustomQFilter(filter));
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Runs after data is bound: it sets the page button, rebuilds the mapping control, then sets
     * template visibility. The dirty flag is cleared and the cache updated last, so values written
     * during this setup do not count as user edits.
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 换页按钮控制
        enableChangePageAp();
        // 刷新自定义控件
        refreshCustomControl();
        visibleImportTplCtl();
        // 初始化加载完成后，重置dataChanged标记
        this.getModel().setDataChanged(false);
        // 更新缓存，确保savedCache与当前状态一致
        this.getModel().updateCache();
    }

    /**
     * Routes each field change to its handler. Only the first entry of the change set is read, so
     * the handlers assume a single-value change.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        ChangeData changeData = args.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        switch (fieldKey) {
            case "preimporttpl": {
                this.handlePreImportTplChanged(newValue);
                break;
            }
            case "importtype": {
                this.handleImportTypeChanged(newValue);
                break;
            }
            case "importtpl": {
                // The old template is passed on so it can be restored if the user cancels the
                // switch.
                this.handleImportTplChange(newValue,changeData.getOldValue());
                break;
            }
            case "sheet": {
                this.handleSheetChanged();
                // 切换sheet会重置页面数据，重置数据变更标记
                this.getModel().setDataChanged(false);
                break;
            }
            case "matchtype": {
                handleMatchTypeChange(newValue,changeData.getOldValue());
                break;
            }
            case "headstartrow":
            // Both header fields share one handler; the field key is kept so a cancel can restore
            // the correct field.
            case "headrownum": {
                // 表头相关字段变更，需确认后刷新映射关系
                this.handleHeadRowChanged(fieldKey, changeData.getOldValue());
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Resets the page when another sheet is picked: header rows, both template fields, import type
     * back to "add" and match type back to "1". Values are written straight to the data entity,
     * not through model.setValue, so the per-field handlers and their confirmations do not fire.
     * That is why each field is then refreshed with updateView.
     */
    private void handleSheetChanged() {
        IDataModel model = this.getModel();
        DynamicObject dy = model.getDataEntity();
        // 清空表头相关字段
        dy.set("headstartrow", null);
        dy.set("headrownum", null);
        // 清空导入模板
        dy.set("importtpl", null);
        // 清空预选导入模板
        dy.set("preimporttpl", null);
        // 设置导入类型为自定义
        dy.set("importtype", "add");
        // 设置匹配类型为默认值
        dy.set("matchtype", "1");
        // 刷新视图
        this.getView().updateView("headstartrow");
        this.getView().updateView("headrownum");
        this.getView().updateView("importtpl");
        this.getView().updateView("preimporttpl");
        this.getView().updateView("importtype");
        this.getView().updateView("matchtype");
        // 换页按钮控制
        enableChangePageAp();
        // 刷新自定义控件
        refreshCustomControl();
        visibleImportTplCtl();
    }

    /**
     * Prepares operations before they run: savetpl gets three option flags set to "true" and the
     * current mapping written into the model's entries; deletetpl copies the selected template's
     * creator into the page's creator field.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 操作前处理
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "savetpl": {
                OperateOption option = operate.getOption();
                option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
                option.setVariableValue("ishasright", Boolean.TRUE.toString());
                option.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
                // 设置映射字段数据
                HeadDynMappingHelper.setImpFieldRelEnt(this.getView(),this.getModel());
                break;
            }
            case OP_DELETETPL: {
                this.getModel().setValue("creator", this.getModel().getDataEntity().get("importtpl.creator"));
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Finishes savetpl and deletetpl, each of which takes two passes. savetpl: the first pass
     * opens the name dialog, and closedCallBack re-invokes it with hasSetName "1" so saveOrNewTpl
     * runs. deletetpl: the first pass shows a confirmation, and on OK the operation runs again
     * with hasConfirmDelete "1" so doDeleteTpl runs.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 操作后显示
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        switch (operateKey) {
            case "savetpl": {
                if (operationResult != null && operationResult.isSuccess()) {
                    // 检查是否有补充的名称参数，如果没有，则弹窗
                    String hasSetName = String.valueOf(formOperate.getOption().getVariableValue(PARAM_HAS_SET_NAME, "0"));
                    if ("1".equals(hasSetName)) {
                        OperationResult tplResult = this.saveOrNewTpl(formOperate);
                        if (tplResult != null && !tplResult.isSuccess()) {
                            // Hides the framework's success message for this operation so only the
                            // template save failure is shown.
                            operationResult.setShowMessage(false);
                            // 显示保存模板后的消息
                            getView().showOperationResult(tplResult, formOperate.getOperateName().toString());
                            //如果保存冲突就再次录入名字
                            this.showAddCustomImpTplPage(this.getModel().getDataEntity().getString("name"));
                        } else {
                            this.getModel().setDataChanged(false);
                        }
                    } else {
                        // 弹窗
                        IDataModel model = this.getModel();
                        // First pass: the dialog is prefilled with the selected template's name,
                        // so keeping that name updates the template and a new name creates a copy.
                        showAddCustomImpTplPage(model.getDataEntity().getString("importtpl.name"));
                    }
                }
                break;
            }
            case "deletetpl": {
                if (operationResult != null && operationResult.isSuccess()) {
                    // 弹窗确认
                    String hasConfirm = String.valueOf(formOperate.getOption().getVariableValue(PARAM_HAS_CONFIRM_DELETE, "0"));
                    // Without the flag this is the first pass, and only the confirmation is shown;
                    // nothing is deleted yet.
                    if (!"1".equals(hasConfirm)) {
                        getView().showConfirm(ResManager.loadKDString("删除该记录后将无法恢复，\n确定删除？", "CustomImportEdit_0", "swc-hsbp-formplugin", new Object[0]),
                                MessageBoxOptions.OKCancel, ConfirmTypes.Delete, new ConfirmCallBackListener(CONFIRM_DELETETPL, this));
                    } else {
                        OperationResult delResult = this.doDeleteTpl();
                        if (delResult != null && !delResult.isSuccess()) {
                            operationResult.setShowMessage(false);
                            // 显示删除模板后的消息
                            getView().showOperationResult(delResult, formOperate.getOperateName().toString());
                        } else {
                            this.getModel().setDataChanged(false);
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 下载模板文件 - 从 classpath 读取文件并通过临时缓存返回下载地址
     *
     * @param resourcePath classpath 内的相对路径，如 bizimporttemplate/biz_import_horizon_file.xlsx
     * @param downloadName 下载时的文件名
     */
    private void downloadTemplateFile(String resourcePath, String downloadName) {
        // Reads a file bundled on the classpath. The stream is closed by try-with-resources once
        // its content has been copied into the temp file cache.
        try (InputStream is = this.getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            // A resource missing from the classpath gives a null stream; the user sees an error
            // and nothing is downloaded.
            if (is == null) {
                getView().showErrorNotification(ResManager.loadKDString("模板文件不存在，请联系管理员。", "BizDataImportEdit_4", "swc-hsbp-formplugin", new Object[0]));
                return;
            }
            TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // Stores the stream under the download name, passing 3600 as the timeout argument, and
            // returns a URL the client can fetch.
            String downloadUrl = tempFileCache.saveAsUrl(downloadName, is, 3600);
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            // The "download" action makes the browser fetch the temp-cache URL.
            clientViewProxy.addAction("download", downloadUrl);
        } catch (Exception e) {
            log.error("downloadTemplateFile error, resourcePath={}", resourcePath, e);
            getView().showErrorNotification(ResManager.loadKDString("下载模板文件失败，请稍后重试。", "BizDataImportEdit_5", "swc-hsbp-formplugin", new Object[0]));
        }
    }

    /**
     * Saves the page as a template and returns the save result. It updates the selected template
     * when the entered name equals that template's name, and otherwise creates a new one. Example:
     * template "A" is selected; name "A" overwrites A, name "B" creates a new template holding a
     * copy of the page data.
     */
    private OperationResult saveOrNewTpl(FormOperate formOperate) {
        //获取单据数据
        DynamicObject pageData = this.getModel().getDataEntity(true);
        //获取模板名称
        String currentName = pageData.getString("name");
        //当前选择的模板
        DynamicObject selectedTpl = pageData.getDynamicObject("importtpl");
        //实体标识
        String entityName = this.getModel().getDataEntityType().getName();
        boolean isUpdate = selectedTpl != null && currentName != null && currentName.equals(selectedTpl.getString("name"));
        DynamicObject targetObj;
        if (isUpdate) {
            // Reloads the stored template by id; null means it was deleted after it was selected,
            // so it is handled as a new save.
            targetObj = BusinessDataServiceHelper.loadSingle(selectedTpl.getLong("id"), entityName);
            if (targetObj == null) {
                // 模板已被删除，按新建处理
                targetObj = (DynamicObject) pageData.getDataEntityType().createInstance();
                HRDynamicObjectUtils.copy(pageData, targetObj);
                targetObj.set("creator", targetObj.get("modifier"));
                targetObj.set("createtime", null);
            } else {
                // Copies the page values onto the stored record except creator and createtime,
                // which keep their original values. The id is then set again so the save
                // overwrites the existing record.
                HRDynamicObjectUtils.copy(pageData, targetObj, Sets.newHashSet("creator", "createtime"));
                targetObj.set("id", selectedTpl.getLong("id"));
            }
        } else {
            targetObj = (DynamicObject) pageData.getDataEntityType().createInstance();
            HRDynamicObjectUtils.copy(pageData, targetObj);
            targetObj.set("creator", targetObj.get("modifier"));
            targetObj.set("createtime", null);
        }
        // 执行保存
        OperateOption option = OperateOption.create();
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult result = operationService.localInvokeOperation("save", new DynamicObject[]{targetObj}, option);
        if (result != null && result.isSuccess()) {
            // 保存成功后根据实际情况选中导入模板
            this.getModel().setValue("importtype", "choice");
            if (!result.getSuccessPkIds().isEmpty()) {
                Object tplId = result.getSuccessPkIds().get(0);
                DynamicObject savedTpl = BusinessDataServiceHelper.loadSingle(tplId, entityName);
                if (savedTpl != null) {
                    // Both template fields are written directly, so no change handler,
                    // confirmation or refresh runs for them; the saved template becomes the
                    // selection as it is.
                    this.getModel().getDataEntity().set("preimporttpl", savedTpl);
                    this.getModel().getDataEntity().set("importtpl", savedTpl);
                    this.getView().updateView("preimporttpl");
                    this.getView().updateView("importtpl");
                    // With a template now selected, delete is shown and saving is enabled.
                    this.getView().setVisible(true, new String[]{"deletetpl"});
                    this.getView().setEnable(Boolean.TRUE, new String[]{"savetpl"});
                }
            }
            // 保存成功后重置数据变更标记
            this.getModel().setDataChanged(false);
            // The message depends on whether an existing template was overwritten or a new one
            // created; both quote the entered name.
            if (isUpdate) {
                this.getView().showSuccessNotification(ResManager.loadKDString("“{0}”更新成功。", "CustomImportEdit_5", "swc-hsbp-formplugin", new Object[]{currentName}));
            } else {
                this.getView().showSuccessNotification(ResManager.loadKDString("另存为“{0}”成功。", "CustomImportEdit_6", "swc-hsbp-formplugin", new Object[]{currentName}));
            }
        }
        // A failed result is returned as it is; afterDoOperation shows it and opens the name
        // dialog again.
        return result;
    }

    /**
     * 显示新增自定义导入模板页面
     *
     */
    private void showAddCustomImpTplPage(String name) {
        FormShowParameter showParam = new FormShowParameter();

        showParam.setFormId("hsbp_addbizdataimptpl");
        showParam.getOpenStyle().setShowType(ShowType.Modal);
        showParam.setCloseCallBack(new CloseCallBack(this, "savetpl"));
        // 传递参数
        showParam.setCustomParam("name", name);
        getView().showForm(showParam);
    }

    /**
     * Handles the closing of the naming dialog. Only a Map result with a non-blank "name"
     * continues; closing without a result or with a blank name does not save. The name is written
     * to the model, then savetpl runs again with hasSetName "1" for the second pass.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (!"savetpl".equals(closedCallBackEvent.getActionId())) {
            return;
        }
        Object returnData = closedCallBackEvent.getReturnData();
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<?, ?> resultMap = (Map<?, ?>) returnData;
        // 获取返回的模板名称，并再次执行保存模板
        Object nameValue = resultMap.get("name");
        if (nameValue == null || SWCStringUtils.isEmpty(String.valueOf(nameValue))) {
            return;
        }
        getModel().setValue("name", nameValue);
        OperateOption option = OperateOption.create();
        option.setVariableValue(PARAM_HAS_SET_NAME, "1");
        getView().invokeOperation("savetpl", option);
    }

    /**
     * Receives events from the front-end mapping control. A column change updates the cached
     * control, then writes the mapping into the model entries; a validation event only shows a
     * notification.
     */
    @Override
    public void customEvent(CustomEventArgs args) {
        // 表头字段映射自定义控件事件处理
        String eventName = args.getEventName();
        String eventArgs = args.getEventArgs();

        log.info("customEvent: eventName={}, eventArgs={}", eventName, eventArgs);

        switch (eventName) {
            case "onColumnValueChanged":
                this.handleColumnValueChanged(eventArgs);
                HeadDynMappingHelper.setImpFieldRelEnt(this.getView(),this.getModel());
                break;
            case "showValidationTip":
                this.handleShowValidationTip(eventArgs);
                break;
            default:
                break;
        }
    }

    /**
     * 根据字段编码查询字段名称
     * 查询 hsbs_bizdataimpfield.name 作为展示名
     *
     * @param fieldNumber 字段编码
     * @return 字段名称，未找到时返回编码本身
     */
    protected String getFieldDisplayName(String fieldNumber) {
        if (fieldNumber == null || fieldNumber.isEmpty()) {
            return fieldNumber;
        }
        QFilter numberFilter = new QFilter("number", "=", fieldNumber);
        QFilter enableFilter = new QFilter("enable", "=", true);
        DynamicObject[] fields = BusinessDataServiceHelper.load(
                "hsbs_bizdataimpfield", "name", new QFilter[]{numberFilter, enableFilter});
        if (fields != null && fields.length > 0) {
            return fields[0].getString("name");
        }
        return fieldNumber;
    }

    // ==================== 表头信息缓存（Base64序列化 + pageCache） ====================

    /**
     * 从 pageCache 获取缓存的表头节点列表
     *
     * @return 表头节点列表，缓存不存在时返回 null
     */
    protected List<HeaderNode> getCachedHeaderNodes() {
        String base64Str = this.getView().getPageCache().get("headerNodes");
        if (SWCStringUtils.isEmpty(base64Str)) {
            return null;
        }
        return SerializationUtils.deSerializeFromBase64(base64Str);
    }

    /**
     * 将表头节点列表序列化为 Base64 并缓存到 pageCache
     *
     * @param headerNodes 表头节点列表
     */
    protected void setCachedHeaderNodes(List<HeaderNode> headerNodes) {
        if (headerNodes == null || headerNodes.isEmpty()) {
            this.getView().getPageCache().remove("headerNodes");
            return;
        }
        String base64Str = SerializationUtils.serializeToBase64(headerNodes);
        this.getView().getPageCache().put("headerNodes", base64Str);
    }

    /**
     * 是否启用换页按钮
     * sheet 为空时不允许换页
     */
    private void enableChangePageAp() {
        DynamicObject dy = this.getModel().getDataEntity();
        String sheet = dy.getString("sheet");
        this.getView().setEnable(!SWCStringUtils.isEmpty(sheet), new String[]{"wizardap"});
    }

    /**
     * Without a cached mapping control, nothing would be lost, so the control is rebuilt for the
     * new match type at once. Otherwise the old value is stored as a string and the user must
     * confirm before the mapping is rebuilt.
     */
    private void handleMatchTypeChange(Object newValue,Object  oldValue) {
        // 检查缓存中是否有 HeadDynMappingControl
        HeadDynMappingControl control = HeadDynMappingHelper.loadHeadDynMappingControl(this.getView());
        if (control == null) {
            // 缓存中没有控件，直接刷新（按新 matchType 重新动态渲染）
            this.refreshCustomControl();
        } else {
            getView().getPageCache().put("matchTypeOldValue",String.valueOf(oldValue));
            // 缓存中有控件，弹二次确认
            this.getView().showConfirm(
                    ResManager.loadKDString("修改模板样式，表头字段映射将被清空，需要重新配置，是否继续？",
                            "CustomImportEdit_1", "swc-hsbp-formplugin"),
                    MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRM_MATCHTYPE_CHANGE, this));
        }
    }

    /**
     * 处理「表头起始行/表头行数」变更逻辑
     *
     * 规则：
     * 1) 如果缓存中没有 HeadDynMappingControl：
     * - 直接允许变更
     * - 刷新动态分录表格（parseExcelHeadInfo + autoMappingHead 等）
     *
     * 2)如果缓存中有 HeadDynMappingControl：
     * - 修改这两个字段都需要二次确认
     * - 确认后：刷新控件
     * - 取消：恢复旧值
     *
     * @param fieldKey  触发字段标识（headstartrow / headrownum）
     * @param oldValue  字段旧值（用于取消确认时回退）
     */
    private void handleHeadRowChanged(String fieldKey, Object oldValue) {
        // 检查缓存中是否有 HeadDynMappingControl
        HeadDynMappingControl control = HeadDynMappingHelper.loadHeadDynMappingControl(this.getView());
        if (control == null) {
            // 缓存中没有控件，直接刷新（按新值重新解析表头并渲染控件）
            this.refreshCustomControl();
        } else {
            // 缓存中有控件时统一弹二次确认（不做“无变化直接刷新”的判定，由用户确认为准）
            getView().getPageCache().put("headRowChangedField", fieldKey);
            // A null old value is stored as an empty string, and that empty string is what a
            // cancel writes back.
            getView().getPageCache().put("headRowOldValue", oldValue != null ? String.valueOf(oldValue) : "");
            this.getView().showConfirm(
                    ResManager.loadKDString("修改“表头起始行/表头行数”，将会重新获取表头并需要重新配置表头字段映射，是否继续？",
                            "CustomImportEdit_7", "swc-hsbp-formplugin"),
                    MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRM_HEADROW_CHANGE, this));
        }
    }

    /**
     * Handles every confirmation box on the page. Both Yes (YesNo boxes) and OK (the OKCancel
     * delete box) count as confirmed. Each callback id reads back the values its handler stashed
     * in the page cache.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // 获取回调ID
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // 用户是否确认
        boolean confirmed = MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())
                || MessageBoxResult.OK.equals(messageBoxClosedEvent.getResult());
        switch (callBackId) {
            case CONFIRM_MATCHTYPE_CHANGE: {
                if (confirmed) {
                    // The cached control is still there, so refreshCustomControl compares the
                    // stored settings and re-parses or re-queries only what changed.
                    refreshCustomControl();
                } else {
                    // 取消：恢复旧值
                    String oldValue = getView().getPageCache().get("matchTypeOldValue");
                    DynamicObject dy = this.getModel().getDataEntity();
                    // Writing directly to the entity does not fire propertyChanged, so restoring
                    // the old value does not open the confirmation again.
                    dy.set("matchtype", oldValue);
                    this.getView().updateView("matchtype");
                }
                break;
            }
            case CONFIRM_DELETETPL: {
                if (confirmed) {
                    OperateOption option = OperateOption.create();
                    option.setVariableValue(PARAM_HAS_CONFIRM_DELETE, "1");
                    // The second pass of deletetpl; afterDoOperation sees the flag and calls
                    // doDeleteTpl.
                    getView().invokeOperation(OP_DELETETPL, option);
                }
                break;
            }
            case CONFIRM_HEADROW_CHANGE: {
                if (confirmed) {
                    refreshCustomControl();
                } else {
                    // 取消：恢复旧值
                    String changedField = getView().getPageCache().get("headRowChangedField");
                    String headRowOldValue = getView().getPageCache().get("headRowOldValue");
                    // Restores whichever header field was changed, using the string stored in the
                    // page cache.
                    this.getModel().getDataEntity().set(changedField, headRowOldValue);
                    this.getView().updateView(changedField);
                }
                break;
            }
            case CONFIRM_IMPORTTPL_CHANGE: {
                if (confirmed) {
                    // The new template is already in the model because the property change was
                    // applied before the box opened, so it is read back and applied.
                    DynamicObject newTpl = this.getModel().getDataEntity().getDynamicObject("importtpl");
                    this.handleImportTplChanged(newTpl);
                } else {
                    // 用户取消，恢复旧的导入模板值
                    String importTplOldValue = getView().getPageCache().get("importTplOldValue");
                    if (!StringUtils.isEmpty(importTplOldValue)){
                        // The old template was Base64-serialized in handleImportTplChange; an
                        // empty string means there was no previous template, so the field is
                        // cleared instead.
                        Object oldValue = SerializationUtils.deSerializeFromBase64(importTplOldValue);
                        this.getModel().getDataEntity().set("importtpl", oldValue);
                    } else {
                        this.getModel().getDataEntity().set("importtpl", null);
                    }
                    this.getView().updateView("importtpl");
                }
                break;
            }
            case CONFIRM_SWITCH_CUSTOM_IMPORT: {
                if (confirmed) {
                    doSwitchToCustomImport();
                } else {
                    // 取消：恢复导入类型为「选择导入模板记录」
                    this.getModel().getDataEntity().set("importtype", "choice");
                    this.getView().updateView("importtype");
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 执行删除模板（用户确认后调用）
     */
    private OperationResult doDeleteTpl() {
        DynamicObject dy = this.getModel().getDataEntity();
        Long tplId = dy.getLong("importtpl.id");

        String entityName = this.getModel().getDataEntityType().getName();
        OperateOption option = OperateOption.create();
        option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        option.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperationResult result = operationService.localInvokeOperation("delete", entityName, new Object[]{tplId}, option);
        if (result != null && result.isSuccess()) {
            // 清空导入模板 import and preimport
            this.getModel().getDataEntity().set("headstartrow", null);
            this.getModel().getDataEntity().set("headrownum", null);
            this.getModel().getDataEntity().set("importtpl", null);
            this.getModel().getDataEntity().set("preimporttpl", null);
            this.getView().updateView("headstartrow");
            this.getView().updateView("headrownum");
            this.getView().updateView("importtpl");
            this.getView().updateView("preimporttpl");
            this.getView().setVisible(false, new String[]{"deletetpl"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"savetpl"});
            // 刷新自定义控件
            this.refreshCustomControl();
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。",
                    "CustomImportEdit_12", "swc-hsbp-formplugin"));
        }
        return result;
    }

    /**
     * 处理导入模板字段变更
     * @param newValue 新值
     * @param oldValue 旧值
     */
    private void handleImportTplChange(Object newValue, Object oldValue) {
        log.info("handleImportTplChange: newValue={}, oldValue={}", newValue, oldValue);
        // 检查缓存中是否有 HeadDynMappingControl
        HeadDynMappingControl control = HeadDynMappingHelper.loadHeadDynMappingControl(this.getView());
        if (control == null || newValue == null) {
            // 缓存中没有控件或模板被清空，直接处理模板变更
            this.handleImportTplChanged(newValue);
            return;
        }
        // An empty string stands for "no previous template" and makes a cancel clear the field.
        getView().getPageCache().put("importTplOldValue", oldValue != null ? SerializationUtils.serializeToBase64(oldValue) : "");
        this.getView().showConfirm(
                ResManager.loadKDString("切换模板将清除未保存的数据，是否继续？",
                        "CustomImportEdit_10", "swc-hsbp-formplugin"),
                MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRM_IMPORTTPL_CHANGE, this));

    }

    /**
     * 处理「导入类型」变更事件
     * <ul>
     *   <li>切换到「自定义」→ 若已存在表头映射则弹窗二次确认，确认后清除导入模板并刷新表头字段映射</li>
     *   <li>其它情况 → 更新导入模板相关控件的可见性</li>
     * </ul>
     *
     * @param newValue 新的导入类型值
     */
    private void handleImportTypeChanged(Object newValue) {
        log.info("handleImportTypeChanged: newValue={}", newValue);
        if ("add".equals(newValue)) {
            // 切换到自定义导入 - 检查是否已有表头映射缓存
            HeadDynMappingControl control = HeadDynMappingHelper.loadHeadDynMappingControl(this.getView());
            if (control != null) {
                // 有缓存数据，需要二次确认
                this.getView().showConfirm(
                        ResManager.loadKDString("切换后将清空未保存的数据，是否继续？",
                                "CustomImportEdit_11", "swc-hsbp-formplugin"),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRM_SWITCH_CUSTOM_IMPORT, this));
                return;
            }
        }
        // 切换到选择导入模式，或切到自定义但无缓存数据，直接更新
        visibleImportTplCtl();
    }

    /**
     * 根据「导入类型」字段值控制导入模板相关控件的可见性和可编辑性
     */
    protected void visibleImportTplCtl() {
        String importType = this.getModel().getDataEntity().getString("importtype");
        boolean showTpl = "choice".equals(importType);
        this.getView().setVisible(showTpl, new String[]{"importtpl"});
        if (!showTpl){
            this.getView().setVisible(false, new String[]{"deletetpl"});
        }

        // 自定义模式下匹配类型/横向类型/纵向类型可编辑
        this.getView().setEnable(!showTpl,new String[]{"matchtype", "horizontype", "longtype"});
    }

    /**
     * 执行切换到自定义导入
     */
    private void doSwitchToCustomImport() {
        visibleImportTplCtl();
        // 清空导入模板字段
        DynamicObject dy = this.getModel().getDataEntity();
        dy.set("importtpl", null);
        dy.set("preimporttpl", null);
        dy.set("headstartrow", null);
        dy.set("headrownum", null);
        dy.set("matchtype", "1");
        this.getView().updateView("importtpl");
        this.getView().updateView("preimporttpl");
        this.getView().updateView("headstartrow");
        this.getView().updateView("headrownum");
        this.getView().updateView("matchtype");
        // 刷新自定义控件
        this.refreshCustomControl();
    }

    /**
     * Keeps the pre-selection picker and the real template field in step. It goes through setValue
     * so both change handlers run: importtype first, then importtpl. Selecting sets "choice" and
     * may ask to switch templates; clearing sets "add" and may ask to switch to custom import.
     */
    private void handlePreImportTplChanged(Object newValue) {
        if (newValue != null) {
            // 选择一个模板
            this.getModel().setValue("importtype",  "choice");
            this.getModel().setValue("importtpl", newValue);
        } else {
            // 清空所有数据
            this.getModel().setValue("importtype",  "add");
            this.getModel().setValue("importtpl", null);
        }
    }

    /**
     * Applies a template selection. It syncs preimporttpl with a direct write so
     * handlePreImportTplChanged does not run again. It then copies the template's header start
     * row, header row count and match type into the page, and rebuilds the control.
     * getMappedFromImportTpl then seeds the auto-mapping from the template's saved entries.
     */
    protected void handleImportTplChanged(Object newValue) {
        IDataModel model = this.getModel();
        DynamicObject dy = model.getDataEntity();
        // 同步预选导入模板的值
        dy.set("preimporttpl", newValue);
        this.getView().updateView("preimporttpl");
        // 仅在选中模板时显示「删除模板」按钮
        this.getView().setVisible(newValue != null, new String[]{"deletetpl"});
        if (newValue == null) {
            log.info("handleImportTplChanged: 模板已清空");
            return;
        }
        // 回填：模板中的表头起始行、表头行数、匹配类型
        DynamicObject tplDyn = (DynamicObject) newValue;
        dy.set("headstartrow", tplDyn.get("headstartrow"));
        dy.set("headrownum", tplDyn.get("headrownum"));
        dy.set("matchtype", tplDyn.get("matchtype"));

        //设置字段后更新视图
        this.getView().updateView("headstartrow");
        this.getView().updateView("headrownum");
        this.getView().updateView("matchtype");

        // 重新刷新动态表自定义控件（含自动映射）
        this.refreshCustomControl();
    }

    /**
     * 刷新表头字段自定义控件 - 解析 Excel 表头并渲染下拉控件
     * <p>解析条件：
     * <ol>
     *   <li>url / sheet / headstartrow / headrownum 均非空，否则清空控件</li>
     *   <li>url/sheet/headstartrow/headrownum 任一变更时重新解析表头</li>
     *   <li>matchtype 变更时重新查询可选字段</li>
     * </ol>
     */
    protected void refreshCustomControl() {
        log.info("BizDataImportEdit refreshCustomControl start...");
        DynamicObject dy = this.getModel().getDataEntity();
        // 取参数值
        String url = HeadDynMappingHelper.getFileUrl(this.getControl("attachment"));
        String sheet = dy.getString("sheet");
        String headstartrow = dy.getString("headstartrow");
        String headrownum = dy.getString("headrownum");
        String matchType = getInsuranceMatchType();
        CustomControl customControl = this.getView().getControl("customentityfield");
        // 预览条件未满足，不解析
        if (SWCStringUtils.isEmpty(url) || SWCStringUtils.isEmpty(sheet)
                || SWCStringUtils.isEmpty(headstartrow) || SWCStringUtils.isEmpty(headrownum)) {
            log.info("refreshCustomControl: 配置不完整，清空动态分录");
            new HeadDynMappingControl().clear(customControl);
            this.getView().getPageCache().remove("headDynMappingControl");
            this.getView().setVisible(false, "fieldmaplable", "empmatchflex", "flexpanelapcolrlsset", "emptytipflex");
            HeadDynMappingHelper.setImpFieldRelEnt(this.getView(),this.getModel());
            return;
        }
        // Both default to true, so a newly created control always parses the header and loads the
        // field list.
        boolean headerChanged = true;
        boolean fieldsChanged = true;
        HeadDynMappingControl control = HeadDynMappingHelper.loadHeadDynMappingControl(this.getView());
        // 有缓存动态表控件数据
        if (control != null){
            //headerChanged  url,sheet,headStartRow,headRowNum其中一个变了都认为表头变了
            headerChanged = !equalsValue(control.getUrl(), url)
                    || !equalsValue(control.getSheet(), sheet)
                    || !equalsValue(control.getHeadstartrow(), headstartrow)
                    || !equalsValue(control.getHeadrownum(), headrownum);
            fieldsChanged = !equalsValue(control.getInsuranceMatchType(), matchType);
        }else {
            // A new control gets the sheet name to index map from the page cache, where it is
            // stored as JSON, if present.
            control = new HeadDynMappingControl();
            // 从页面缓存恢复 sheetNameToIndexMap
            String sheetNameToIndexMapJson = this.getView().getPageCache().get("sheetNameToIndexMap");
            if (SWCStringUtils.isNotEmpty(sheetNameToIndexMapJson)) {
                Map<String, String> sheetNameToIndexMap = JSON.parseObject(sheetNameToIndexMapJson, Map.class);
                control.setSheetNameToIndexMap(sheetNameToIndexMap);
            }
        }
        // 构建 HeadDynMappingControl 对象
        if (headerChanged) {
            List<HeaderNode> headerNodes = parseExcelHeadInfo(url, sheet, headstartrow, headrownum);
            // 防御：表头解析失败时提前返回，避免空列表流入后续逻辑
            if (headerNodes == null || headerNodes.isEmpty()) {
                log.warn("refreshCustomControl: 解析表头为空，清空自定义控件");
                new HeadDynMappingControl().clear(customControl);
                this.getView().getPageCache().remove("headDynMappingControl");
                this.getView().setVisible(false, new String[]{"flexpanelapcolrlsset"});
                this.getView().setVisible(true, new String[]{"fieldmaplable", "empmatchflex", "emptytipflex"});
                HeadDynMappingHelper.setImpFieldRelEnt(this.getView(),this.getModel());
                return;
            }
            control.setHeadColumns(headerNodes);
            // 校验重复表头
            String repeatTip = HeadDynMappingHelper.validateRepeatHead(control);
            if  (!StringUtils.isEmpty(repeatTip)){
                this.getView().showTipNotification(repeatTip);
                this.getModel().getDataEntity().set("headstartrow",control.getHeadstartrow());
                this.getModel().getDataEntity().set("headrownum",control.getHeadrownum());
                this.getView().updateView("headstartrow");
                this.getView().updateView("headrownum");
                return;
            }
            // The settings are recorded only after validation passes, so the next comparison runs
            // against the last accepted header.
            control.setUrl(url);
            control.setSheet(sheet);
            control.setHeadstartrow(headstartrow);
            control.setHeadrownum(headrownum);
        }
        if (fieldsChanged) {
            // 设置字段内容
            control.setImpFieldMap(this.queryCustomDataImportField(matchType));
            control.setInsuranceMatchType(matchType);
        }
        // 取出已映射的数据
        Map<String, Set<String>> hasMappedInfo = this.getMappedFromImportTpl();
        // 清除之前的映射关系，重新自动映射
        control.setHeadToCombFullIdRel(null);
        control.autoMappingHead(hasMappedInfo);
        control.setRefresh(true);
        control.setClear(false);
        // The control is cached before it is pushed, so front-end events that follow load this
        // exact state.
        this.getView().getPageCache().put("headDynMappingControl", SerializationUtils.serializeToBase64(control));
        // 推入前端渲染
        control.pushToControl(customControl);

        this.getView().setVisible(true, "fieldmaplable", "empmatchflex", "flexpanelapcolrlsset");
        this.getView().setVisible(false, "emptytipflex");
        //设置字段内容
        HeadDynMappingHelper.setImpFieldRelEnt(this.getView(),this.getModel());
        log.info("BizDataImportEdit refreshCustomControl end control:{}",control);
    }

    /**
     * Builds a map from each Excel column to its mapped field ids, taken from the selected
     * template's impfieldrelent entries. Example: entry "Salary" with impfield id "101" and
     * impbasedataid "0" gives "101"; the same column with impbasedataid "55" gives "101&$&55";
     * both go into one ordered set.
     */
    private Map<String, Set<String>> getMappedFromImportTpl(){
        IDataModel model = this.getModel();
        DynamicObject dy = model.getDataEntity();
        // 从回填信息中获取表头已映射字段
        DynamicObject importTplDyn = dy.getDynamicObject("importtpl");
        if (importTplDyn == null) {
            return null;
        }
        DynamicObjectCollection entries = importTplDyn.getDynamicObjectCollection("impfieldrelent");
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        // 遍历分录，构建 excelField → [combFullId] 映射
        Map<String, Set<String>> result = new LinkedHashMap<>();
        for (DynamicObject entry : entries) {
            String excelField = entry.getString("excelfield");
            String impFieldId = entry.getString("impfield.id");
            // Entries with no column, no field id or field id "0" cannot be mapped and are
            // skipped.
            if (SWCStringUtils.isEmpty(excelField) || SWCStringUtils.isEmpty(impFieldId)
                    || "0".equals(impFieldId)) {
                continue;
            }
            String impBasedataId = entry.getString("impbasedataid");
            boolean hasBasedata = !SWCStringUtils.isEmpty(impBasedataId)
                    && !"0".equals(impBasedataId);
            // 无 basedata → impFieldId；有 basedata → impFieldId + "&$&" + impBasedataId
            String combFullId = hasBasedata
                    ? (impFieldId + "&$&" + impBasedataId)
                    : impFieldId;
            result.computeIfAbsent(excelField, k -> new LinkedHashSet<>()).add(combFullId);
        }
        // Returns null when no template is selected, the template has no entries or no entry is
        // usable; autoMappingHead then gets no seed mappings.
        return result.isEmpty() ? null : result;
    }


    /**
     * Null-safe string comparison: two nulls are equal, but null and "" are not, so a change from
     * null to "" still counts as a change.
     */
    private static boolean equalsValue(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 解析 Excel 文件，提取表头信息
     * <p>优先从 pageCache 读取缓存的预览数据（避免重复 IO），缓存未命中时回退到文件读取。</p>
     *
     * @param url          文件路径
     * @param sheetName    Sheet 名称
     * @param headstartrow 表头起始行（1-based）
     * @param headrownum   表头行数
     * @return 解析成功的 HeaderNode 列表，失败返回空 List
     */
    private List<HeaderNode> parseExcelHeadInfo(String url, String sheetName, String headstartrow, String headrownum) {
        // 表头行参数从 String 转 int
        int startRow = (int) BaseDataConverter.convert(headstartrow, Integer.class, 0);
        int rowNum = (int) BaseDataConverter.convert(headrownum, Integer.class, 0);
        // 根据 sheetName 查找 sheetIndex，确定缓存key
        String sheetNameToIndexMapJson = this.getView().getPageCache().get("sheetNameToIndexMap");
        String sheetIdx = "0";
        if (SWCStringUtils.isNotEmpty(sheetNameToIndexMapJson)) {
            Map<String, String> sheetMap = JSON.parseObject(sheetNameToIndexMapJson, Map.class);
            String idx = sheetMap.get(sheetName);
            if (idx != null) {
                sheetIdx = idx;
            }
        }
        // 优先从 pageCache 读取预览缓存数据
        String cacheKey = "excelPreviewRows_" + sheetIdx;
        String cachedJson = this.getView().getPageCache().get(cacheKey);
        if (cachedJson != null && !cachedJson.isEmpty()) {
            List<Map<Integer, String>> cachedRows = parsePreviewRowsFromCache(cachedJson);
            // A start row of 0, which is also the fallback for a value that cannot be converted,
            // skips the cache and goes to the file.
            if (cachedRows != null && !cachedRows.isEmpty()
                    && startRow > 0 && (startRow + rowNum - 1) <= cachedRows.size()) {
                log.info("parseExcelHeadInfo: 使用缓存数据切片构建表头, sheetIdx={}, startRow={}, rowNum={}, cachedSize={}",
                        sheetIdx, startRow, rowNum, cachedRows.size());
                return HeaderNodeBuilder.buildFromRawRows(cachedRows, startRow, rowNum);
            }
        }
        // 缓存未命中，回退到文件读取
        log.info("parseExcelHeadInfo: 缓存未命中，从文件读取, url={}, sheetName={}", url, sheetName);
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        // Opens the uploaded file from the temp cache and loads it as a workbook with Apache POI;
        // both are closed by try-with-resources.
        try (InputStream fis = tempFileCache.getInputStream(url)){
            try (Workbook workbook = WorkbookFactory.create(fis)) {
                // 按 sheetName 获取 Sheet，获取不到则按索引获取
                Sheet sheet = workbook.getSheet(sheetName);
                // If no sheet has that name, the name is tried as a zero-based index; a
                // NumberFormatException returns an empty list.
                if (sheet == null) {
                    try {
                        int sheetIndex = (int) BaseDataConverter.convert(sheetName, Integer.class, 0);
                        sheet = workbook.getSheetAt(sheetIndex);
                    } catch (NumberFormatException ne) {
                        // 无法按索引获取，返回空结果
                        return Collections.emptyList();
                    }
                }
                // 调用工具类构建表头树
                return HeaderNodeBuilder.build(sheet, startRow, rowNum);
            }
        } catch (Exception e) {
            log.error("parseExcelHeadInfo: 解析 Excel 表头异常", e);
            return Collections.emptyList();
        }
    }

    /**
     * 从 pageCache 的 JSON 字符串反序列化为行数据 List
     * <p>JSON 对象键格式为列下标字符串（如 "1", "2"），需转换为 int 列下标</p>
     *
     * @param json pageCache 中的 JSON 字符串
     * @return 行数据 List，解析失败返回 null
     */
    private List<Map<Integer, String>> parsePreviewRowsFromCache(String json) {
        try {
            JSONArray jsonArray = JSON.parseArray(json);
            if (jsonArray == null) {
                return null;
            }
            List<Map<Integer, String>> rows = new ArrayList<>(jsonArray.size());
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject rowObj = jsonArray.getJSONObject(i);
                if (rowObj == null) {
                    rows.add(null);
                    continue;
                }
                Map<Integer, String> rowMap = new HashMap<>(rowObj.size());
                for (Map.Entry<String, Object> entry : rowObj.entrySet()) {
                    rowMap.put(Integer.valueOf(entry.getKey()),
                            entry.getValue() != null ? String.valueOf(entry.getValue()) : null);
                }
                rows.add(rowMap);
            }
            return rows;
        } catch (Exception e) {
            log.error("parsePreviewRowsFromCache: JSON 反序列化失败", e);
            return null;
        }
    }

    /**
     * 读取 Excel 文件前若干行数据供预览，将结果缓存到 pageCache
     *
     * @param filePath    文件路径
     * @param sheetIndex  Sheet 下标（从0开始）
     * @param fileName    文件名
     */
    protected void readExcelPreviewRows(String filePath, int sheetIndex, String fileName) {
        List<Map<Integer, String>> rows = ExcelReadHelper.readPreviewRows(
                filePath, sheetIndex, PREVIEW_ROW_LIMIT, fileName);
        if (rows != null && !rows.isEmpty()) {
            // 序列化为 JSON 字符串写入 pageCache
            String json = JSON.toJSONString(rows);
            this.getView().getPageCache().put("excelPreviewRows", json);
            log.info("readExcelPreviewRows: 缓存预览行数据到 pageCache, rowCount={}, jsonSize={}", rows.size(), json.length());
        } else {
            this.getView().getPageCache().remove("excelPreviewRows");
        }
    }

    /**
     * 读取 Excel Sheet 预览行数据的最大行数限制
     */
    private static final int PREVIEW_ROW_LIMIT = 30;

    /**
     * 清理所有 Excel 预览缓存（含 sheetIndex 维度的 key）
     */
    protected void clearExcelPreviewCache() {
        String sheetMapJson = this.getView().getPageCache().get("sheetNameToIndexMap");
        if (SWCStringUtils.isNotEmpty(sheetMapJson)) {
            Map<String, String> sheetMap = JSON.parseObject(sheetMapJson, Map.class);
            for (String idx : sheetMap.values()) {
                this.getView().getPageCache().remove("excelPreviewRows_" + idx);
            }
        }
    }

    /**
     * 处理列值变更事件
     * 更新 pageCache 中的 HeadDynMappingControl 的 headToCombFullIdRel 映射
     *
     * @param eventArgs JSON: { colKey: "63", newValues: ["2298508", "abc"] }
     */
    private void handleColumnValueChanged(String eventArgs) {
        if (eventArgs == null || eventArgs.isEmpty()) {
            return;
        }
        JSONObject params = JSON.parseObject(eventArgs);
        String colKey = params.getString("colKey");
        if (colKey == null || colKey.isEmpty()) {
            return;
        }
        JSONArray newValuesArr = params.getJSONArray("newValues");
        // 过滤空字符串，保留合法 combFullId
        List<String> newValues = Lists.newArrayList();
        if (newValuesArr != null) {
            for (int i = 0; i < newValuesArr.size(); i++) {
                String val = newValuesArr.getString(i);
                if (val != null && !val.isEmpty()) {
                    newValues.add(val);
                }
            }
        }
        // 加载缓存中的 HeadDynMappingControl
        HeadDynMappingControl control = HeadDynMappingHelper.loadHeadDynMappingControl(this.getView());
        if (control == null) {
            log.warn("handleColumnValueChanged: 缓存中未找到 HeadDynMappingControl");
            return;
        }
        // 更新 headToCombFullIdRel
        Map<String, List<String>> rel = control.getHeadToCombFullIdRel();
        if (rel == null) {
            rel = new HashMap<>();
            control.setHeadToCombFullIdRel(rel);
        }
        if (newValues.isEmpty()) {
            rel.remove(colKey);
        } else {
            rel.put(colKey, newValues);
        }
        // 序列化缓存
        this.getView().getPageCache().put("headDynMappingControl", SerializationUtils.serializeToBase64(control));
    }

    /**
     * 处理前端校验提示事件
     */
    private void handleShowValidationTip(String eventArgs) {
        if (eventArgs == null || eventArgs.isEmpty()) {
            return;
        }
        JSONObject params = JSON.parseObject(eventArgs);
        String tipType = params.getString("tipType");
        if ("GROUP_CHECK_FAIL".equals(tipType)) {
            // 分组校验失败时提示
            this.getView().showTipNotification(
                    ResManager.loadKDString("非险种项目、险种属性列不可映射多个。", "BizDataImportEdit_1", "swc-hsbp-formplugin")
            );
        }
    }

    /**
     * 获取保险匹配方式
     */
    protected String getInsuranceMatchType() {
        DynamicObject dy = this.getModel().getDataEntity();
        if (dy != null) {
            return dy.getString("matchtype");
        }
        return "1";
    }


    /**
     * 获取表头字段下拉选项 Map（Long id → BizDataImpField）
     *
     * @return Map&lt;Long, BizDataImpField&gt; id → BizDataImpField 映射
     */
    protected Map<Long, BizDataImpField> getHeadColComboItems() {
        // 边界：matchType 为空时默认"1"
        String matchType = getInsuranceMatchType();
        if (SWCStringUtils.isEmpty(matchType)) {
            matchType = "1";
        }
        return this.queryCustomDataImportField(matchType);
    }

    /**
     * 查询自定义导入字段
     *
     * @param horizonLongType 匹配方式
     * @return 当前场景可用字段 Map，key=字段id，value=字段对象
     */
    protected Map<Long, BizDataImpField> queryCustomDataImportField(String horizonLongType) {
        return HeadDynMappingHelper.queryCustomDataImportField(horizonLongType);
    }

}
