/*
 * Edit-page behaviour for base data under the history version model. On history pages, setView
 * locks the creating org and number fields, and afterBindData hides save-and-new. When a
 * his_action insert action opens the page, afterCreateNewData copies bsed and bsled from the
 * record whose id arrives as currentDataId. After the change operation, save-and-new is hidden as
 * well.
 */
package kd.swc.hsbp.formplugin.web.newhismodel;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 历史版本：静态基础数据编辑页插件
 */
public final class SWCNewHisBaseDataEdit extends AbstractBasePlugIn {

    @Override
    public void setView(IFormView formView) {
        super.setView(formView);
        // The lock is applied when the view is attached, before data binds. The null checks skip
        // forms that lack either control.
        if (BaseDataHisHelper.isHisPage(this.getView())) {
            MainOrgEdit mainOrgEdit = this.getView().getControl("createorg");
            if (mainOrgEdit != null) {
                mainOrgEdit.setEnable(null, false, 0);
            }
            TextEdit textEdit = this.getView().getControl("number");
            if (textEdit != null) {
                textEdit.setEnable(null, false, 0);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 版本变更操作，新建页面初始化有效起始日
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String action = (String) customParams.get("his_action");
        // Only these two his_action values trigger the copy; any other value, or none, leaves the
        // new record's defaults.
        if ("open_insert_data_page".equals(action) || "open_insert_new_data_page".equals(action)) {
            String entityName = this.getModel().getDataEntity().getDataEntityType().getName();
            // Only bsed is checked for existence, and bsled is assumed to exist alongside it.
            // Entities without bsed skip the query entirely.
            IDataEntityProperty bsed = this.getModel().getDataEntity().getDataEntityType().getProperties().get("bsed");
            if (bsed != null) {
                SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper(entityName);
                QFilter idFilter = new QFilter("id", "=", customParams.get("currentDataId"));
                // Reads a single record by the currentDataId parameter; if none matches, the new
                // record keeps its default dates.
                DynamicObject currentData = swcDataServiceHelper.queryOne("bsed,bsled", new QFilter[]{idFilter});
                if (currentData != null) {
                    this.getModel().setValue("bsed", currentData.get("bsed"));
                    this.getModel().setValue("bsled", currentData.get("bsled"));
                    this.getView().updateView("bsed");
                    this.getView().updateView("bsled");
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The button is hidden for the change key whatever the operation result, since success is
        // not checked here.
        if (SWCStringUtils.equals(operateKey, "change")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_saveandnew"});
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        if (BaseDataHisHelper.isHisPage(this.getView())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_saveandnew"});
        }
    }
}
