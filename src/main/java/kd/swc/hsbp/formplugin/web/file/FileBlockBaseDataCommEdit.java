/*
 * Drives the edit form for a block of base data. After binding, it puts the form into view mode
 * and picks the visible toolbar buttons from a status code. The edit operation first takes a
 * "modify" DataMutex lock on the record and is cancelled if another holder exists. It then sets
 * status A and marks ismodify in the page cache so later binds keep the edit layout. Saving checks
 * that the main entity still has the expected status, then clears ismodify, releases the lock and
 * refreshes; the refresh operation and page release also release the lock.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.enums.SWCHisBaseDataType;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 文件区间基础数据通用编辑插件
 */
public class FileBlockBaseDataCommEdit extends AbstractBasePlugIn {

    private static final Log logger = LogFactory.getLog(FileBlockBaseDataCommEdit.class);
    
    /** 取消/保存按钮 */
    private static final String ADVBAR_CANCEL = "advbar_cancel";
    private static final String ADVBAR_SAVE = "advbar_save";

    /** 修改单据状态按钮 */
    private static final String ADVBAR_MODIFY = "advbar_modify";
    
    /**
     * Operation key that takes the lock in mutextLock and switches the form to edit in
     * beforeDoOperation.
     */
    private static final String EDIT = "edit";

    /**
     * Page-cache key that holds the id of the record locked by edit; pageRelease reads it to
     * release that lock when the page closes.
     */
    private static final String PKID = "pkid";

    /**
     * 不释放锁标识的缓存键
     */
    private static final String CACHE_NO_RELEASE_MUTEX_LOCK = "noreleaseLock";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        final FormShowParameter parameter = getView().getFormShowParameter();
        // The key property and its value come from the opener's custom params; without
        // customerKeyProp nothing is set on the new record.
        final String customerKeyProp = (String)parameter.getCustomParam("customerKeyProp");
        if (customerKeyProp != null) {
            // 设置关联基类ID
            final Object customerKeyValue = parameter.getCustomParam("customerKeyValue");
            getModel().setValue(customerKeyProp, customerKeyValue);
        }
    }

    /*
     * 加载界面插件，注册监听事件
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only item clicks from advtoolbar reach itemClick.
        addItemClickListeners("advtoolbar");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            // 取消
            case ADVBAR_CANCEL:
                // An id of 0 means the record was never saved, so its status is left as is; either
                // way the refresh operation runs, and refresh is also the key on which mutextLock
                // releases the lock. Dropping ismodify lets the refresh's afterBindData recompute
                // the buttons.
                new SWCPageCache(this.getView()).remove("ismodify");
                if (getModel().getDataEntity().getLong("id") != 0L) {
                    getView().setStatus(OperationStatus.VIEW);
                }
                showCancelPage();
                break;
            // 修改单据状态
            case ADVBAR_MODIFY:
                break;
            default:
                break;
        }
    }

    private void showCancelPage() {
        this.getView().invokeOperation("refresh");
    }

    /**
     * 绑定数据后按状态控制界面
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // 编辑状态
        Boolean isModify = pageCache.get("ismodify", Boolean.class);
        // Any of three conditions leaves the current layout untouched: ismodify in the page cache
        // (set by the edit operation), ismodify true in the show parameters, or an ADDNEW status.
        if (isModify != null && isModify) {
            return;
        }
        final Boolean paramIsModify = (Boolean)this.getView().getFormShowParameter().getCustomParam("ismodify");
        if (paramIsModify != null && paramIsModify) {
            return;
        }
        final OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.equals(status)) {
            return;
        }
        final String statusParam = (String)this.getView().getFormShowParameter().getCustomParam("status");
        String statusJudge = dynamicObject.getString("status");
        logger.info("FileBlockBaseDataCommEdit.afterBindData...statusJudge...1...statusJudge={}", statusJudge);
        // Order of precedence: the record's own status, then a status custom param, then
        // isOnlyView "true", which forces B. For example, record status C with no param and
        // isOnlyView "true" gives B, so the modify button is hidden.
        if (statusParam != null) {
            statusJudge = statusParam;
        }
        logger.info("FileBlockBaseDataCommEdit.afterBindData...statusJudge...2...statusJudge={}", statusJudge);
        final String isOnlyView = (String)this.getView().getFormShowParameter().getCustomParam("isOnlyView");
        if ("true".equals(isOnlyView)) {
            logger.info("FileBlockBaseDataCommEdit.afterBindData...3...isOnlyView={}", isOnlyView);
            statusJudge = "B";
        }
        logger.info("FileBlockBaseDataCommEdit.afterBindData...statusJudge...4...statusJudge={}", statusJudge);
        // 页面控制器
        switch (statusJudge) {
            // A and C lead to the same toolbar, with save and cancel hidden and modify shown; B
            // and any other code hide all three buttons.
            case "A":
                this.showViewBeforeAudit();
                break;
            case "B":
                this.showView();
                break;
            case "C":
                this.showViewAfterAudit();
                break;
            default:
                this.showView();
                break;
        }
    }

    /**
     * 查看界面处理
     */
    private void showView() {
        // All three show methods set both the show-parameter status and the bill status to VIEW;
        // they differ only in whether modify is visible.
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
        this.getView().setVisible(Boolean.FALSE, new String[] {ADVBAR_SAVE, ADVBAR_CANCEL});
        this.getView().setVisible(Boolean.FALSE, new String[] {ADVBAR_MODIFY});
    }

    /**
     * 查看界面处理
     */
    private void showViewBeforeAudit() {
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
        this.getView().setVisible(Boolean.FALSE, new String[] {ADVBAR_SAVE, ADVBAR_CANCEL});
        this.getView().setVisible(Boolean.TRUE, new String[] {ADVBAR_MODIFY});
    }

    /**
     * 查看界面处理
     */
    private void showViewAfterAudit() {
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
        this.getView().setVisible(Boolean.TRUE, new String[] {ADVBAR_MODIFY});
        this.getView().setVisible(Boolean.FALSE, new String[] {ADVBAR_SAVE, ADVBAR_CANCEL});
    }

    /**
     * 返回当前主实体类型
     * 
     * @return 当前主实体类型
     */
    protected SWCHisBaseDataType getBaseDataType() {
        return SWCHisBaseDataType.TSHISBLOCKBASEDATA;
    }

    /**
     * 操作前加锁及状态处理
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // The page id is handed to the operation as a variable for every operation key, before any
        // locking.
        operate.getOption().setVariableValue("pageId", this.getView().getPageId());
        // 互斥加锁
        this.mutextLock(operate, args);
        // 加锁失败
        if (args.isCancel()) {
            // mutextLock cancels args when someone else holds the lock; returning here keeps the
            // edit switch and the save checks from running on a cancelled operation.
            return;
        }
        // 进入编辑状态
        if (EDIT.equals(operate.getOperateKey())) {
            // The status change is wrapped in beginInit and endInit, and the data-changed flag is
            // reset, so setting A is not recorded as a user change.
            this.getView().getModel().beginInit();
            this.getView().getModel().getDataEntity().set("status", "A");
            this.getModel().setDataChanged(false);
            this.getView().getModel().endInit();
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            // The EDIT status is cached with the show parameter, and ismodify then stops
            // afterBindData from switching the form back to view.
            this.getView().cacheFormShowParameter();
            this.getView().setVisible(Boolean.TRUE, new String[] {ADVBAR_SAVE, ADVBAR_CANCEL});
            final SWCPageCache pageCache = new SWCPageCache(this.getView());
            pageCache.put("ismodify", Boolean.TRUE);
        }
        // 编辑状态保存
        if ("save".equals(operate.getOperateKey())) {
            // 校验主数据状态
            this.validateMainEntityStatus(args);
            String statusParam = (String)this.getView().getFormShowParameter().getCustomParam("status");
            // Only when the form was opened with status C does the save operation get a status
            // variable; other codes pass nothing.
            if (statusParam != null && "C".equals(statusParam)) {
                operate.getOption().setVariableValue("status", "C");
            }
        }
    }

    /**
     * 保存校验主数据状态
     * @param args 操作前事件参数
     */
    private void validateMainEntityStatus(final BeforeDoOperationEventArgs args) {
        final String mainEntityNumber = (String)this.getView().getFormShowParameter().getCustomParam("mainEntityNumber");
        final String mainDataId = (String)this.getView().getFormShowParameter().getCustomParam("mainDataId");
        final String status = (String)this.getView().getFormShowParameter().getCustomParam("status");
        // The check runs only when all three custom params are non-empty, otherwise save goes
        // ahead unchecked. Example: mainDataId "1001" and status "C" query for id 1001 with status
        // C, and the save is cancelled with an error if no such row exists. A non-numeric
        // mainDataId makes Long.parseLong throw.
        if (SWCStringUtils.isNotEmpty(mainEntityNumber) && SWCStringUtils.isNotEmpty(mainDataId) && SWCStringUtils.isNotEmpty(status)) {
            final SWCDataServiceHelper mainEntityOrm = new SWCDataServiceHelper(mainEntityNumber);
            QFilter qFilter = new QFilter("status", "=", status);
            qFilter.and("id", "=", Long.parseLong(mainDataId));
            boolean isExists = mainEntityOrm.isExists(new QFilter[] {qFilter});
            if (!isExists) {
                args.setCancel(true);
                getView().showErrorNotification(ResManager.loadKDString("数据状态已更新，请刷新后再试。",
                    "SWCNewHisBlockBaseDataCommEdit_1", "swc-hsbp-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 操作后处理
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Read before the result check; the value "0" marks an unsaved record in the cancel-modify
        // branch.
        final String pkId = this.getModel().getDataEntity().getString("id");
        FormOperate operate = (FormOperate)args.getSource();
        OperationResult operationResult = args.getOperationResult();
        if (null != operationResult && operationResult.isSuccess()) {
            // 保存成功后释放锁并刷新
            if ("save".equals(operate.getOperateKey())) {
                SWCPageCache pageCache = new SWCPageCache(this.getView());
                // ismodify is removed before the refresh so the next afterBindData applies the
                // status layout again.
                pageCache.remove("ismodify");
                this.removeMutexLock();
                this.getView().setStatus(OperationStatus.VIEW);
                ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
                getView().invokeOperation("refresh");
            }
            if ("donothing_edit".equals(operate.getOperateKey())) {
                this.setViewEdit();
            }
            if ("donothing_cancelmodify".equals(operate.getOperateKey())) {
                // A saved record goes back to view and reloads. An unsaved one instead shows again
                // the embedded form named by embedform_panel on the parent view, and
                // sendFormAction pushes that to the parent.
                if (pkId != null && !"0".equals(pkId)) {
                    this.getView().setStatus(OperationStatus.VIEW);
                    getView().invokeOperation("refresh");
                } else {
                    final IFormView parentView = this.getView().getParentView();
                    final EmbedForm embedForm = parentView
                        .getControl((String)this.getView().getFormShowParameter().getCustomParam("embedform_panel"));
                    if (embedForm != null) {
                        embedForm.showForm();
                        this.getView().sendFormAction(parentView);
                    }
                }
            }
        }
    }

    /**
     * 用户提供客户化设置的方法
     */
    private void setViewEdit() {
    }

    /**
     * 单据标注：获取加锁数据
     *
     * @param operate 当前操作
     * @param args 操作前事件参数
     */
    private void mutextLock(FormOperate operate, BeforeDoOperationEventArgs args) {
        final String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case EDIT:
                final String entityId = getView().getEntityId();
                final String pkId = this.getModel().getDataEntity().getString("id");
                final String groupId = MutexHelper.getMutexGroupId(entityId, "modify");
                // Lock info is read and the lock taken inside one DataMutex scope that
                // try-with-resources closes afterwards, and a checked IOException from it is
                // rethrown unchecked. Null or empty info means no holder, so the id is cached
                // under pkid and the lock is required. Otherwise the operation is cancelled, the
                // holder is reported and the form stays in view.
                try (DataMutex dataMutex = DataMutex.create()) {
                    final Map<String, String> mutexLockInfo = this.getMutexLockInfo(entityId, pkId, groupId, dataMutex);
                    if (null == mutexLockInfo || mutexLockInfo.isEmpty()) {
                        this.getPageCache().put(PKID, pkId);
                        this.addMutexLock(entityId, pkId, groupId, dataMutex);
                    } else {
                        args.setCancel(true);
                        this.showMutexNotification(mutexLockInfo);
                        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                        ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                break;
            // 刷新
            case "refresh":
                this.removeMutexLock();
                break;
            default:
                break;
        }
    }

    /**
     * 单据标注：弹出提示
     *
     * @param mutexLockerInfo 锁信息
     */
    private void showMutexNotification(Map<String, String> mutexLockerInfo) {
        final String uid = mutexLockerInfo.get("userid");
        final String opkey = mutexLockerInfo.get("opkey");
        // Only a lock held for modify with a known user id produces a message; any other holder
        // still cancels the operation, but silently.
        if (SWCStringUtils.isEmpty(uid) || !SWCStringUtils.equals(opkey, "modify")) {
            return;
        }
        final Map<String, Object> userinfo = UserServiceHelper.getUserInfoByID(Long.parseLong(uid));
        if (null == userinfo) {
            return;
        }
        String name = (String)userinfo.get("name");
        // With a user name the tip names the editor; without one a generic tip is shown.
        if (!SWCStringUtils.isEmpty(name)) {
            this.getView().showTipNotification(ResManager.loadKDString("{0}正在编辑该记录，当前无法进行修改。",
                "SWCNewHisBlockBaseDataCommEdit_2", "swc-hsbp-formplugin", new Object[] {name}));
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("网络互斥检测出有人正在编辑该记录，当前无法进行修改。",
                "SWCNewHisBlockBaseDataCommEdit_3", "swc-hsbp-formplugin", new Object[0]));
        }
    }

    /**
     * 单据标注：移除加锁数据
     */
    private void removeMutexLock() {
        final SWCPageCache pageCache = new SWCPageCache(this.getView());
        final Boolean noRelaseMutextLock = pageCache.get(CACHE_NO_RELEASE_MUTEX_LOCK, Boolean.class);
        // Any value stored under noreleaseLock, true or false, suppresses the release; only an
        // absent entry lets the release through.
        if (null == noRelaseMutextLock) {
            final String entityId = getView().getEntityId();
            final String pkId = this.getModel().getDataEntity().getString("id");
            try (DataMutex dataMutex = DataMutex.create()) {
                dataMutex.release(pkId, entityId, "modify");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private Map<String, String> getMutexLockInfo(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        return dataMutex.getLockInfo(pkId, groupId, entityId);
    }

    private void addMutexLock(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        dataMutex.require(pkId, groupId, entityId, "modify");
    }

    @Override
    public void pageRelease(EventObject eventObject) {
        String pkId = this.getPageCache().get(PKID);
        // pkid is cached only after a successful edit lock, so pages that never entered edit
        // release nothing here.
        if (!SWCStringUtils.isEmpty(pkId)) {
            String entityId = getView().getEntityId();
            try (DataMutex dataMutex = DataMutex.create()) {
                dataMutex.release(pkId, entityId, "modify");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
