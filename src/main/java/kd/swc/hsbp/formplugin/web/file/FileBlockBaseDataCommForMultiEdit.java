/*
 * Edit plugin for the multi-record variant. New records take their link property and value from
 * the parent page's show parameters, looked up by parent page id without that page's plugins.
 * Opening in EDIT status sets status A before binding and clears the change flag.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 文件区间基础数据通用编辑插件（多条）
 */
public final class FileBlockBaseDataCommForMultiEdit extends SWCDataBaseEdit {

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        final IFormView parentView =
            this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView == null) {
            // Without a parent view, the new record is left as created.
            return;
        }
        final FormShowParameter parameter = parentView.getFormShowParameter();
        final String customerKeyProp = (String)parameter.getCustomParam("customerKeyProp");
        if (customerKeyProp != null) {
            // 设置关联基类ID
            final Object customerKeyValue = parameter.getCustomParam("customerKeyValue");
            this.getModel().setValue(customerKeyProp, customerKeyValue);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        final OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.EDIT.equals(status)) {
            this.getView().getModel().setValue("status", "A");
            // Clearing the data-changed flag keeps the assignment of A from counting as an unsaved
            // edit.
            this.getModel().setDataChanged(false);
        }
    }
}
