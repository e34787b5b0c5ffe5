/*
 * Tests the multi-entry file-block page. It must take the customer key from its parent page's
 * params, and opening a record in EDIT must set status A without marking the model as changed.
 */
package kd.swc.hsbp.formplugin.web.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.mvc.form.FormView;
import standin.Host;

class FileBlockBaseDataCommForMultiEditTest {

    @Test
    void newRecordTakesTheCustomerKeyFromTheParentPage() {
        // The customer key is given to the parent only; the child's own params are empty.
        FormView parent = Host.open("test_fileparent", Map.of("customerKeyProp", "fileid", "customerKeyValue", 8L));

        FormView view = Host.open(parent, "test_fileblock_multi", null, OperationStatus.ADDNEW, Map.of());

        assertEquals(8L, view.getModel().getValue("fileid"));
    }

    @Test
    void openingInEditSetsStatusAWithoutMarkingAChange() {
        long id = FileBlockBaseDataCommEditTest.record("C");

        // The stored status is C. Opening in EDIT turns it into A, and getDataChanged stays false,
        // so the change is not treated as a user edit.
        FormView view = Host.open(null, "test_fileblock_multi", id, OperationStatus.EDIT, Map.of());

        assertEquals("A", view.getModel().getValue("status"));
        assertFalse(view.getModel().getDataChanged());
    }
}
