/*
 * Replaces the list's standard bill list control with an SWCEntityTypeBillList built on the entity
 * type of the list's bill form, and makes the list model use that same entity type. The
 * replacement is built once per plugin instance, on the first onGetControl for billlistap. It is
 * then written into the view's control tree in place of the control with the same key.
 */
package kd.swc.hsbp.formplugin.web.dynamiclist;

import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public class SWCDynamicListPlugin extends SWCDataBaseList{
    private static final String KEY_BILL_LIST_AP = "billlistap";
    private SWCEntityTypeBillList billList;

    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {
        super.getEntityType(args);
        // Overrides whatever type the base class set with the main entity type looked up from the
        // list's bill form id.
        args.setNewEntityType(getEntityType());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        BillList customControl = null;
        // Only billlistap is replaced; every other key keeps the control the base class supplied.
        if (KEY_BILL_LIST_AP.equals(key)) {
            // 表格控件
            customControl = createBillList(key);
        }
        if (customControl != null){
            args.setControl(customControl);
        }
    }
    public MainEntityType getEntityType(){
        // The view is cast to ListView, so this plugin only works on a list view; the type comes
        // from EntityMetadataCache keyed by getBillFormId.
        return EntityMetadataCache.getDataEntityType(((ListView)this.getView()).getBillFormId());
    }

    /**
     * 构造表格控件
     *
     * @param key 控件标识
     * @return 表格控件
     */
    private BillList createBillList(String key) {
        // The instance is kept in a field, so repeated onGetControl calls return it instead of
        // building and inserting a new one.
        if (billList != null) {
            return billList;
        }
        MainEntityType entityType = getEntityType();
        billList = new SWCEntityTypeBillList(entityType);
        billList.setKey(key);
        billList.setEntityId(entityType.getName());
        ListView listView = (ListView)this.getView();
        billList.setBillFormId(listView.getBillFormId());
        billList.setView(listView);

        // The root control is cast to Container, so the control tree is searched from its
        // top-level items.
        Container container = (Container)this.getView().getRootControl();
        replaceBillList(container.getItems(), billList);
        return billList;
    }

    /**
     * 向控件树中替换表格控件
     *
     * @param items 控件集合
     * @param billList 替换用的表格控件
     */
    private void replaceBillList(List<Control> items, Control billList) {
        // Depth-first search: the first matching key at a level is replaced and that level stops.
        // A match inside a nested container ends only the nested call, so the outer loop keeps
        // scanning its remaining siblings.
        for (int i = 0; i < items.size(); i++) {
            Control control = items.get(i);
            if (control.getKey().equals(billList.getKey())) {
                items.set(i, billList);
                return;
            }
            if (control instanceof Container) {
                replaceBillList(((Container)control).getItems(), billList);
            }
        }
    }
}
