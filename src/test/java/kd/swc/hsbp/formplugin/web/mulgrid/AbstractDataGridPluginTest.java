/*
 * Tests a grid plugin built on `AbstractDataGridPlugin`, with `ItemGridPlugin` as the example.
 * After binding, each entry named by `getEntryKeys` is emptied and refilled with one row per map
 * from `buildEntryData`. Each entry key must be reported as updated in the view state.
 */
package kd.swc.hsbp.formplugin.web.mulgrid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.form.FormView;
import standin.DataStore;
import standin.Host;

class AbstractDataGridPluginTest {

    @Test
    void afterBindingEachNamedEntryIsEmptiedAndRefilledOneRowPerMap() {
        // One old row is saved in each entry, so the counts below prove each entry was emptied
        // before refilling.
        DynamicObject saved = DataStore.newRecord("test_datagrid");
        saved.getDynamicObjectCollection("itementry").addNew().set("itemname", "旧行");
        saved.getDynamicObjectCollection("otherentry").addNew().set("othername", "旧行");
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("test_datagrid");
        parameter.setPkId(DataStore.get().save(saved));

        FormView view = Host.open(parameter);

        DynamicObjectCollection items = view.getModel().getEntryEntity("itementry");
        assertEquals(2, items.size());
        assertEquals("基本工资", items.get(0).getString("itemname"));
        // The plugin's map holds 800 as an Integer but the row gives back a `BigDecimal`.
        // `compareTo` is used so the scale does not matter.
        assertEquals(0, new BigDecimal("800").compareTo(items.get(1).getBigDecimal("amount")));
        // `buildEntryData` gives null for otherentry. The entry ends empty instead of keeping its
        // old row.
        assertTrue(view.getModel().getEntryEntity("otherentry").isEmpty());
        // Both entries count as updated, including the one left empty.
        assertTrue(view.getState().getUpdatedKeys().contains("itementry"));
        assertTrue(view.getState().getUpdatedKeys().contains("otherentry"));
    }
}
