/*
 * List-page behaviour for base data under the history version model. preOpenForm completes the
 * caption with the form's own caption, and beforeCreateListColumns hides the insert button and
 * strips revise actions from operation columns on history lists. setFilter limits the current list
 * to current versions, and afterDoOperation clears the selection after a successful deletehis.
 * afterBindData hides the compare and more buttons on history lists. BaseDataHisHelper's isHisList
 * and isCurrList decide which kind of list the view is.
 */
package kd.swc.hsbp.formplugin.web.newhismodel;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;

/**
 * 历史版本：静态基础数据列表插件
 */
public final class SWCNewHisBaseDataList extends AbstractListPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter showParameter = e.getFormShowParameter();
        String caption = showParameter.getCaption();
        LocaleString formCaption = showParameter.getFormConfig().getCaption();
        if (caption != null) {
            // replace swaps every "null" occurrence for the form's localized caption; with form
            // caption "Item", "nullX" becomes "ItemX".
            if (caption.startsWith("null")) {
                String tittle = caption.replace("null", formCaption.getLocaleValue());
                showParameter.setCaption(tittle);
            }
            // The template is filled with an empty string, giving the bare localized suffix. A
            // caption equal to it gets the form caption prepended. The comparison uses the caption
            // as read before the replacement above.
            String hbpHisListCaption = ResManager.loadKDString("%s历史版本列表", "HisModelFormProcessor_1", "hrmp-hbp-formplugin", new Object[]{""});
            if (hbpHisListCaption.equals(caption)) {
                String tittle = formCaption.getLocaleValue() + caption;
                showParameter.setCaption(tittle);
            }
        }
    }

    /**
     * A package-private instance field rather than a constant; it holds the key of the button
     * hidden on every list.
     */
    String BTN_INSERT_DATA = "insertdatabtn";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // This button is hidden on every list, before the history check.
        this.getView().setVisible(Boolean.FALSE, new String[]{BTN_INSERT_DATA});
        if (BaseDataHisHelper.isHisList(this.getView())) {
            List<IListColumn> columnList = args.getListColumns();
            Iterator<IListColumn> it = columnList.iterator();
            while (it.hasNext()) {
                IListColumn col = it.next();
                String fieldKey = col.getListFieldKey();
                // Both operation column keys are searched, and the cast assumes they are
                // ListOperationColumn. Items are removed through the iterator so the list can
                // shrink during the walk.
                if ("listoperatecol".equals(fieldKey) || "hisoperation".equals(fieldKey)) {
                    List<OperationColItem> operationColItems = ((ListOperationColumn) col).getOperationColItems();
                    Iterator<OperationColItem> iterator = operationColItems.iterator();
                    while (iterator.hasNext()) {
                        OperationColItem next = iterator.next();
                        String operationKey = next.getOperationKey();
                        if ("revise".equals(operationKey)) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // super.setFilter is not called here, and a null filter list leaves the query unchanged.
        if (qFilters == null) {
            return;
        }
        boolean isCurrList = BaseDataHisHelper.isCurrList(this.getView());
        if (isCurrList) {
            // Restricts the current list to rows flagged as the current version.
            QFilter currentDataFilter = new QFilter("iscurrentversion","=",Boolean.TRUE);
            qFilters.add(currentDataFilter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult == null) {
            return;
        }
        boolean success = operationResult.isSuccess();
        // The selection is cleared only on a successful deletehis, so removed rows do not stay
        // selected.
        if (success && "deletehis".equals(operateKey)) {
            IListView view = (IListView) this.getView();
            view.clearSelection();
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        boolean isHisList = BaseDataHisHelper.isHisList(this.getView());
        if (isHisList) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"btlhiscompare", "bar_more"});
        }
    }
}
