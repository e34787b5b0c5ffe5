/*
 * Tests the list of a new-history base data. The current list shows only current versions and
 * offers modify and revise. The history list, opened with isHistoryPage, shows old versions, keeps
 * only modify, has a view column, and hides compare and more. The history list's deletehis removes
 * the selected version and clears the selection. The caption must be completed from the form
 * caption.
 */
package kd.swc.hsbp.formplugin.web.newhismodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import standin.DataStore;
import standin.Host;

class SWCNewHisBaseDataListTest {

    /**
     * Saves a test_newhis record with the current-version flag set as given, and returns its id.
     */
    private static Object record(boolean current) {
        DynamicObject record = DataStore.newRecord("test_newhis");
        record.set("iscurrentversion", current);
        return DataStore.get().save(record);
    }

    /**
     * Ids are read as strings, so the saved ids are compared through `toString`.
     */
    private static List<String> ids(ListView list) {
        return list.getRows().stream().map(r -> r.getString("id")).collect(Collectors.toList());
    }

    /**
     * Joins the operation keys of one list column in their order. The column index counts from 0.
     */
    private static String operations(ListView list, int column) {
        return ((ListOperationColumn) list.getListColumns().get(column)).getOperationColItems().stream()
            .map(OperationColItem::getOperationKey).collect(Collectors.joining(","));
    }

    @Test
    void currentListShowsCurrentVersionsOnly() {
        Object current = record(true);
        Object old = record(false);

        ListView list = Host.openList("test_newhis_list", Map.of());

        assertTrue(ids(list).contains(current.toString()));
        assertFalse(ids(list).contains(old.toString()));
        assertFalse(list.getState().isVisible("insertdatabtn"));
        assertTrue(list.getState().isVisible("btlhiscompare"));
        // Column 1 of the current list offers modify then revise.
        assertEquals("modify,revise", operations(list, 1));
    }

    @Test
    void historyListKeepsOldVersionsDropsReviseAndDeletes() {
        Object old = record(false);

        ListView list = Host.openList("test_newhis_list", Map.of("isHistoryPage", "true"));

        assertTrue(ids(list).contains(old.toString()));
        // The history list drops revise from column 1 and shows view in column 2.
        assertEquals("modify", operations(list, 1));
        assertEquals("view", operations(list, 2));
        assertFalse(list.getState().isVisible("btlhiscompare"));
        assertFalse(list.getState().isVisible("bar_more"));

        Host.selectRows(list, old);
        assertTrue(Host.invoke(list, "deletehis").isSuccess());
        // After deletehis the selection is empty and the row is no longer listed.
        assertTrue(list.getSelectedRows().isEmpty());
        assertFalse(ids(list).contains(old.toString()));
    }

    @Test
    void captionIsCompletedFromTheFormCaption() {
        // A caption with a literal "null" prefix and a bare caption both end as the same full
        // caption.
        for (String caption : new String[] {"null历史版本列表", "历史版本列表"}) {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setFormId("test_newhis_list");
            parameter.setCaption(caption);
            Host.open(parameter);
            // The caption is read back from the parameter that was passed in, so opening rewrites
            // the caller's own parameter.
            assertEquals("薪资项目历史版本列表", parameter.getCaption());
        }
    }
}
