/*
 * Runs a tabbed import wizard. The user uploads a spreadsheet and picks a sheet, configures the
 * header mapping on later tabs, and then a save-and-import operation builds an ImportContext,
 * registers a hies task, shows progress UI and hands the work to a background thread pool. On
 * upload, the sheet names and preview rows are read once and stored in the page cache by
 * zero-based sheet index under "sheetNameToIndexMap", "excelPreviewRows_<index>" and
 * "detectedFileType". Import validation later reads those cached rows back instead of the file.
 * Page numbers come from the order of items in the "tabap" tab, and moving past page 1 needs both
 * a file URL and a selected sheet. The import steps depend on each other: context building
 * resolves the target entity that task creation needs, the task id keys the cache and the progress
 * form, and the async task is submitted last.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.swc.hsbp.business.extpoint.customimport.ISWCBizDataImportPlugin;
import kd.sdk.swc.hsbp.business.extpoint.customimport.args.ImportBaseEventArgs;
import kd.swc.hsbp.business.customimport.BizDataImportTask;
import kd.swc.hsbp.business.customimport.ColumnMappingHelper;
import kd.swc.hsbp.business.customimport.ExcelReadHelper;
import kd.swc.hsbp.business.customimport.FieldMetaCacheHelper;
import kd.swc.hsbp.business.customimport.HiesTaskHelper;
import kd.swc.hsbp.business.customimport.ImportConfigHelper;
import kd.swc.hsbp.business.customimport.ImportLockManager;
import kd.swc.hsbp.business.customimport.headctl.HeadDynMappingControl;
import kd.swc.hsbp.business.customimport.headctl.HeadDynMappingHelper;
import kd.swc.hsbp.business.customimport.model.BizImpTaskInfo;
import kd.swc.hsbp.business.customimport.model.ImportContext;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.util.SWCNumberValidateUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 业务数据导入起始页插件
 * <p>
 * 上传文件、选择sheet页、配置表头映射后，创建 hies 导入任务，
 * 打开悬浮球和进度条弹框，并提交异步导入任务（BizDataImportTask）。
 * 通过 ISWCBizDataImportPlugin 扩展点允许扩展插件调整导入上下文。
 * </p>
 */
public class BizDataImportStartPlugin extends SWCDataBaseEdit implements UploadListener, TabSelectListener {

    private static final Log log = LogFactory.getLog(BizDataImportStartPlugin.class);

    @Override
    @SuppressWarnings("unchecked")
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Routes upload and removal of the file back to afterUpload and afterRemove; the null
        // check lets the plugin run on layouts that have no attachment panel.
        AttachmentPanel attachmentPanel = getView().getControl("attachment");
        if (attachmentPanel != null) {
            attachmentPanel.addUploadListener(this);
        }

        // Tab clicks reach tabSelected, which applies the same file-and-sheet guard as the next
        // button, so the guard cannot be bypassed by clicking a tab header.
        Tab tab = getControl("tabap");
        if (tab != null) {
            tab.addTabSelectListener(this);
        }

        this.addItemClickListeners("importtype");
    }

    @Override
    public void beforeBindData(EventObject e) {
        // A caller may pass an already uploaded attachment id as a custom parameter. Only a
        // positive id is bound, so a missing id or 0 leaves the attachment field empty.
        Long attachmentId = (Long) getView().getFormShowParameter().getCustomParam("attachment.id");
        if (attachmentId != null && attachmentId > 0) {
            getModel().setValue("attachment", new Object[]{attachmentId});
        }
        // Button state depends on the active tab, so it is set before first display; enableBtnSave
        // hides savetpl unless the header-setting tab is active.
        this.initPageButtonVisibility();
        this.enableBtnSave();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        ChangeData changeData = args.getChangeSet()[0];
        changeData.getNewValue();
        // Only importtype and importtpl affect whether savetpl is enabled; changes to every other
        // field are ignored here.
        switch (fieldKey) {
            case "importtype":
            case "importtpl":
                this.enableBtnSave();
                break;
            default:
                break;
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        int curPage = this.getCurrentPage();
        // Pages are 1-based. Every tab after the first needs an uploaded file and a chosen sheet,
        // otherwise the view is sent back to page 1. toPage already refreshes the pre/next buttons
        // on that path.
        if (curPage > 1 && !this.isFileAndSheetReady()) {
            // 除第一页以外，上传文件和指定sheet都需要指定
            this.getView().showErrorNotification(ResManager.loadKDString("请上传文件并指定sheet页。",
                    "CustomImportStartPlugin_2", "swc-hsbp-formplugin", new Object[0]));
            this.toPage(1);
            return;
        }
        // After an allowed switch, refreshes the pre/next buttons and the savetpl state for the
        // tab that is now active.
        this.initPageButtonVisibility();
        this.enableBtnSave();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // The dirty flag is cleared only after the superclass has handled the event, and only on
        // page 1. On later pages the model's change state is left as it is.
        super.beforeClosed(e);
        int curPage = this.getCurrentPage();
        if (curPage == 1) {
            // 第一页关闭时不提示数据变更
            getModel().setDataChanged(false);
        }
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        // When the file is removed, the sheet options, the selected sheet and every cached preview
        // are cleared, so a later import cannot use rows from the removed workbook.
        UploadListener.super.afterRemove(evt);
        log.info("handleAttachmentChanged: 附件已删除,删除sheet值");
        ComboEdit comboEdit = this.getView().getControl("sheet");
        if (comboEdit != null) {
            comboEdit.setComboItems(new ArrayList<>());
        }
        getModel().setValue("sheet", null);
        // Must run while sheetNameToIndexMap is still cached, because that map supplies the
        // indexes of the preview keys to remove. The map itself stays and is overwritten by the
        // next upload.
        clearAllSheetPreviewCache();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // The source is cast to FormOperate so its OperateOption can carry extension parameters
        // into doImport.
        FormOperate formOperate = (FormOperate) args.getSource();
        OperationResult operationResult = args.getOperationResult();
        // A failed operation stops both navigation and import; a null result is treated like
        // success.
        if (operationResult != null && !operationResult.isSuccess()) {
            return;
        }
        // The three operation keys map to the previous page, the next page (which applies the
        // file/sheet guard) and the full import flow.
        switch (args.getOperateKey()) {
            case "donothing_pre":
                toLastPage();
                break;
            case "donothing_next":
                toNextPage();
                break;
            case "donothing_save_and_import":
                doImport(formOperate.getOption());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // Only the first uploaded entry is used, and it must be a map carrying "url" and "name";
        // other shapes are ignored.
        Object[] urls = evt.getUrls();
        if (urls.length > 0 && urls[0] instanceof Map) {
            Map map = (Map) urls[0];
            String url = (String) map.get("url");
            String fileName = (String) map.get("name");
            // A read failure is logged and shown as a notification instead of being thrown, so the
            // upload stays but no sheet options are filled.
            try {
                this.readExcelAndSetSheetComboItems(url, fileName);
            } catch (Exception e) {
                log.info("afterUpload error e:", e);
                this.getView().showErrorNotification(e.getMessage());
            }
        }
        // Runs whether or not the read succeeded, so an upload by itself never marks the form as
        // changed.
        this.getModel().setDataChanged(false);
    }

    /**
     * 仅在表头设置页签激活时显示保存模板按钮；新增模式或已选择模板时按钮可用
     */
    private void enableBtnSave() {
        Tab tab = this.getControl("tabap");
        boolean onHeadsetTab = tab != null && "tabpageapheadset".equals(tab.getCurrentTab());
        this.getView().setVisible(onHeadsetTab, "savetpl");
        if (!onHeadsetTab) {
            return;
        }

        DynamicObject dy = this.getModel().getDataEntity();
        String importType = dy.getString("importtype");
        boolean enable;
        if ("add".equals(importType)) {
            enable = true;
        } else {
            // Any import type other than "add", including an empty one, needs a selected importtpl
            // before savetpl is enabled.
            enable = dy.getDynamicObject("importtpl") != null;
        }
        this.getView().setEnable(enable, "savetpl");
    }

    private void readExcelAndSetSheetComboItems(String url, String fileName) {
        // Reads this form's own runtime metadata to find the largest options offered by the
        // headstartrow and headrownum combo fields. This makes the preview cover any header
        // position the user can choose later.
        String metaId = MetadataDao.getIdByNumber(this.getView().getEntityId(), MetaCategory.Form);
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(metaId, MetaCategory.Entity);
        int maxStartRow = getComboFieldMaxValue(entityMetadata, "headstartrow");
        int maxRowNum = getComboFieldMaxValue(entityMetadata, "headrownum");
        // Preview size is the largest start row plus the largest header row count minus 1 (the
        // last possible header row), plus 10 data rows. For example, maxima of 5 and 3 give 5 + 3
        // + 10 - 1 = 17 rows. The 10 matches the 10-row window of the emptiness check in
        // loadAndValidateHeadMapping.
        int previewRowCount = maxStartRow + maxRowNum + 10 - 1;
        ExcelReadHelper.SheetAndPreviewResult sheetAndPreview = ExcelReadHelper.readSheetNamesAndPreviewRows(url, previewRowCount, fileName);
        List<String> sheetNames = sheetAndPreview.getSheetNames();
        ComboEdit comboEdit = this.getView().getControl("sheet");
        List<ComboItem> data = new ArrayList<>(10);
        // Each sheet name is both a combo value and a key of a name-to-position map. The position
        // is stored as a string because the map is saved as JSON and read back as strings when the
        // selected sheet is turned into an index.
        Map<String, String> sheetNameToIndexMap = new HashMap<>(sheetNames.size());
        for (int i = 0; i < sheetNames.size(); i++) {
            String sheetName = sheetNames.get(i);
            sheetNameToIndexMap.put(sheetName, String.valueOf(i));
            data.add(new ComboItem(new LocaleString(sheetName), sheetName));
        }
        this.getView().getPageCache().put("sheetNameToIndexMap", JSON.toJSONString(sheetNameToIndexMap));
        comboEdit.setComboItems(data);
        // A workbook with a single sheet has it preselected; with several sheets the user must
        // pick one, which isFileAndSheetReady requires.
        if (sheetNames.size() == 1) {
            this.getModel().setValue("sheet", sheetNames.get(0));
        }
        // 缓存预览数据，按sheet索引区分，不按sheetName区分
        Map<Integer, List<Map<Integer, String>>> allSheetRows = sheetAndPreview.getAllSheetPreviewRows();
        // Sheets without preview rows get no cache entry, so choosing one later fails validation
        // with the missing-file message.
        for (Map.Entry<Integer, List<Map<Integer, String>>> entry : allSheetRows.entrySet()) {
            List<Map<Integer, String>> rows = entry.getValue();
            if (rows == null || rows.isEmpty()) {
                continue;
            }
            // Keys use the sheet position instead of its name, matching the index looked up
            // through sheetNameToIndexMap in loadAndValidateHeadMapping.
            String cacheKey = "excelPreviewRows_" + entry.getKey();
            this.getView().getPageCache().put(cacheKey, JSON.toJSONString(rows));
        }
        // 缓存检测到的文件类型
        if (sheetAndPreview.getDetectedExcelType() != null) {
            // Stored as the enum constant name so loadAndValidateHeadMapping can restore it with
            // ExcelTypeEnum.valueOf.
            this.getView().getPageCache().put("detectedFileType", sheetAndPreview.getDetectedExcelType().name());
        }
    }

    /**
     * 获取ComboField中的最大值
     */
    private int getComboFieldMaxValue(EntityMetadata entityMetadata, String fieldKey) {
        // The cast assumes the key names a combo field. Option values that are null, or that are
        // not positive integers after trimming, are skipped, and the result never drops below 1.
        // For example, options "1", " 3 " and "x" give 3, and a combo with no numeric option gives
        // 1.
        ComboField comboField = (ComboField) entityMetadata.getFieldByKey(fieldKey);
        int maxVal = 1;
        for (kd.bos.metadata.entity.commonfield.ComboItem item : comboField.getItems()) {
            String value = item.getValue();
            if (value == null) {
                continue;
            }
            value = value.trim();
            if (SWCNumberValidateUtils.isPositiveInteger(value)) {
                int optionValue = Integer.parseInt(value);
                if (maxVal < optionValue) {
                    maxVal = optionValue;
                }
            }
        }
        return maxVal;
    }

    /**
     * 清除 pageCache 中所有 sheet 的预览数据缓存
     */
    private void clearAllSheetPreviewCache() {
        // 从 sheetNameToIndexMap 中提取所有 index，逐个清除对应的缓存
        String sheetMapJson = this.getView().getPageCache().get("sheetNameToIndexMap");
        // Before any upload the map is absent and nothing is removed; entries are cleared only for
        // indexes the map lists.
        if (SWCStringUtils.isNotEmpty(sheetMapJson)) {
            Map<String, String> sheetMap = JSON.parseObject(sheetMapJson, Map.class);
            for (String idx : sheetMap.values()) {
                this.getView().getPageCache().remove("excelPreviewRows_" + idx);
            }
        }
    }

    // ==================== 分页切换Start ====================

    /**
     * 初始化分页按钮的显隐
     */
    protected void initPageButtonVisibility() {
        int curPage = getCurrentPage();
        updatePageButtonVisibility(curPage);
    }

    /**
     * 更新分页按钮的显隐（根据 Tab 的分页数量动态计算）
     *
     * @param curPage 当前页码
     */
    private void updatePageButtonVisibility(int curPage) {
        Tab tab = getControl("tabap");
        // Without the tab control the wizard counts as a single page and both buttons are hidden.
        // On page 2 of 3 both show; on page 3 only btnpre shows.
        int maxPage = tab != null ? tab.getItems().size() : 1;
        this.getView().setVisible(curPage > 1, "btnpre");
        this.getView().setVisible(curPage < maxPage, "btnnext");
    }

    /**
     * 获取当前页码
     */
    protected int getCurrentPage() {
        // The page number is the 1-based position of the active tab key among the tab items. A
        // missing tab control or an unmatched key both return 1.
        Tab tab = this.getControl("tabap");
        if (tab == null) {
            return 1;
        }
        String currentTab = tab.getCurrentTab();
        List<Control> items = tab.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (StringUtils.equals(currentTab, items.get(i).getKey())) {
                return i + 1;
            }
        }
        return 1;
    }

    /**
     * 跳转到上一页
     */
    protected void toLastPage() {
        int curPage = this.getCurrentPage();
        // On page 1 this requests page 0, which toPage ignores, so no separate bounds check is
        // needed here.
        this.toPage(curPage - 1);
    }

    /**
     * 跳转到下一页
     */
    protected void toNextPage() {
        // Forward moves from any page, including page 1, are blocked until both a file and a sheet
        // are present.
        if (!this.isFileAndSheetReady()) {
            // 除第一页以外，上传文件和指定sheet都需要指定
            this.getView().showErrorNotification(ResManager.loadKDString("请上传文件并指定sheet页。",
                    "CustomImportStartPlugin_2", "swc-hsbp-formplugin", new Object[0]));
            return;
        }
        int curPage = this.getCurrentPage();
        // On the last page this requests one page past the item count, which toPage ignores.
        this.toPage(curPage + 1);
    }

    /**
     * 文件和sheet是否均已就绪
     */
    protected boolean isFileAndSheetReady() {
        // Ready only when the attachment control gives a non-empty URL and the model holds a
        // non-empty sheet. The sheet combo is filled only after the upload was read successfully.
        String url = HeadDynMappingHelper.getFileUrl(getControl("attachment"));
        if (SWCStringUtils.isEmpty(url)) {
            return false;
        }
        String sheet = this.getModel().getDataEntity().getString("sheet");
        return SWCStringUtils.isNotEmpty(sheet);
    }

    /**
     * 跳转到指定 Tab 页
     *
     * @param page 页码（从 1 开始）
     */
    protected void toPage(int page) {
        Tab tab = this.getControl("tabap");
        if (tab == null) {
            return;
        }
        List<Control> items = tab.getItems();
        int maxPage = items.size();
        // Out-of-range pages are dropped without a message, so callers may pass 0 or maxPage + 1
        // freely.
        if (page < 1 || page > maxPage) {
            return;
        }
        String tabKey = items.get(page - 1).getKey();
        tab.activeTab(tabKey);
        // Button state is computed from the requested page number rather than by reading the tab's
        // current key again.
        updatePageButtonVisibility(page);
        this.enableBtnSave();
    }

    // ==================== 分页切换End ====================


    // ==================== 执行导入Start ====================

    /**
     * 执行导入
     * <pre>
     * 编排核心导入流程：
     * 1. 构建 ImportContext（解析表头映射、加载扩展插件并触发 initImportContext）
     * 2. 创建 hies 后台导入任务（HiesTaskHelper.createHiesTask）
     * 3. 打开悬浮球（如有），写入任务状态缓存（ImportLockManager.updateBizImpTaskInfoCache），再打开导入进度条弹框（hsbs_bizdataimpprogress）
     * 4. 提交异步导入任务线程（BizDataImportTask）
     * </pre>
     *
     * @param operateOption 操作选项
     */
    protected void doImport(OperateOption operateOption) {
        // The start time feeds the cost values logged after each step and the total at the end.
        long start = System.currentTimeMillis();
        log.info("BizDataImport#BizDataImportStartPlugin#doImport: 开始执行导入");

        // A new context is built for every import, so no state carries over between runs started
        // from the same form.
        ImportContext importContext = new ImportContext();

        // 合并OperateOption中的扩展参数
        this.mergeOperateOptionExtParams(operateOption, importContext);

        // 构建导入上下文
        this.buildImportContext(importContext);
        log.info("BizDataImport#BizDataImportStartPlugin#doImport: buildImportContext完成, targetEntity={}, fileName={}, serverUrl={}",
                importContext.getTargetEntity(), importContext.getFileName(), importContext.getServerUrl());

        // 创建 hies 任务
        long impTaskRecordId = createHiesTask(importContext);
        // The hies task id becomes the context's taskId and is also the key for the progress
        // cache, the background task params and the progress form.
        importContext.setTaskId(impTaskRecordId);
        log.info("BizDataImport#BizDataImportStartPlugin#doImport: createHiesTask完成, taskId={}, cost={}ms",
                impTaskRecordId, System.currentTimeMillis() - start);

        // 打开进度条弹框并初始化缓存
        BizImpTaskInfo bizImpTaskInfo = this.openProgressUI(impTaskRecordId, importContext);
        // The floating task id is null when the view has no page id; it is copied into the context
        // so the async task receives it as well.
        importContext.setFloatingTaskId(bizImpTaskInfo.getFloatingTaskId());
        log.info("BizDataImport#BizDataImportStartPlugin#doImport: openProgressUI完成, floatingTaskId={}", bizImpTaskInfo.getFloatingTaskId());

        // 提交异步任务
        this.submitImportTask(importContext, impTaskRecordId);
        log.info("BizDataImport#BizDataImportStartPlugin#doImport: 全部完成, taskId={}, total cost={}ms",
                impTaskRecordId, System.currentTimeMillis() - start);
    }

    /**
     * 合并OperateOption中的扩展参数到ImportContext的extParams中
     * <p>
     * 将 Base64 序列化传递的 map 反序列化后放入 extParams，供后续使用（如 targetEntity：目标实体标识）
     * </p>
     *
     * @param operateOption 操作选项
     * @param importContext 导入上下文
     */
    @SuppressWarnings("unchecked")
    private void mergeOperateOptionExtParams(OperateOption operateOption, ImportContext importContext) {
        // Uses an empty default, so a missing variable and an empty value are handled the same
        // way.
        String bizDataImportContextExtMapStr = operateOption.getVariableValue("bizDataImportContextExtMap", "");
        if (HRStringUtils.isNotEmpty(bizDataImportContextExtMapStr)) {
            // The value is a Base64-serialized map that is stored whole under the same key;
            // initTargetEntityAndPermission later reads targetEntity from it.
            Map<String, Object> bizDataImportContextExtMap = SerializationUtils.deSerializeFromBase64(bizDataImportContextExtMapStr);
            // 放到extParams下，供后续使用
            importContext.putExtParam("bizDataImportContextExtMap", bizDataImportContextExtMap);
            log.info("BizDataImport#BizDataImportStartPlugin#mergeOperateOptionExtParams: 合并扩展参数, extMapKeys={}", bizDataImportContextExtMap != null ? bizDataImportContextExtMap.keySet() : "null");
        } else {
            log.info("BizDataImport#BizDataImportStartPlugin#mergeOperateOptionExtParams: 无扩展参数");
        }
    }

    /**
     * 打开悬浮球并打开进度条弹框，同时初始化/更新任务状态缓存
     * <p>
     * 进度条弹框以 Modal 模式打开。
     * 悬浮球名称从 extParams 的 floatingBallName 获取，未设置时默认使用"{实体名称}悬浮球"。
     * 悬浮球打开后将 floatingTaskId 写入 BizImpTaskInfo 缓存。
     * </p>
     * <p>
     * 进度条弹框扩展参数通过 extParams 传递：
     * - customTitle：自定义进度条标题（默认使用实体名称 + "进度条"）
     * </p>
     *
     * @param impTaskRecordId  任务ID
     * @param importContext     导入上下文（包含 extParams 扩展参数）
     * @return 返回任务状态缓存信息
     */
    private BizImpTaskInfo openProgressUI(long impTaskRecordId, ImportContext importContext) {
        // 从 extParams 中提取进度条相关配置
        Map<String, Object> extParams = importContext.getExtParams();

        // Defaults apply only when a key is absent: 0 rows, list refresh on, and an empty total
        // title. The casts expect extensions to store Integer, Boolean and String values.
        int totalRows = (Integer) extParams.getOrDefault("totalRows", 0);
        boolean needRefreshBillFrom = (Boolean) extParams.getOrDefault("needRefreshBillFrom", Boolean.TRUE);
        String totalTitle = (String) extParams.getOrDefault("totalTitle", "");
        // 当前表单的显示名，作为默认标题的基础
        String entityName = this.getModel().getDataEntity()
                .getDynamicObjectType()
                .getDisplayName()
                .getLocaleValue();
        // entityName is the display name of this import form's own data entity, not of the target
        // entity.
        String floatingBallName = this.resolveFloatingBallName(extParams, entityName);
        String callbackClassName = (String) extParams.get("callbackClassName");
        String customTitle = this.resolveProgressTitle(extParams, entityName);
        String appNumber = this.getView().getFormShowParameter().getAppId();
        // Starts as the target entity; in the cache, populateListViewInfo may replace it with the
        // parent list's bill form id, while the progress form still receives this value.
        String billFrom = importContext.getTargetEntity();
        // Order matters: the floating ball id goes into the cache entry, and the cache is written
        // before the modal progress form opens, so task state already exists under the id passed
        // to that form.
        String floatingTaskId = this.openFloatingBall(this.getView().getPageId(), impTaskRecordId, floatingBallName);
        BizImpTaskInfo bizImpTaskInfo = this.initTaskInfoCache(impTaskRecordId, totalRows, billFrom, needRefreshBillFrom, floatingTaskId);
        this.showProgressForm(impTaskRecordId, totalTitle, totalRows, customTitle, callbackClassName, appNumber, billFrom);
        return bizImpTaskInfo;
    }

    /**
     * 解析悬浮球名称：extParams 中的 floatingBallName 非空时使用，否则使用 "{实体名}悬浮球"
     */
    private String resolveFloatingBallName(Map<String, Object> extParams, String entityName) {
        // An empty configured name also falls back to the default "{entityName}悬浮球" form.
        String configured = (String) extParams.get("floatingBallName");
        if (HRStringUtils.isNotEmpty(configured)) {
            return configured;
        }
        return entityName + ResManager.loadKDString("悬浮球", "BizDataImportStartPlugin_0", "swc-hsbp-formplugin");
    }

    /**
     * 解析进度条标题：extParams 中的 customTitle 非空时使用，否则使用 "{实体名}进度条"
     */
    private String resolveProgressTitle(Map<String, Object> extParams, String entityName) {
        // As with the ball name, an empty customTitle falls back to the display name followed by
        // the localized progress suffix.
        String configured = (String) extParams.get("customTitle");
        if (HRStringUtils.isNotEmpty(configured)) {
            return configured;
        }
        return entityName + ResManager.loadKDString("进度条", "BizDataImportStartPlugin_2", "swc-hsbp-formplugin");
    }

    /**
     * 打开悬浮球
     *
     * @param pageId          页面ID，为空时不打开悬浮球
     * @param impTaskRecordId 任务ID
     * @param floatingBallName 悬浮球名称
     * @return 悬浮球任务ID
     */
    private String openFloatingBall(String pageId, long impTaskRecordId, String floatingBallName) {
        // Without a page id no background task is created and null is returned, which leaves
        // floatingTaskId null in both the cache and the context.
        if (pageId == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>(2);
        // The task id is passed as a string under impTaskRecordId so the background task entry can
        // be linked to the import record.
        params.put("impTaskRecordId", String.valueOf(impTaskRecordId));
        return HRBackgroundTaskHelper.getInstance().createBaskgroundTask(
                "swc_hsbs_bizdataimp", floatingBallName, true, pageId, params);
    }

    /**
     * 初始化/更新任务状态缓存
     */
    private BizImpTaskInfo initTaskInfoCache(long impTaskRecordId, int totalRows, String billFrom,
                                              boolean needRefreshBillFrom, String floatingTaskId) {
        // The updater fills every tracked field: status 0 and percentage 0 mark a fresh start, and
        // the start time is now. A null result aborts the import with an error before any async
        // work is submitted.
        BizImpTaskInfo bizImpTaskInfo = ImportLockManager.updateBizImpTaskInfoCache(impTaskRecordId, (taskInfo) -> {
            taskInfo.setTotalRows(totalRows);
            taskInfo.setTaskId(impTaskRecordId);
            taskInfo.setStatus(0);
            taskInfo.setStartTime(new Date());
            taskInfo.setPercentage(0);
            taskInfo.setBillFrom(billFrom);
            // Runs after setBillFrom, so when the form was opened from a list, the list's bill
            // form id replaces the target entity in the cache.
            this.populateListViewInfo(taskInfo, needRefreshBillFrom);
            taskInfo.setFloatingTaskId(floatingTaskId);
            return taskInfo;
        });
        if (bizImpTaskInfo == null) {
            throw new KDBizException(new ErrorCode("BizDataImportStart",
                    ResManager.loadKDString("初始化导入进度缓存失败，请稍后重试。",
                            "BizDataImportStartPlugin_1", "swc-hsbp-formplugin", new Object[0])));
        }
        return bizImpTaskInfo;
    }

    /**
     * 填充列表视图相关信息（用于导入成功后刷新列表页）
     * <p>
     * 仅当本页由列表页打开时，记录列表页 pageId 和单据标识到任务缓存中；
     * 需要刷新且单据存在 refresh 操作时，标记需刷新列表。
     * </p>
     */
    private void populateListViewInfo(BizImpTaskInfo bizImpTaskInfo, boolean needRefreshBillFrom) {
        IFormView parentView = this.getView().getParentView();
        // If there is no parent or the parent is not a list view, nothing is recorded and the list
        // is never flagged for refresh.
        if (!(parentView instanceof IListView)) {
            return;
        }
        bizImpTaskInfo.setBillFromListPageId(parentView.getPageId());
        BillList billList = parentView.getControl("billlistap");
        String billFormId = billList.getBillFormId();
        bizImpTaskInfo.setBillFrom(billFormId);
        if (needRefreshBillFrom) {
            // Refresh is flagged only when needRefreshBillFrom is true and the bill has an
            // operation with key "refresh". Operation entries without a "key" map to "" and never
            // match.
            List<Map<String, Object>> dataEntityOperate = EntityMetadataCache.getDataEntityOperate(billFormId);
            Set<Object> opKeys = dataEntityOperate.stream().map(operation -> operation.getOrDefault("key", ""))
                    .collect(Collectors.toSet());
            if (opKeys.contains("refresh")) {
                bizImpTaskInfo.setNeedRefreshBillFromList(true);
            }
        }
    }

    /**
     * 打开导入进度条弹框（Modal 模式）
     * <pre>
     * 进度条字段值（通过 setCustomParam 传递）：
     * - title：进度条标题
     * - totaltitle：进度总计标题
     * - totallabel：进度总计数
     * - impTaskRecordId：任务ID
     * - appNumber：应用编码
     * - billFrom：来源实体
     * </pre>
     */
    private void showProgressForm(long impTaskRecordId, String totalTitle, int totalRows,
                                   String customTitle, String callbackClassName,
                                   String appNumber, String billFrom) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hsbs_bizdataimpprogress");
        // Modal, so the import form stays blocked while progress is shown.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("title", customTitle);
        formShowParameter.setCustomParam("totaltitle", totalTitle);
        // Total rows travel as a string; the value is "0" unless an extension set totalRows.
        formShowParameter.setCustomParam("totallabel", String.valueOf(totalRows));
        formShowParameter.setCustomParam("impTaskRecordId", String.valueOf(impTaskRecordId));
        formShowParameter.setCustomParam("appNumber", appNumber);
        formShowParameter.setCustomParam("billFrom", billFrom);
        // A close callback is attached only when callbackClassName is set; its action id is always
        // swcCallbackClassName.
        if (HRStringUtils.isNotEmpty(callbackClassName)) {
            formShowParameter.setCloseCallBack(new CloseCallBack(callbackClassName, "swcCallbackClassName"));
        }
        this.getView().showForm(formShowParameter);
    }

    /**
     * 提交异步导入任务
     */
    private void submitImportTask(ImportContext importContext, long impTaskRecordId) {
        log.info("BizDataImport#BizDataImportStartPlugin#submitImportTask: 准备提交, taskId={}, matchType={}, batchSize={}, empMatchConfigId={}",
                impTaskRecordId, importContext.getMatchType(), importContext.getBatchSize(), importContext.getEmpMatchConfigId());
        // The current RequestContext is captured on this request thread and handed to the task, so
        // the pool thread works with the submitting user's context.
        BizDataImportTask task = new BizDataImportTask(RequestContext.get(), importContext);
        // execute returns at once, and this method does not wait for the import or see its result.
        SWCThreadPoolFactory.getCommonImportThreadpool().execute(task);
        log.info("BizDataImport#BizDataImportStartPlugin#submitImportTask: 已提交异步导入任务, taskId={}", impTaskRecordId);
    }

// ==================== 执行导入End ====================


// ==================== 子方法Start ====================
// 通过子方法分离导入流程中的关键步骤

    /**
     * 创建 hies 任务（HiesTaskHelper）
     */
    protected long createHiesTask(ImportContext context) {
        // Shows a loading mask for task creation; the finally block always hides it, even when the
        // missing-file check throws.
        this.getView().showLoading(new LocaleString(ResManager.loadKDString("正在上传文件，请稍候...",
                "BizDataImportStartPlugin_20", "swc-hsbp-formplugin", new Object[0])), 2000);
        try {
            String appId = this.getView().getFormShowParameter().getAppId();
            String targetEntity = context.getTargetEntity();

            // 获取附件信息
            AttachmentPanel attachmentPanel = this.getControl("attachment");
            // Only the first attachment is used, read straight from the control rather than from
            // the model.
            List<Map<String, Object>> attachmentData = attachmentPanel == null ? null : attachmentPanel.getAttachmentData();
            String tempUrl = null;
            String fileName = null;
            String fileSize = null;
            if (attachmentData != null && !attachmentData.isEmpty()) {
                tempUrl = MapUtils.getString(attachmentData.get(0), "url");
                fileName = MapUtils.getString(attachmentData.get(0), "name");
                Object fileSizeObj = MapUtils.getString(attachmentData.get(0), "size");
                // A missing size becomes "0". With the check below, a missing URL, a missing name,
                // or an absent or zero size all produce the same "请上传文件" error.
                fileSize = fileSizeObj == null ? "0" : String.valueOf(fileSizeObj);
            }
            if (HRStringUtils.isEmpty(tempUrl) || HRStringUtils.isEmpty(fileName) || "0".equals(fileSize)) {
                throw new KDBizException(new ErrorCode("CustomImportStart",
                        ResManager.loadKDString("请上传文件。", "BizDataImportStartPlugin_10",
                                "swc-hsbp-formplugin", new Object[0])));
            }

            // The returned server URL and the local file name are stored on the context so the
            // async task can locate the uploaded file.
            HiesTaskHelper.HiesTaskResult result = HiesTaskHelper.createHiesTask(
                    appId, targetEntity, tempUrl, fileName, fileSize);
            context.setServerUrl(result.getServerUrl());
            context.setFileName(fileName);
            return result.getTaskId();
        } finally {
            this.getView().hideLoading();
        }
    }

    /**
     * 构建导入上下文
     * <p>
     * - 读取 HeadDynMappingControl 获取 headstartrow/headrownum/sheetNameToIndexMap，并校验预览数据
     * - 设置 targetEntity（导入的目标实体）、checkRightAppId（权限校验应用）
     * - 加载字段元数据缓存、解析表头映射
     * - 加载并触发扩展插件 initImportContext
     * </p>
     */
    protected ImportContext buildImportContext(ImportContext context) {
        long buildStart = System.currentTimeMillis();
        DynamicObject dy = this.getModel().getDataEntity();

        // 加载并校验表头映射配置
        Map<String, Object> headMappingResult = this.loadAndValidateHeadMapping(dy);
        // These keys must match the ones loadAndValidateHeadMapping writes into its result map.
        HeadDynMappingControl headDynMappingControl = (HeadDynMappingControl) headMappingResult.get("headDynMappingControl");
        boolean hasImportResultCol = (Boolean) headMappingResult.get("hasImportResultCol");
        Object detectedExcelType = headMappingResult.get("detectedExcelType");
        long t1 = System.currentTimeMillis();
        log.info("BizDataImport#BizDataImportStartPlugin#buildImportContext: loadAndValidateHeadMapping cost={}ms", t1 - buildStart);

        // The header values were already parsed in loadAndValidateHeadMapping, so a non-numeric
        // value fails there, before anything is set on the context.
        context.setHeadStartRow(Integer.parseInt(headDynMappingControl.getHeadstartrow()));
        context.setHeadRowNum(Integer.parseInt(headDynMappingControl.getHeadrownum()));
        context.setHasImportResultCol(hasImportResultCol);
        if (detectedExcelType != null) {
            context.setDetectedFileType(detectedExcelType.toString());
        }

        // 设置目标实体、权限校验应用
        this.initTargetEntityAndPermission(context);
        long t2 = System.currentTimeMillis();
        log.info("BizDataImport#BizDataImportStartPlugin#buildImportContext: initTargetEntityAndPermission cost={}ms", t2 - t1);

        // 匹配类型
        context.setMatchType(dy.getString("matchtype"));

        // 加载字段元数据缓存
        context.setFieldMetaCache(FieldMetaCacheHelper.loadFieldMetaCache(context.getTargetEntity(), context.getMatchType()));
        long t3 = System.currentTimeMillis();
        log.info("BizDataImport# buildImportContext: loadFieldMetaCache cost={}ms", t3 - t2);

        // 解析表头映射结果
        parseHeadResultMapping(context, headDynMappingControl);
        long t4 = System.currentTimeMillis();
        log.info("BizDataImport# buildImportContext: parseHeadResultMapping cost={}ms", t4 - t3);

        // 从 HeadDynMappingControl 的 sheetNameToIndexMap 获取 sheet 索引
        String sheetIndex = headDynMappingControl.getSheetNameToIndexMap().get(dy.getString("sheet"));
        context.setSheetIndex(Integer.parseInt(sheetIndex));

        // 加载扩展插件
        context.setExtPlugins(ImportConfigHelper.loadExtPlugins(context));
        long t5 = System.currentTimeMillis();
        log.info("BizDataImport# buildImportContext: loadExtPlugins cost={}ms", t5 - t4);

        // 触发 initImportContext 扩展事件
        fireInitImportContext(context);
        log.info("BizDataImport#BizDataImportStartPlugin#fireInitImportContext: cost={}ms, matchType={}, opKey={}, empMatchConfigId={}, total cost={}ms",
                System.currentTimeMillis() - t5, context.getMatchType(), context.getOpKey(),
                context.getEmpMatchConfigId(), System.currentTimeMillis() - buildStart);

        return context;
    }

    /**
     * 获取并校验 HeadDynMappingControl 控件的映射配置
     *
     * @param dy 表单数据对象
     * @return 包含 headDynMappingControl、hasImportResultCol、detectedExcelType 的 Map
     */
    private Map<String, Object> loadAndValidateHeadMapping(DynamicObject dy) {
        // 读取 HeadDynMappingControl
        HeadDynMappingControl headDynMappingControl = HeadDynMappingHelper.loadHeadDynMappingControl(this.getView());
        // A null control means no mapping could be loaded, and it is reported as a missing upload.
        if (headDynMappingControl == null) {
            throw new KDBizException(new ErrorCode("BizDataImportStartPlugin_10",
                    ResManager.loadKDString("请上传文件。", "BizDataImportStartPlugin_10", "swc-hsbp-formplugin", new Object[0])));
        }

        // 从 HeadDynMappingControl 的 sheetNameToIndexMap 获取 sheet 索引
        String sheetIndex = headDynMappingControl.getSheetNameToIndexMap().get(dy.getString("sheet"));
        // Fails when no sheet is chosen or when the chosen name is not in the cached map.
        if (HRStringUtils.isEmpty(sheetIndex)) {
            throw new KDBizException(new ErrorCode("BizDataImportStartPlugin_11",
                    ResManager.loadKDString("请指定sheet页。", "BizDataImportStartPlugin_11", "swc-hsbp-formplugin", new Object[0])));
        }

        // 获取上传文件的预览缓存数据，校验数据是否有内容及是否含有导入结果列
        int headStartRow = Integer.parseInt(headDynMappingControl.getHeadstartrow());
        int headRowNum = Integer.parseInt(headDynMappingControl.getHeadrownum());
        // dataStartRow is the last header row. For example, start row 2 with 1 header row gives 2,
        // and the check receives 1 and 2 with a 10-row window, the same 10 rows added to the
        // preview size on upload.
        int dataStartRow = headStartRow + headRowNum - 1;
        String cacheKey = "excelPreviewRows_" + sheetIndex;
        String previewJson = this.getView().getPageCache().get(cacheKey);
        // No preview means the sheet had no rows on upload or the cache was cleared by removing
        // the file.
        if (previewJson == null || previewJson.isEmpty()) {
            throw new KDBizException(new ErrorCode("BizDataImportStartPlugin_10",
                    ResManager.loadKDString("请上传文件。", "BizDataImportStartPlugin_10", "swc-hsbp-formplugin", new Object[0])));
        }
        // Parsed back with Integer column keys, mirroring the shape that was written on upload.
        List<Map<Integer, String>> cachedRows = JSON.parseObject(previewJson,
                new TypeReference<List<Map<Integer, String>>>() {
                }, new Feature[0]);
        ExcelReadHelper.FileCheckResult checkResult = ExcelReadHelper.checkFileFromCache(cachedRows,
                headStartRow - 1, dataStartRow, 10);
        // An empty result aborts before any task exists, with a message that only the first 10
        // rows were checked.
        if (checkResult.isEmpty()) {
            throw new KDBizException(new ErrorCode("BizDataImportStartPlugin_12",
                    ResManager.loadKDString("系统检测到数据页前10行无数据，判断为空文件，请检查上传文件。",
                            "BizDataImportStartPlugin_12", "swc-hsbp-formplugin", new Object[0])));
        }

        Map<String, Object> result = new HashMap<>(4);
        result.put("headDynMappingControl", headDynMappingControl);
        result.put("hasImportResultCol", checkResult.isHasImportResultCol());
        // 恢复检测到的文件类型
        String detectedFileTypeStr = this.getView().getPageCache().get("detectedFileType");
        if (SWCStringUtils.isNotEmpty(detectedFileTypeStr)) {
            try {
                result.put("detectedExcelType", ExcelTypeEnum.valueOf(detectedFileTypeStr));
            } catch (IllegalArgumentException e) {
                log.warn("BizDataImport#BizDataImportStartPlugin#loadAndValidateHeadMapping: 无法解析缓存的文件格式={}", detectedFileTypeStr);
            }
        }
        return result;
    }

    /**
     * 设置目标实体和权限校验应用
     */
    @SuppressWarnings("unchecked")
    private void initTargetEntityAndPermission(ImportContext context) {
        // 扩展参数中的 targetEntity 优先
        String targetEntity = null;
        // The ext map comes from mergeOperateOptionExtParams; a targetEntity found there wins over
        // the parent list's bill form.
        Map<String, Object> extMap = (Map<String, Object>) context.getExtParam("bizDataImportContextExtMap");
        if (extMap != null) {
            targetEntity = (String) extMap.get("targetEntity");
        }
        // 未指定时从父列表视图获取
        if (SWCStringUtils.isEmpty(targetEntity)) {
            targetEntity = this.getTargetEntity();
        }

        // Neither source produced an entity, so the user is told to open the import from a list
        // page.
        if (SWCStringUtils.isEmpty(targetEntity)) {
            throw new KDBizException(new ErrorCode("CustomImportStart",
                    ResManager.loadKDString("无法获取导入目标实体，请从列表页打开导入功能。",
                            "CustomImportStartPlugin_12", "swc-hsbp-formplugin", new Object[0])));
        }
        context.setTargetEntity(targetEntity);

        // 从目标实体元数据获取应用Id和权限校验应用Id
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(targetEntity);
        String defaultAppId = dataEntityType.getAppId();
        defaultAppId = SWCPermissionServiceHelper.getAppIdByAppIdOrAppNumber(defaultAppId); // 获取到的可能是应用编码，统一转换为应用ID
        // The permission app is resolved from the show parameter, with the target entity's
        // normalized app id as the default.
        context.setCheckRightAppId(SWCPermissionServiceHelper.getCheckRightAppId(this.getView().getFormShowParameter(), defaultAppId));
        String permissionItemId = (String) this.getView().getFormShowParameter().getCustomParam("permissionItemId");   // 可由外部指定权限项
        if (HRStringUtils.isEmpty(permissionItemId)) {
            // Fallback permission item used when the opener passes no permissionItemId custom
            // parameter.
            permissionItemId = "4730fc9f000003ae";  // 默认权限项
        }
        context.setPermissionItemId(permissionItemId);

        log.info("BizDataImport#BizDataImportStartPlugin#initTargetEntityAndPermission: targetEntity={}, checkRightAppId={}, permissionItemId={}",
                targetEntity, context.getCheckRightAppId(), permissionItemId);
    }

    /**
     * 从列表视图获取目标实体标识
     */
    protected String getTargetEntity() {
        IFormView parentView = this.getView().getParentView();
        // Returns null when there is no parent or the parent is not a list view, which makes
        // initTargetEntityAndPermission throw unless an extension supplied the entity.
        if (!(parentView instanceof IListView)) {
            return null;
        }
        // Expects the parent list to contain a control keyed billlistap.
        BillList billList = parentView.getControl("billlistap");
        return billList.getBillFormId();
    }

    /**
     * 解析表头映射结果（ColumnMappingHelper）
     */
    protected void parseHeadResultMapping(ImportContext context, HeadDynMappingControl headDynMappingControl) {
        // Protected hook that passes the context, with target entity and field metadata cache
        // already set, to ColumnMappingHelper.
        ColumnMappingHelper.parseHeadResultMapping(context, headDynMappingControl);
    }

    /**
     * 触发 initImportContext 扩展事件
     * <p>
     * 扩展设置由扩展插件的 initImportContext 完成，框架层仅负责事件调度并回写结果：
     * - setMatchType: 覆盖 matchType
     * - setOpKey: 覆盖 opKey
     * - setCheckRightAppId: 覆盖权限校验应用
     * - setEmpMatchConfig: 人员匹配配置，框架从中提取 configId
     * - extParams 中的 _fieldMappingRegistry: 注册字段映射
     * </p>
     *
     * @param context 导入上下文
     */
    private void fireInitImportContext(ImportContext context) {
        List<ISWCBizDataImportPlugin> extPlugins = context.getExtPlugins();
        // Without extensions, the context keeps the values taken from the form and the target
        // entity.
        if (extPlugins == null || extPlugins.isEmpty()) {
            return;
        }

        ImportBaseEventArgs args = new ImportBaseEventArgs();
        args.setTargetEntity(context.getTargetEntity());
        args.setCheckRightAppId(context.getCheckRightAppId());
        args.setMatchType(context.getMatchType());
        args.setOpKey(context.getOpKey());
        args.setHasImportResultCol(context.isHasImportResultCol());
        args.setPermissionItemId(context.getPermissionItemId());
        args.setExtParams(context.getExtParams());
        // 注入当前表单视图，供扩展插件在 initImportContext 中使用，事件结束后移除
        args.putExtParam("_formView", this.getView());

        // 依次触发扩展事件
        for (ISWCBizDataImportPlugin plugin : extPlugins) {
            // Plugins run in list order on one shared args object, so a later plugin sees and can
            // override what an earlier one set.
            plugin.initImportContext(args);
        }

        // 将扩展的匹配类型和操作类型回写 context（为空时保持原值）
        if (args.getMatchType() != null) {
            context.setMatchType(args.getMatchType());
        }
        if (args.getOpKey() != null) {
            context.setOpKey(args.getOpKey());
        }
        if (args.getCheckRightAppId() != null) {
            context.setCheckRightAppId(args.getCheckRightAppId());
        }
        // 接收人员匹配配置，并提取 configId
        if (args.getEmpMatchConfig() != null && args.getEmpMatchConfig().getConfigId() != null) {
            context.setEmpMatchConfig(args.getEmpMatchConfig());
            context.setEmpMatchConfigId(args.getEmpMatchConfig().getConfigId());
        }
        // 接收扩展注册的字段映射关系
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Long>> mappingRegistry = (Map<String, Map<String, Long>>) context.getExtParams().remove("_fieldMappingRegistry");
        if (mappingRegistry != null) {
            for (Map.Entry<String, Map<String, Long>> entry : mappingRegistry.entrySet()) {
                context.registerFieldMapping(entry.getKey(), entry.getValue());
            }
        }
        // 移除临时注入的表单视图
        context.getExtParams().remove("_formView");
    }

}
// ==================== 子方法End ====================
