/*
 * Checks that the template list allows copying exactly one row. Two rows, whether passed to the
 * operation or selected in the list, cancel the copy with a tip and open nothing, while one
 * selected row opens the copy form with that row's key.
 */
package kd.swc.hsbp.formplugin.web.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import standin.DataStore;
import standin.Host;

class TimeLineTplListPluginTest {

    private static Object saveTpl(String name) {
        DynamicObject tpl = DataStore.newRecord("test_timelinetpl");
        tpl.set("name", name);
        return DataStore.get().save(tpl);
    }

    @Test
    void copyOfTwoRowsIsCancelledWhetherTheyComeFromTheOperationOrTheSelection() {
        Object first = saveTpl("月度");
        Object second = saveTpl("年度");
        ListView list = Host.openList("test_timelinetpl_list", Map.of());

        // Passing both keys to the operation directly is refused with a tip about batch copy.
        assertFalse(Host.invoke(list, "copy", first, second).isSuccess());
        assertEquals("tip: 不支持批量复制，请重新选择数据。", list.getState().lastNotification());

        Host.selectRows(list, first, second);
        assertFalse(Host.invoke(list, "copy").isSuccess());
        // Selecting two rows is refused in the same way, and no form is shown.
        assertTrue(list.getState().getShownForms().isEmpty());
    }

    @Test
    void copyOfOneRowRuns() {
        Object only = saveTpl("季度");
        ListView list = Host.openList("test_timelinetpl_list", Map.of());
        Host.selectRows(list, only);

        assertTrue(Host.invoke(list, "copy").isSuccess());
        // The copy form receives the selected record's key as copyFrom.
        assertEquals(only, list.getState().lastShownForm().getCustomParam("copyFrom"));
    }
}
