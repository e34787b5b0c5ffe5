/*
 * Form plugin for a list shown inside an embedded panel of a parent form. After binding, it works
 * out an effective status from the "status" and "isOnlyView" custom parameters and hides the add,
 * modify and delete toolbar items unless that status is "A" or "C". It then renames the "advconap"
 * toolbar after the parent's embedded control named by "embedform_panel". Before an "edit"
 * operation runs, it cancels the operation when two or more rows are selected.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;

/**
 * 多对多的数据页面，仅用于界面的相关操作
 * 
 */
public final class FileMultiDataListPlugin extends AbstractFormPlugin {

    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(FileMultiDataListPlugin.class);
    /**
     * 新增
     */
    private static final String ADVBAR_SAVE = "advconbaritemapadd";
    /**
     * 修改
     */
    private static final String ADVBAR_MODIFY = "advconbaritemapmodify";
    /**
     * 删除
     */
    private static final String ADVBAR_DELETE = "advconbaritemapdelete";

    @Override
    public void afterBindData(EventObject eventObject) {
        String statusJudge = (String)this.getView().getFormShowParameter().getCustomParam("status");
        logger.info("FileMultiDataListPlugin.afterBindData...statusJudge...1...statusJudge={}", statusJudge);
        // An isOnlyView of "true" overrides any status with "B". For example, status "A" with
        // isOnlyView "true" becomes "B", and the buttons are hidden.
        String isOnlyView = (String)this.getView().getFormShowParameter().getCustomParam("isOnlyView");
        if ("true".equals(isOnlyView)) {
            logger.info("FileMultiDataListPlugin.afterBindData...2...isOnlyView={}", isOnlyView);
            statusJudge = "B";
        }
        logger.info("FileMultiDataListPlugin.afterBindData...statusJudge...3...statusJudge={}", statusJudge);
        // The default must be set before the switch, because switching on a null String throws
        // NullPointerException. A missing status therefore ends in the hiding branch.
        if (statusJudge == null) {
            statusJudge = "E";
        }
        // Only "A" and "C" keep the buttons. "B" and every other value, including the "E" default,
        // hide them.
        switch (statusJudge) {
            case "A":
            case "C":
                break;
            case "B":
                this.showView();
                break;
            default:
                this.showView();
                break;
        }
        // 修改Toolbar名称
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The control is looked up on the parent view, not this list. The null check skips the
        // renaming when the parent returns no control for that key.
        EmbedForm embedForm = this.getView().getParentView()
            .getControl(String.valueOf(customParams.get("embedform_panel")));
        if (embedForm != null) {
            Map<String, Object> props = new HashMap<>(1);
            props.put("text", embedForm.getName());
            this.getView().updateControlMetadata("advconap", props);
        }
    }

    /**
     * 查看时，不允许操作
     */
    private void showView() {
        // Hides all three maintenance buttons in one call, leaving the list read-only from the
        // toolbar.
        this.getView().setVisible(Boolean.FALSE, ADVBAR_SAVE, ADVBAR_MODIFY, ADVBAR_DELETE);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        if ("edit".equals(operate.getOperateKey())) {
            // The cast assumes this plugin is attached to a list view.
            ListSelectedRowCollection selectedRows = ((ListView)this.getView()).getSelectedRows();
            // A null selection or fewer than two rows lets edit continue. For example, three
            // selected rows cancel the operation and show a tip asking for one row.
            if (selectedRows != null && selectedRows.size() >= 2) {
                args.setCancel(true);
                this.getView().showTipNotification(
                    ResManager.loadKDString("请选择一行数据进行操作。", "FileMultiDataListPlugin_0", "swc-hsbp-formplugin", new Object[0]));
            }
        }
    }
}
