/*
 * Controls the toolbar and edit state of a base data edit form whose records carry a status letter
 * and a current-version flag. After data binds, setViewStatus picks a mode from the page cache,
 * the show parameters and the record's status, and the show* methods make the toolbar buttons
 * match that mode. Before each operation the plugin adds the page id and data type to the
 * operation options, takes a "modify" data mutex when editing starts, and checks the main entity's
 * status before a save. After an operation succeeds it clears the "ismodify" cache flag, releases
 * the mutex and refreshes or reloads the page. The "pkid" page-cache entry records which id was
 * locked, so pageRelease can still release that lock when the page closes.
 */
package kd.swc.hsbp.formplugin.web.newhismodel;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.enums.SWCHisBaseDataType;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 新历史数据基础表单编辑页面通用插件
 */
public class SWCNewHisBlockBaseDataCommEdit extends AbstractBasePlugIn {

    /**
     * Used for the status trace in setViewStatus and for mutex close failures in removeMutexLock.
     */
    private static final Log logger = LogFactory.getLog(SWCNewHisBlockBaseDataCommEdit.class);

    public static final String OPTION_TMPVAR = "tmpVar";
    
    public static final String OPTION_PAGEVAR = "pageOption";
    
    public static final String OPTION_AFTERCONFIRM = "afterConfirm";

    /**
     * Operation key whose success shows the result message, clears the modify flag, releases the
     * lock and may reload the page by a returned id.
     */
    public static final String OPERATION_SAVE = "saveafteraudit";

    /**
     * Invoked after cancel and save; when it runs, mutextLock releases the modify lock.
     */
    public static final String OPERATION_REFRESH = "refresh";

    public static final String OPERATION_VIEWHIS = "viewhis";

    /**
     * Toolbar item keys that the show* and setViewEdit* methods show or hide as a group.
     */
    private static final String ADVBAR_MODIFYAFTERAUDIT = "advbar_modifyafteraudit";
    
    /**
     * Operation key that, like EDIT, must first obtain the modify mutex and then puts the record
     * back to status "A" in the model.
     */
    private static final String MODIFY_AFTER_AUDIT = "modifyafteraudit";

    private static final String ADVBAR_VIEWHIS = "advbar_viewhis";
    
    private static final String ADVBAR_CANCELAFTERAUDIT = "advbar_cancelafteraudit";
    
    private static final String ADVBAR_CANCEL = "advbar_cancel";

    private static final String ADVBAR_SAVE = "advbar_save";

    private static final String ADVBAR_SAVEAFTERAUDIT = "advbar_saveafteraudit";

    private static final String ADVBAR_MODIFY = "advbar_modify";
    
    /**
     * Operation key for plain editing, also released as a mutex operation name in removeMutexLock.
     */
    private static final String EDIT = "edit";

    // 互斥表单缓存id
    private static final String PKID = "pkid";

    // 缓存中存在该标记时不释放互斥锁
    private static final String CACHE_NO_RELEASE_MUTEX_LOCK = "noreleaseLock";

    @Override
    public void afterCreateNewData(EventObject e) {
        // Only when the caller passes customerKeyProp is that field prefilled, with
        // customerKeyValue set as given, including null.
        FormShowParameter pageParams = this.getView().getFormShowParameter();
        String customerKeyProp = (String) pageParams.getCustomParam("customerKeyProp");
        if (customerKeyProp != null) {
            Object customerKeyValue = pageParams.getCustomParam("customerKeyValue");
            this.getModel().setValue(customerKeyProp, customerKeyValue);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only clicks on items of this toolbar reach itemClick.
        String[] toolbarItemKeys = new String[] {"advtoolbar"}; //主动作栏
        this.addItemClickListeners(toolbarItemKeys);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Only the two cancel items do anything here; the other listed keys fall through with no
        // action.
        String itemKey = evt.getItemKey();
        SWCPageCache pageCache;
        switch (itemKey) {
            case ADVBAR_MODIFYAFTERAUDIT:
                break;
            case ADVBAR_CANCEL:
                pageCache = new SWCPageCache(this.getView());
                // Dropping the flag lets the next afterBindData recompute the buttons instead of
                // keeping the edit layout.
                pageCache.remove("ismodify");
                // An id of 0 means the record was never saved, so its status is left unchanged
                // rather than switched to view.
                if (this.getModel().getDataEntity().getLong("id") != 0) {
                    this.getView().setStatus(OperationStatus.VIEW);
                }
                showCancelPage();
                break;
            case ADVBAR_CANCELAFTERAUDIT:
                pageCache = new SWCPageCache(this.getView());
                pageCache.remove("ismodify");
                // A cancel after audit always applies to a saved record, so it switches to view
                // unconditionally.
                this.getView().setStatus(OperationStatus.VIEW);
                showCancelPage();
                break;
            case ADVBAR_SAVE:
                break;
            case ADVBAR_SAVEAFTERAUDIT:
                break;
            case ADVBAR_MODIFY:
                break;
        }
    }

    private void showCancelPage() {
        // The refresh passes through beforeDoOperation, where mutextLock releases the modify lock
        // before the data reloads.
        this.getView().invokeOperation(OPERATION_REFRESH);
    }


    private void setViewVisible() {
        FormShowParameter pageParams = this.getView().getFormShowParameter();
        // Any non-empty isHistoryPage parameter marks the page as opened from history records.
        String isHistoryPage = MapUtils.getString(pageParams.getCustomParams(), "isHistoryPage", "");
        boolean isHistoryBillView = SWCStringUtils.isNotEmpty(isHistoryPage);//是否是调用历史记录的分录表单
        // Runs after setViewStatus, so this hide overrides the view-history button shown for
        // statuses C, D and E.
        if (isHistoryBillView || !this.getModel().getDataEntity().getBoolean("iscurrentversion")) {
            this.getView().setVisible(false, ADVBAR_VIEWHIS);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // setViewStatus must run first so that setViewVisible can hide the view-history button it
        // may have shown.
        setViewStatus();
        setViewVisible();
    }

    /**
     * 设置页面的修改按钮是否显示
     */
    private void setViewStatus() {
        // Leaves the buttons alone while an edit is in progress; otherwise it reduces the page
        // state to one status letter and hands it to the matching show* method.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // Set by setViewEdit and setViewEditAfterAudit; while it is true, every rebind keeps the
        // edit buttons.
        Boolean ismodify = pageCache.get("ismodify", Boolean.class);
        if (ismodify != null && ismodify) {
            // 已修改并记录在缓存中，不处理状态
            return;
        }
        Boolean ismodifyParam = (Boolean) this.getView().getFormShowParameter().getCustomParam("ismodify");
        if (ismodifyParam != null && ismodifyParam) {
            // 已修改并从参数传入，不处理状态
            return;
        }
        //视图是否from 历史记录,如果是不可被修改
        boolean isHisPage = BaseDataHisHelper.isHisPage(this.getView());
        String dataStatus = dataEntity.getString("datastatus");
        boolean isHisView = false;
        // A history view requires both a history page and a datastatus of "-2"; either alone is
        // not enough.
        if (isHisPage && "-2".equals(dataStatus)) {
            isHisView = true;
            logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...1...isHisPage={}", isHisPage);
        }
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // A new record keeps its default buttons unless it is a history view.
        if (!isHisView && (OperationStatus.ADDNEW.equals(status))) {
            // 新增操作
            return;
        }
        String formStatus = (String) this.getView().getFormShowParameter().getCustomParam("status");
        String currentVersionStatus = dataEntity.getString("status");
        logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...statusJudge...1...statusJudge={}", currentVersionStatus);
        // 有状态，优先使用状态，默认为当前状态
        if (formStatus != null && checkIsEmpAudit(dataEntity.getDataEntityType().getName(), formStatus, currentVersionStatus)) {
            currentVersionStatus = formStatus;
        }
        logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...statusJudge...2...statusJudge={}", currentVersionStatus);
        //历史视图按钮不可修改
        if (isHisView) {
            logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...2...isHisView={}", isHisView);
            // A history view forces view-only mode, overriding any status passed in.
            currentVersionStatus = "B";
        }
        logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...statusJudge...3...statusJudge={}", currentVersionStatus);
        //页面参数isOnlyView为true时仅查看，不可被修改
        String isOnlyView = (String) this.getView().getFormShowParameter().getCustomParam("isOnlyView");
        // The parameter is read as a String, and only the exact text "true" forces view-only mode.
        if ("true".equals(isOnlyView)) {
            logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...3...isOnlyView={}", isOnlyView);
            currentVersionStatus = "B";
        }

        logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...statusJudge...4...statusJudge={}", currentVersionStatus);
        // "A" shows plain modify, "C" shows modify-after-audit and history, "D" and "E" are
        // view-only but show history, and every other value is view-only.
        switch (currentVersionStatus) {
            case "A":   // 审核前
                showViewBeforeAudit();
                break;
            case "B":   // 仅查看
                showView();
                break;
            case "C":   // 审核后
                showViewAfterAudit();
                break;
            case "E":
            case "D":
                showView();
                //设置查看历史按钮可见
                this.getView().setVisible(true, ADVBAR_VIEWHIS);
                break;
            default:
                showView();
                break;
        }
    }

    /**
     * 人员相关表单传入状态为A且当前状态为C时，不使用传入的状态。
     */
    private boolean checkIsEmpAudit(String dataEntityName, String formStatus, String currentVersionStatus) {
        // Returns false only when customerKeyProp contains "employee", the passed status is "A"
        // and the record is "C"; every other case returns true.
        String customerKeyProp = (String) this.getView().getFormShowParameter().getCustomParam("customerKeyProp");
        if (customerKeyProp != null && customerKeyProp.contains("employee")) {
            if ("A".equals(formStatus) && "C".equals(currentVersionStatus)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 状态为“仅查看”的页面
     */
    private void showView() {
        // Both the show parameter status and the bill status are set to VIEW, and every action
        // button is hidden.
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
        this.getView().setVisible(false, ADVBAR_MODIFYAFTERAUDIT, ADVBAR_SAVEAFTERAUDIT, ADVBAR_CANCELAFTERAUDIT, ADVBAR_VIEWHIS);
        this.getView().setVisible(false, ADVBAR_SAVE, ADVBAR_CANCEL);
        this.getView().setVisible(false, ADVBAR_MODIFY);

    }

    /**
     * 状态为“审核前”的页面操作按钮显示处理
     */
    private void showViewBeforeAudit() {
        // Same view state as showView, except that the plain modify button stays visible.
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
        this.getView().setVisible(false, ADVBAR_MODIFYAFTERAUDIT, ADVBAR_SAVEAFTERAUDIT, ADVBAR_CANCELAFTERAUDIT, ADVBAR_VIEWHIS);
        this.getView().setVisible(false, ADVBAR_SAVE, ADVBAR_CANCEL);
        this.getView().setVisible(true, ADVBAR_MODIFY);

    }

    /**
     * 状态为“审核后”的页面操作按钮显示处理
     */
    private void showViewAfterAudit() {
        // Save and cancel after audit stay hidden until setViewEditAfterAudit shows them.
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
        this.getView().setVisible(true, ADVBAR_MODIFYAFTERAUDIT, ADVBAR_VIEWHIS);
        this.getView().setVisible(false, ADVBAR_SAVEAFTERAUDIT, ADVBAR_CANCELAFTERAUDIT);
        this.getView().setVisible(false, ADVBAR_MODIFY, ADVBAR_SAVE, ADVBAR_CANCEL);

    }

    /**
     * 子类定制：返回业务表单类型
     */
    protected SWCHisBaseDataType getBaseDataType() {
        // The code of this type is sent to every operation as the "baseDataType" option.
        return SWCHisBaseDataType.TSHISBLOCKBASEDATA;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // These options are set on every operation, before the mutex check can cancel it.
        FormOperate formOperate = (FormOperate) args.getSource();
        // 页面ID
        formOperate.getOption().setVariableValue("pageId", this.getView().getPageId());
        // 表单类型
        formOperate.getOption().setVariableValue("baseDataType", getBaseDataType().getCode());
        mutextLock(formOperate, args);
        // If the lock is held elsewhere, the page must not switch to edit.
        if (args.isCancel()) {
            return;
        }
        if (EDIT.equals(formOperate.getOperateKey())) {
            setViewEdit();
        }
        if (MODIFY_AFTER_AUDIT.equals(formOperate.getOperateKey())) {
            setViewEditAfterAudit();
        }
        // The save stays cancelled if validateMainEntityStatus finds the main record changed, but
        // the status option below is still set.
        if ("save".equals(formOperate.getOperateKey())) {
            // 保存前检查主表数据状态
            validateMainEntityStatus(args);
            // This is the same "status" show parameter that setViewStatus and
            // validateMainEntityStatus read.
            String currentVersionStatus = (String) this.getView().getFormShowParameter().getCustomParam("status");
            // 审核后才设置状态为审核后
            if (currentVersionStatus != null && "C".equals(currentVersionStatus)) {
                // A save that starts from after-audit status "C" passes "C" to the operation.
                formOperate.getOption().setVariableValue("status", "C");
            }
        }

    }

    // 审核后，保存前的页面设置
    private void setViewEditAfterAudit() {
        // The beginInit/endInit pair keeps the status reset from firing change events, and
        // setDataChanged(false) clears the changed flag the reset would leave behind.
        this.getView().getModel().beginInit();
        this.getView().getModel().getDataEntity().set("status", "A");
        this.getModel().setDataChanged(false);
        this.getView().getModel().endInit();
        // Caching the show parameter keeps the EDIT status on later requests.
        this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        this.getView().cacheFormShowParameter();
        this.getView().setVisible(true, ADVBAR_SAVEAFTERAUDIT, ADVBAR_CANCELAFTERAUDIT);
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // The flag makes setViewStatus skip on rebind, so the after-audit save and cancel buttons
        // stay visible.
        pageCache.put("ismodify", true);
    }

    private void setViewEdit() {
        // Both the view status and the cached show parameter become EDIT, so later requests stay
        // in edit mode.
        this.getView().setStatus(OperationStatus.EDIT);
        this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
        this.getView().cacheFormShowParameter();
        this.getView().setVisible(true, ADVBAR_SAVE, ADVBAR_CANCEL);
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        pageCache.put("ismodify", true);
    }

    /**
     * 保存前验证对应主表数据状态是否有变更。如果变更需要提醒刷新页面。
     */
    private void validateMainEntityStatus(BeforeDoOperationEventArgs args) {
        String mainEntityNumber = (String) this.getView().getFormShowParameter().getCustomParam("mainEntityNumber");
        String mainDataId = (String) this.getView().getFormShowParameter().getCustomParam("mainDataId");
        String currentVersionStatus = (String) this.getView().getFormShowParameter().getCustomParam("status");
        // The check runs only when all three parameters are non-empty. Example: with status "C"
        // and mainDataId "1001", the save is cancelled if row 1001 of the main entity no longer
        // has status "C".
        if (SWCStringUtils.isNotEmpty(mainEntityNumber) && SWCStringUtils.isNotEmpty(mainDataId) && SWCStringUtils.isNotEmpty(currentVersionStatus)) {
            SWCDataServiceHelper mainEntityOrm = new SWCDataServiceHelper(mainEntityNumber);
            QFilter qFilter = new QFilter("status", "=", currentVersionStatus);
            // mainDataId must be numeric text, or Long.parseLong throws.
            qFilter.and("id", "=", Long.parseLong(mainDataId));
            boolean isExists = mainEntityOrm.isExists(new QFilter[]{qFilter});
            if (!isExists) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("数据状态已更新，请刷新后再试。", "SWCNewHisBlockBaseDataCommEdit_1", "swc-hsbp-formplugin"));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Holds "0" for a record that was never saved.
        String currentPkId = this.getModel().getDataEntity().getString("id");
        FormOperate formOperate = (FormOperate) args.getSource();
        OperationResult operationResult = args.getOperationResult();
        // Failed or missing results change nothing.
        if (null != operationResult && operationResult.isSuccess()) {
            // 普通编辑
            if ("donothing_edit".equals(formOperate.getOperateKey())) {
                setViewEdit();
            }
            if ("donothing_cancelmodify".equals(formOperate.getOperateKey())) {
                // An unsaved record has nothing to show in view mode, so the form in the parent's
                // embed panel, named by the "embedform_panel" parameter, is shown again.
                if (currentPkId == null || "0".equals(currentPkId)) {
                    // 未保存的数据取消修改时，重新显示嵌入表单
                    IFormView parentView = this.getView().getParentView();
                    EmbedForm embedForm = parentView.getControl((String) this.getView().getFormShowParameter().getCustomParam("embedform_panel"));
                    if (embedForm != null) {
                        embedForm.showForm();
                        // Pushes the parent view's pending actions so its client picks up the
                        // re-shown embedded form.
                        this.getView().sendFormAction(parentView);
                    }
                } else {
                    // 切换为查看并刷新
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().invokeOperation("refresh");
                }
            }
            if ("save".equals(formOperate.getOperateKey())) {
                // 已保存
                SWCPageCache pageCache = new SWCPageCache(this.getView());
                pageCache.remove("ismodify");

                // The lock is released here, and the refresh below reaches removeMutexLock again
                // through mutextLock.
                removeMutexLock();
                this.getView().setStatus(OperationStatus.VIEW);
                ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
                this.getView().invokeOperation(OPERATION_REFRESH);
            }
            if (OPERATION_SAVE.equals(formOperate.getOperateKey())) {
                // For these two entities the message appears on the parent view; for all others it
                // appears on this view.
                if ("hsas_salaryfile".equals(this.getView().getEntityId())) {
                    this.getView().getParentView().showSuccessNotification(operationResult.getMessage());
                } else if ("hsas_itemgrpcfghis".equals(this.getView().getEntityId())){
                    this.getView().getParentView().showSuccessNotification(operationResult.getMessage());
                } else {
                    this.getView().showSuccessNotification(operationResult.getMessage());
                }
                // 保存操作完成，清除修改标记，释放互斥锁
                SWCPageCache pageCache = new SWCPageCache(this.getView());
                pageCache.remove("ismodify");
                removeMutexLock();
                // 刷新页面到查看
                if (!"false".equals(formOperate.getOption().getVariableValue("isChangeViewStatusToView", null))) {
                    Object newPkId = formOperate.getOption().getVariableValue("currentPkId", null);
                    refreshPage(newPkId);
                }
            }
        }

    }

    private void refreshPage(Object newPkId) {
        // With no id returned, the page is not reloaded.
        if (newPkId == null) {
            return;
        }
        BaseView baseView = (BaseView) this.getView();
        BaseShowParameter formShowParameter = (BaseShowParameter) baseView.getFormShowParameter();
        // The id is written to the cached show parameter before loading, so later requests use the
        // record that was just loaded.
        formShowParameter.setPkId(newPkId);
        baseView.cacheFormShowParameter();
        baseView.load(newPkId);
    }

    private void mutextLock(FormOperate formOperate, BeforeDoOperationEventArgs args) {
        // Edit and modify-after-audit must obtain the "modify" lock for the record id; refresh
        // releases it instead.
        switch (formOperate.getOperateKey()) {
            case MODIFY_AFTER_AUDIT:
            case EDIT:
                String entityId = this.getView().getEntityId();
                String pkId = this.getModel().getDataEntity().getString("id");
                String groupId = MutexHelper.getMutexGroupId(entityId, "modify");
                DataMutex dataMutex = DataMutex.create();
                // A null or empty map means nobody holds the lock.
                Map<String, String> mutexLockInfo = getMutexLockInfo(entityId, pkId, groupId, dataMutex);
                // 加锁失败，不允许修改
                if (null != mutexLockInfo && !mutexLockInfo.isEmpty()) {
                    // 已加互斥锁
                    args.setCancel(true);
                    // 提示互斥信息
                    showMutexNotification(mutexLockInfo);
                    // A refused edit also forces the page back to view.
                    this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                    ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
                } else {
                    // 未加锁，加互斥锁
                    this.getPageCache().put(PKID, pkId);
                    // The id was cached under PKID just before this call so that pageRelease can
                    // release the lock when the page closes.
                    addMutexLock(entityId, pkId, groupId, dataMutex);
                }
                try {
                    // The mutex handle is closed on both branches; a close failure here is
                    // rethrown, while removeMutexLock only logs it.
                    dataMutex.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                break;
            case OPERATION_REFRESH:
                this.removeMutexLock();
                break;
        }

    }

    /**
     * 互斥提示
     */
    private void showMutexNotification(Map<String, String> mutexLockInfo) {
        String mutexUserId = mutexLockInfo.get("userid");
        String operkey = mutexLockInfo.get("opkey");
        // A message appears only when a user id is present and the lock's operation is "modify";
        // otherwise the cancellation is silent.
        if (!SWCStringUtils.isEmpty(mutexUserId) && SWCStringUtils.equals(operkey, "modify")) {
            // The user id must be numeric text for Long.parseLong; if no user info comes back,
            // nothing is shown.
            Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(mutexUserId));
            if (null != userInfo) {
                String mutexUserName = (String) userInfo.get("name");
                if (!SWCStringUtils.isEmpty(mutexUserName)) {
                    this.getView().showTipNotification(ResManager.loadKDString("{0}正在编辑该记录，当前无法进行修改。", "SWCNewHisBlockBaseDataCommEdit_2", "swc-hsbp-formplugin", mutexUserName));
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("网络互斥检测出有人正在编辑该记录，当前无法进行修改。", "SWCNewHisBlockBaseDataCommEdit_3", "swc-hsbp-formplugin"));
                }
            }
        }

    }

    private void removeMutexLock() {
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // Any Boolean under this key, even false, skips the release.
        Boolean value = pageCache.get(CACHE_NO_RELEASE_MUTEX_LOCK, Boolean.class);
        if (null == value) {
            String entityId = this.getView().getEntityId();
            String pkId = this.getModel().getDataEntity().getString("id");
            DataMutex dataMutex = DataMutex.create();
            try {
                // Releases under both operation names for the current record id; the close in
                // finally runs even if a release throws.
                dataMutex.release(pkId, entityId, "modify");
                dataMutex.release(pkId, entityId, EDIT);
            } finally {
                try {
                    dataMutex.close();
                } catch (IOException e) {
                    logger.error(e);
                }

            }

        }
    }


    /**
     * 获取已存在的互斥锁信息
     *
     * @return 互斥锁信息，未加锁时为空
     */
    private Map<String, String> getMutexLockInfo(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        // Arguments go in the order pkId, groupId, entityId, which differs from the order of this
        // method's parameters.
        return dataMutex.getLockInfo(pkId, groupId, entityId);
    }

    /**
     * 添加互斥锁
     */
    private void addMutexLock(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        // Taken under operation "modify", the same name that removeMutexLock and pageRelease
        // release.
        dataMutex.require(pkId, groupId, entityId, "modify");
    }

    @Override
    public void pageRelease(EventObject e) {
        // The cached id, not the current model id, is released; it differs after refreshPage loads
        // another record. removeMutexLock never clears this entry, so the release here also runs
        // after an earlier one.
        String pkIdStr = this.getPageCache().get(PKID);
        if (!SWCStringUtils.isEmpty(pkIdStr)) {
            // 注销互斥
            String entityId = this.getView().getEntityId();
            try (DataMutex dataMutex = DataMutex.create()) {
                dataMutex.release(pkIdStr, entityId, "modify");
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }

    }
}
