/* Stand-in for the platform's bill list control: the grid of a list page over a bill entity. */
package kd.bos.list;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private String entityId;
    private String billFormId;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The bill form set on the grid, else that of the list page holding it. */
    public String getBillFormId() {
        return billFormId == null && getView() instanceof IListView ? ((IListView) getView()).getBillFormId() : billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /** The entity type whose rows the grid shows. */
    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(entityId);
    }
}
