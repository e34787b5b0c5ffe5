/*
 * Tests the no-data block page shown in a parent's embed panel. A new page, status A, names the
 * card after the referenced form and shows the add panel. Clicking its label opens the referenced
 * form in that panel. The parent's page cache records that form's page id, and the customer key
 * reaches the new form. Status E, status B or isOnlyView show the prompt instead.
 */
package kd.swc.hsbp.formplugin.web.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.swc.hsbp.common.cache.SWCPageCache;
import standin.Host;

class SWCBlockNodataPluginTest {

    private static FormView open(FormView parent, String key, String value) {
        // Copied into a `HashMap` because `Map.of` maps are immutable and the test's own param is
        // put in afterwards.
        Map<String, Object> params = new HashMap<>(Map.of("embedform_panel", "embedpanel",
            "embedform_refformid", "test_fileblock", "customerKeyProp", "fileid", "customerKeyValue", 5L));
        params.put(key, value);
        return Host.open(parent, "test_blocknodata", null, OperationStatus.ADDNEW, params);
    }

    @Test
    void newPageNamesThePanelAndItsLabelOpensTheFormInThePanel() {
        FormView parent = Host.open("test_fileparent", Map.of());
        FormView page = open(parent, "status", "A");

        Map<String, Map<String, Object>> controls = page.getState().getControlMetadata();
        assertEquals("薪资档案明细", controls.get("insertflex").get("text"));
        assertEquals("暂无薪资档案明细", controls.get("cardname").get("text"));
        assertEquals("暂无薪资档案明细", controls.get("nodatalblcontent").get("text"));
        // On a new page the prompt label holds the text but stays hidden, and the add panel is
        // shown.
        assertFalse(page.getState().isVisible("nodatalblcontent"));
        assertTrue(page.getState().isVisible("flexpanelap"));

        // The label opens embedform_refformid in the parent's embedform_panel. The parent's page
        // cache keeps its page id under pageids, keyed by that form id. The opened form receives
        // customer key 5 in fileid.
        Host.click(page, "newlabel");
        FormShowParameter shown = parent.getState().lastShownForm();
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("embedpanel", shown.getOpenStyle().getTargetKey());
        assertEquals(shown.getPageId(), new SWCPageCache(parent).get("pageids", Map.class).get("test_fileblock"));
        assertEquals(5L, Host.openShown(parent).getModel().getValue("fileid"));
    }

    @Test
    void viewStatusOrOnlyViewShowsThePrompt() {
        FormView parent = Host.open("test_fileparent", Map.of());
        // Each param is tried on its own against the same parent.
        for (String[] param : new String[][] {{"status", "E"}, {"status", "B"}, {"isOnlyView", "true"}}) {
            FormView page = open(parent, param[0], param[1]);
            assertFalse(page.getState().isVisible("flexpanelap"));
            assertTrue(page.getState().isVisible("nodatalblcontent"));
        }
    }
}
