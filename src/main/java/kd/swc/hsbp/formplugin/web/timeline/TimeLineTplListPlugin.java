/*
 * List plugin that intercepts the copy operation and cancels it with a tip when more than one row
 * is selected. Every other operation passes through unchanged.
 */
package kd.swc.hsbp.formplugin.web.timeline;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

import org.apache.commons.collections4.CollectionUtils;

public final class TimeLineTplListPlugin extends SWCDataBaseList {

    /**
     * Only the copy key triggers a check; any other key leaves args untouched.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String opKey = formOperate.getOperateKey();
        switch (opKey) {
            case "copy":
                // 禁止复制多数据
                copyCheck(args);
                break;
            default:
                break;
        }
    }

    /**
     * description: 校验复制操作，超过1条数据，弹窗提示
     *
     * @param args
     */
    private void copyCheck(BeforeDoOperationEventArgs args) {
        // 条件：复制超过1条，禁止操作
        // 操作参数中没有选中数据时，取列表的选中行
        ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
        // When the operation carries no selection, the list's own selected rows are used instead.
        if (CollectionUtils.isEmpty(listSelectedRowCollection)) {
            listSelectedRowCollection = this.getSelectedRows();
        }
        // 超过1条数据
        if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("不支持批量复制，请重新选择数据。", "TimeLineTplListPlugin_1",
                    "swc-hsbp-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }
}
