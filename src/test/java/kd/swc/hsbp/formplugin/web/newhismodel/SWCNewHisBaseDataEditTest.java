/*
 * Tests the edit page of a new-history base data. A history page disables org and number and hides
 * save-and-new. The change operation also hides save-and-new on a current page. The insert action
 * copies the effective dates of the data named by currentDataId, and other actions leave them
 * empty.
 */
package kd.swc.hsbp.formplugin.web.newhismodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import standin.DataStore;
import standin.Host;

class SWCNewHisBaseDataEditTest {

    @Test
    void historyPageLocksOrgAndNumberAndHidesSaveAndNew() {
        // The history page and the current page share one form and differ only by isHistoryPage.
        FormView his = Host.open("test_newhis", Map.of("isHistoryPage", "true"));
        FormView current = Host.open("test_newhis", Map.of());

        for (String key : new String[] {"createorg", "number"}) {
            assertFalse(his.getState().isEnabled(key), key);
            assertTrue(current.getState().isEnabled(key), key);
        }
        assertFalse(his.getState().isVisible("bar_saveandnew"));
        assertTrue(current.getState().isVisible("bar_saveandnew"));
        Host.invoke(current, "change");
        assertFalse(current.getState().isVisible("bar_saveandnew"));
    }

    @Test
    void insertingAVersionCopiesTheDatesOfTheCurrentOne() {
        DynamicObject record = DataStore.newRecord("test_newhis");
        record.set("bsed", new Date(1000L));
        record.set("bsled", new Date(2000L));
        Object id = DataStore.get().save(record);

        // Both views point at the same saved record. Only open_insert_data_page copies its dates
        // of 1000 ms and 2000 ms.
        FormView inserted = Host.open("test_newhis", Map.of("his_action", "open_insert_data_page", "currentDataId", id));
        FormView other = Host.open("test_newhis", Map.of("his_action", "open_view_page", "currentDataId", id));

        assertEquals(new Date(1000L), inserted.getModel().getValue("bsed"));
        assertEquals(new Date(2000L), inserted.getModel().getValue("bsled"));
        assertNull(other.getModel().getValue("bsed"));
    }
}
