/*
 * Configures a step list page from parameters passed by the page that opened it. After data
 * binding it walks the toolbar metadata of the list's bill form and hides or disables each button
 * or sub-button that the comma-separated "buttons" parameter does not name; without that parameter
 * it hides only close buttons that have no sub-items. As a filter-container listener it narrows
 * the common filter columns to those named in "comfilterctls", always keeping required ones, and
 * seeds default values from "defaultOrgs" and "defaultCommonFilterMap". Bill forms opened from the
 * list go through CalStepHelper.setPageDrawer before they are shown.
 */
package kd.swc.hsbp.formplugin.web.calstep;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.swc.hsbp.business.calstep.CalStepHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SWCStepList extends AbstractListPlugin implements FilterContainerInitListener {

    @Override
    public void initialize() {
        // The listener is registered here so it is in place before the filter container fires its
        // init event; if the page has no control with this key, the filter callbacks below never
        // run.
        FilterContainer filterContainer = this.getControl("filtercontainerap");
        if (filterContainer != null) {
            filterContainer.addFilterContainerInitListener(this);
        }
    }


    @Override
    public void afterBindData(EventObject e) {
        setButtonShow();
    }

    private void setButtonShow() {
        String buttons = (String) this.getView().getFormShowParameter().getCustomParam("buttons");
        String billFormId = ((IListView) this.getView()).getBillFormId();
        // The toolbar comes from cached form metadata as a list of maps, each with an id, an opk
        // and an optional items list of sub-buttons.
        Map<String, Object> toolBar = FormMetadataCache.getListToolBar(billFormId);
        List items = (List) toolBar.get("items");
        if (SWCStringUtils.isEmpty(buttons)) {
            removeCloseBtn(items);
            return;
        }
        // Set of button ids to keep, with duplicates collapsed. For example, "btnnew,btnsave"
        // leaves only those two ids untouched.
        Set<String> buttonSet = Arrays.stream(buttons.split(",")).collect(Collectors.toSet());
        Map<String, Set<String>> buttonMap = new HashMap<>();
        for (Object item : items) {
            if (item instanceof Map) {
                Map parentBtn = (Map) item;
                String id = (String) parentBtn.get("id");
                String opk = (String) parentBtn.get("opk");
                Set<String> subBtns = buttonMap.computeIfAbsent(id, o -> new HashSet<>(16));
                Object subItems = parentBtn.get("items");
                boolean isHasSub = false;
                // isHasSub becomes true as soon as one sub-button is on the list; every sub-button
                // not on the list is hidden one by one.
                if (subItems instanceof List && ((List) subItems).size() > 0) {
                    for (Object subItem : (List) subItems) {
                        if (subItem instanceof Map) {
                            Map subtBtn = (Map) subItem;
                            String subId = (String) subtBtn.get("id");
                            subBtns.add(subId);
                            if (buttonSet.contains(subId)) {
                                isHasSub = true;
                            } else {
                                this.getView().setVisible(Boolean.FALSE, new String[]{subId});
                            }
                        }
                    }
                }
                // A parent not on the list stays visible if any of its sub-buttons survive, so the
                // dropdown is still reachable; if it also has an operation key it is disabled so
                // that clicking it runs nothing. For example, parent with subs a and b and
                // buttons="a" leaves the parent shown, a shown and b hidden. A parent with no
                // surviving sub-button is hidden.
                if (!buttonSet.contains(id)) {
                    if (isHasSub) {
                        if (SWCStringUtils.isNotEmpty(opk)) {
                            this.getView().setEnable(Boolean.FALSE, new String[]{id});
                        }
                    } else {
                        this.getView().setVisible(Boolean.FALSE, new String[]{id});
                    }
                }
            }
        }
    }

    /**
     * Runs only when no button list was passed: it hides top-level buttons whose opk is "close"
     * and that have no sub-items, and leaves all other buttons as they are.
     */
    private void removeCloseBtn(List items) {
        for (Object item : items) {
            if (item instanceof Map) {
                Map parentBtn = (Map) item;
                String id = (String) parentBtn.get("id");
                String opk = (String) parentBtn.get("opk");
                if (SWCStringUtils.equals(opk, "close")) {
                    Object subItems = parentBtn.get("items");
                    if (!(subItems instanceof List) || ((List) subItems).isEmpty()) {
                        this.getView().setVisible(Boolean.FALSE, new String[]{id});
                    }
                }
            }
        }
    }


    /**
     * Column removal happens only when comfilterctls names at least one non-blank field. The list
     * is narrowed in place through the iterator, and a column survives if it is required or
     * listed. A value of "," gives an empty set, so every column stays. Each column is cast to
     * CommonFilterColumn.
     */
    @Override
    public void filterContainerInit(FilterContainerInitEvent filterContainerInitEvent) {
        List<FilterColumn> commonFilterColumns = filterContainerInitEvent.getCommonFilterColumns();
        String comfilterctls = (String) this.getView().getFormShowParameter().getCustomParam("comfilterctls");
        if (SWCStringUtils.isNotEmpty(comfilterctls)) {
            Set<String> columns = Arrays.stream(comfilterctls.split(",")).filter(SWCStringUtils::isNotEmpty).collect(Collectors.toSet());
            if (columns.size() < 1) {
                return;
            }
            Iterator<FilterColumn> iterator = commonFilterColumns.iterator();
            while (iterator.hasNext()) {
                CommonFilterColumn column = (CommonFilterColumn) iterator.next();
                String fieldName = column.getFieldName();
                if (!column.isMustInput() && !columns.contains(fieldName)) {
                    iterator.remove();
                }
            }

        }
    }

    /**
     * This overload sets default values and removes nothing. A base-data column that refers to
     * bos_org gets defaultOrgs first. After that, any column whose field name is a key in
     * defaultCommonFilterMap gets that list, so a map entry overrides the org default for the same
     * column.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        Map<String, List<Object>> defaultCommonFilterMap = (Map<String, List<Object>>) this.getView().getFormShowParameter().getCustomParam("defaultCommonFilterMap");
        List<Object> defOrgs = (List<Object>) this.getView().getFormShowParameter().getCustomParam("defaultOrgs");
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            CommonFilterColumn column = (CommonFilterColumn) commonFilterColumn;
            if (column instanceof CommonBaseDataFilterColumn) {
                String refEntityId = column.getFilterField().getRefEntityId();
                if (SWCStringUtils.equals(refEntityId, "bos_org") && defOrgs != null) {
                    column.setDefaultValues(defOrgs);
                }
            }
            String fieldName = column.getFieldName();
            if (defaultCommonFilterMap != null) {
                List<Object> values = defaultCommonFilterMap.get(fieldName);
                if (values != null) {
                    column.setDefaultValues(values);
                }
            }
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter parameter = e.getParameter();
        // Hands the view and the show parameter of the bill about to open to CalStepHelper, which
        // decides how the bill is displayed.
        CalStepHelper.setPageDrawer(this.getView(), parameter);
    }
}
