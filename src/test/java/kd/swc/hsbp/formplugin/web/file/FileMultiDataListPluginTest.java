/*
 * Tests the multi-data list opened inside a parent page. `openInParent` passes the embed panel,
 * status and isOnlyView as custom params, then opens the list. The add, modify and delete buttons
 * must show only for status A or C without isOnlyView, and the toolbar must take the embedded
 * control's name. Edit must also refuse more than one selected row.
 */
package kd.swc.hsbp.formplugin.web.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import standin.Host;
import standin.PageState;

class FileMultiDataListPluginTest {

    /**
     * The three toolbar buttons whose visibility follows the status.
     */
    private static final String[] BUTTONS = {"advconbaritemapadd", "advconbaritemapmodify", "advconbaritemapdelete"};

    private static ListView openInParent(String status, String isOnlyView) {
        FormView parent = Host.open("test_fileparent", Map.of());
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("test_filemulti_list");
        parameter.setParentPageId(parent.getPageId());
        // A `HashMap` is used because status and isOnlyView may be null, and `Map.of` rejects null
        // values.
        Map<String, Object> params = new HashMap<>();
        params.put("embedform_panel", "embedpanel");
        params.put("status", status);
        params.put("isOnlyView", isOnlyView);
        parameter.setCustomParams(params);
        return Host.open(parameter);
    }

    /**
     * Passes the key as the message, so a failure names the button.
     */
    private static void assertButtonsShown(PageState state, boolean shown) {
        for (String key : BUTTONS) {
            assertEquals(shown, state.isVisible(key), key);
        }
    }

    @Test
    void buttonsShowOnlyForStatusAOrCAndTheToolbarTakesTheEmbeddedControlsName() {
        // Status C with isOnlyView unset shows all three buttons.
        ListView list = openInParent("C", null);
        assertButtonsShown(list.getState(), true);
        assertEquals("薪资档案明细", list.getState().getControlMetadata().get("advconap").get("text"));

        // isOnlyView hides the buttons even under status A. Status B and a missing status hide
        // them too.
        assertButtonsShown(openInParent("A", "true").getState(), false);
        assertButtonsShown(openInParent("B", null).getState(), false);
        assertButtonsShown(openInParent(null, null).getState(), false);
    }

    @Test
    void editWithTwoSelectedRowsIsCancelled() {
        ListView list = openInParent("A", null);
        Host.selectRows(list, 1L, 2L);

        // With two rows selected, edit fails with a tip and no form is shown.
        assertFalse(Host.invoke(list, "edit").isSuccess());
        assertEquals("tip: 请选择一行数据进行操作。", list.getState().lastNotification());
        assertTrue(list.getState().getShownForms().isEmpty());
    }
}
