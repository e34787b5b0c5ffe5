/*
 * Tests a tab list built on `AbstractTabListPlugin`, with `StatusTabListPlugin` as the example.
 * The tab strip is added as a custom control, and the first tab page becomes curTab. The list is
 * filtered on `tabFilterKey` with the value that `tabFilterValue` gives for the current tab.
 * Switching tabs and refreshing replaces that filter.
 */
package kd.swc.hsbp.formplugin.web.multab;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.container.Tab;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import standin.DataStore;
import standin.Host;

class AbstractTabListPluginTest {

    @Test
    void theTabStripIsAddedAndTheListIsFilteredOnTheCurrentTab() {
        // One record per status, so each tab's filter can be seen keeping exactly one status.
        for (String status : new String[] {"A", "C"}) {
            var record = DataStore.newRecord("test_timelinetpl");
            record.set("status", status);
            DataStore.get().save(record);
        }
        ListView list = Host.openList("test_tab_list", Map.of());

        Map<String, Object> tab = list.getState().getCustomControls().get(0);
        assertEquals("tabap", tab.get("key"));
        assertEquals(2, ((List<?>) tab.get("items")).size());
        // With no tab picked, draftpage is current, which maps to status A.
        assertEquals("draftpage", list.getFormShowParameter().getCustomParam("curTab"));
        QFilter filter = list.getFilters().get(0);
        assertEquals("status", filter.getProperty());
        assertEquals("A", filter.getValue());
        assertEquals(List.of("A"), list.getRows().stream().map(r -> r.getString("status")).distinct().toList());

        ((Tab) list.getControl("tabap")).activeTab("auditedpage");
        list.refresh();

        assertEquals(1, list.getFilters().size());
        assertEquals("C", list.getFilters().get(0).getValue());
        assertEquals(List.of("C"), list.getRows().stream().map(r -> r.getString("status")).distinct().toList());
    }
}
