/*
 * Stand-in for the platform's list view: a page over the records of a bill form's entity. Opening
 * it initialises the filter container, asks the list plugins for filters, builds the columns and
 * queries the store; refresh asks for the filters again on the same filter list. Operations of
 * type new, modify, copy and view open the bill form, delete removes the selected records. The
 * show parameter's bill form and list filters, when given, choose and filter the records.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import standin.DataStore;
import standin.FormMeta;

public class ListView extends FormView implements IListView {

    private final List<QFilter> filters = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private List<DynamicObject> rows = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private List<IListColumn> listColumns = new ArrayList<>();

    public ListView(FormShowParameter parameter, FormMeta meta) {
        super(parameter, meta);
    }

    @Override
    public String getBillFormId() {
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        return billFormId == null ? meta.billFormId() : billFormId;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Selects the rows with these primary keys, as the user does by ticking them. */
    public void selectRows(Object... pks) {
        selectedRows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    @Override
    public void clearSelection() {
        selectedRows = new ListSelectedRowCollection();
    }

    /** The columns (from the metadata's columns; those with items are operation columns) after the plugins. */
    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    private void fireList(Consumer<IListPlugin> event) {
        fire(p -> {
            if (p instanceof IListPlugin) {
                event.accept((IListPlugin) p);
            }
        });
    }

    @Override
    protected void loadData() {
        // a list holds no record of its own
    }

    @Override
    protected void bindData() {
        JSONArray columns = meta.filters();
        for (int i = 0; i < columns.size(); i++) {
            JSONObject column = columns.getJSONObject(i);
            FilterField field = new FilterField(column.getString("field"), column.getString("ref"));
            CommonFilterColumn filterColumn = field.getRefEntityId() == null ? new CommonFilterColumn(field)
                : new CommonBaseDataFilterColumn(field);
            filterColumn.setMustInput(column.getBooleanValue("mustInput"));
            filterColumns.add(filterColumn);
        }
        if (meta.control("filtercontainerap") != null) {
            FilterContainer container = getControl("filtercontainerap");
            container.fireInit(new FilterContainerInitEvent(container, filterColumns));
        }
        fireList(p -> p.filterContainerInit(new FilterContainerInitArgs(filterColumns)));
        BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(this);
        JSONArray columnMetas = meta.json().getJSONArray("columns");
        for (int i = 0; columnMetas != null && i < columnMetas.size(); i++) {
            JSONObject column = columnMetas.getJSONObject(i);
            JSONArray operations = column.getJSONArray("items");
            columnsArgs.getListColumns().add(operations == null ? new ListColumn(column.getString("key"))
                : new ListOperationColumn(column.getString("key"), operations.toJavaList(String.class)));
        }
        fireList(p -> p.beforeCreateListColumns(columnsArgs));
        listColumns = columnsArgs.getListColumns();
        refresh();
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /** Asks the list plugins for filters on the list's own filter list and queries again. */
    public void refresh() {
        fireList(p -> p.setFilter(new SetFilterEvent(this, filters)));
        List<QFilter> all = new ArrayList<>(filters);
        if (parameter instanceof ListShowParameter) {
            all.addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
        }
        String entity = getBillFormId() == null ? model.getDataEntityType().getName() : FormMeta.get(getBillFormId()).entity();
        rows = DataStore.get().query(entity, all.toArray(new QFilter[0]));
    }

    @Override
    protected OperationResult doOperation(FormOperate operate) {
        OperationResult result = new OperationResult();
        ListSelectedRowCollection chosen = operate.getListSelectedData().isEmpty() ? selectedRows : operate.getListSelectedData();
        switch (operate.getType()) {
            case "new":
                showBill(OperationStatus.ADDNEW, null);
                break;
            case "modify":
            case "copy":
            case "view":
                if (chosen.isEmpty()) {
                    result.setSuccess(false);
                    result.setMessage("no row selected");
                    break;
                }
                Object pk = chosen.get(0).getPrimaryKeyValue();
                showBill("view".equals(operate.getType()) ? OperationStatus.VIEW : "copy".equals(operate.getType())
                    ? OperationStatus.ADDNEW : OperationStatus.EDIT, pk);
                break;
            case "delete":
                for (ListSelectedRow row : chosen) {
                    if (DataStore.get().delete(model.getDataEntityType().getName(), row.getPrimaryKeyValue())) {
                        result.getSuccessPkIds().add(row.getPrimaryKeyValue());
                    }
                }
                refresh();
                break;
            case "refresh":
                refresh();
                break;
            default:
                return super.doOperation(operate);
        }
        return result;
    }

    /** Opens the bill form from the list: beforeShowBill on the list plugins, then showForm. */
    private void showBill(OperationStatus status, Object pk) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(getBillFormId());
        bill.setStatus(status);
        if (status == OperationStatus.ADDNEW) {
            if (pk != null) {
                bill.setCustomParam("copyFrom", pk);
            }
        } else {
            bill.setPkId(pk);
        }
        fireList(p -> p.beforeShowBill(new BeforeShowBillFormEvent(this, bill)));
        showForm(bill);
    }
}
