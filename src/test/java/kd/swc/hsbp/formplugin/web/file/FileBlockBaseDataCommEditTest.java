/*
 * Tests the file-block edit page: how its toolbar follows the record status and page params, and
 * how the edit lock is taken and released. The page must also refuse saves while a main record's
 * status differs, and show the no-data form when an unsaved record is cancelled. The public static
 * helpers `record`, `user` and `shown` are also used by the other test classes in this package.
 */
package kd.swc.hsbp.formplugin.web.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import standin.DataStore;
import standin.Host;

public class FileBlockBaseDataCommEditTest {

    /**
     * Saves a test_fileblock record with the given status and returns the id from the save.
     */
    public static long record(String status) {
        DynamicObject record = DataStore.newRecord("test_fileblock");
        record.set("status", status);
        return (Long) DataStore.get().save(record);
    }

    /**
     * Saves a bos_user record, so the lock notice can show that user's name.
     */
    public static void user(long id, String name) {
        DynamicObject user = DataStore.newRecord("bos_user");
        user.set("id", id);
        user.set("name", name);
        DataStore.get().save(user);
    }

    /**
     * Keeps only the visible keys, joined by commas in argument order. Expected strings must list
     * keys in the same order as passed.
     */
    public static String shown(FormView view, String... keys) {
        return Stream.of(keys).filter(view.getState()::isVisible).collect(Collectors.joining(","));
    }

    private static String toolbar(FormView view) {
        return shown(view, "advbar_save", "advbar_cancel", "advbar_modify");
    }

    /**
     * Every record here opens in VIEW status, so any EDIT status seen later comes from an
     * operation.
     */
    private static FormView open(long id, Map<String, Object> params) {
        return Host.open(null, "test_fileblock", id, OperationStatus.VIEW, params);
    }

    @Test
    void newRecordTakesTheCustomerKeyAndKeepsItsToolbar() {
        // In ADDNEW, the customer key param names the field, fileid, and the value, 42L, to write
        // into the new record.
        FormView view = Host.open(null, "test_fileblock", null, OperationStatus.ADDNEW,
            Map.of("customerKeyProp", "fileid", "customerKeyValue", 42L));

        assertEquals(42L, view.getModel().getValue("fileid"));
        assertEquals("advbar_save,advbar_cancel,advbar_modify", toolbar(view));
    }

    @Test
    void toolbarFollowsTheStatus() {
        // Stored status C, and likewise A, shows only modify. B and E show nothing.
        FormView audited = open(record("C"), Map.of());
        assertEquals("advbar_modify", toolbar(audited));
        assertEquals(OperationStatus.VIEW, audited.getStatus());
        assertEquals("advbar_modify", toolbar(open(record("A"), Map.of())));
        assertEquals("", toolbar(open(record("B"), Map.of())));
        assertEquals("", toolbar(open(record("E"), Map.of())));
        // A status param overrides the stored status: a B record opened with status C shows
        // modify.
        assertEquals("advbar_modify", toolbar(open(record("B"), Map.of("status", "C"))));
        // isOnlyView hides every button, even when the status param is A.
        assertEquals("", toolbar(open(record("C"), Map.of("status", "A", "isOnlyView", "true"))));
        // ismodify shows all three buttons, even for a B record.
        assertEquals("advbar_save,advbar_cancel,advbar_modify",
            toolbar(open(record("B"), Map.of("ismodify", true))));
    }

    @Test
    void editLocksTheRecordUntilSavedAndRefusesASecondEditor() {
        // The refusal notice below is expected to carry this user's name.
        user(1L, "张三");
        long id = record("C");
        FormView first = open(id, Map.of());
        assertTrue(Host.invoke(first, "edit").isSuccess());
        assertEquals(OperationStatus.EDIT, first.getStatus());
        assertEquals("advbar_save,advbar_cancel,advbar_modify", toolbar(first));

        FormView second = open(id, Map.of());
        // While the first view holds the lock, edit fails on a second view of the same record, and
        // that view stays in VIEW.
        assertFalse(Host.invoke(second, "edit").isSuccess());
        assertEquals("tip: 张三正在编辑该记录，当前无法进行修改。", second.getState().lastNotification());
        assertEquals(OperationStatus.VIEW, second.getStatus());

        assertTrue(Host.invoke(first, "save").isSuccess());
        // Saving moves the stored status from C to A. It also frees the lock, so the second view
        // can now edit.
        assertEquals("A", DataStore.get().load("test_fileblock", id).getString("status"));
        assertEquals("advbar_modify", toolbar(first));
        assertTrue(Host.invoke(second, "edit").isSuccess());
    }

    @Test
    void saveIsRefusedWhileTheMainRecordHasAnotherStatus() {
        // The main record is B while the status param says C. The mismatch makes the save fail,
        // and fileid stays 0.
        long main = record("B");
        long id = record("C");
        FormView view = open(id, Map.of("mainEntityNumber", "test_fileblock", "mainDataId", String.valueOf(main), "status", "C"));
        Host.invoke(view, "edit");
        Host.setValue(view, "fileid", 7L);

        assertFalse(Host.invoke(view, "save").isSuccess());
        assertEquals("error: 数据状态已更新，请刷新后再试。", view.getState().lastNotification());
        assertEquals(0L, DataStore.get().load("test_fileblock", id).getLong("fileid"));

        // Once the main record is set to C, matching the param, the same view saves and fileid
        // becomes 7.
        DynamicObject mainRecord = DataStore.get().load("test_fileblock", main);
        mainRecord.set("status", "C");
        DataStore.get().save(mainRecord);
        assertTrue(Host.invoke(view, "save").isSuccess());
        assertEquals(7L, DataStore.get().load("test_fileblock", id).getLong("fileid"));
    }

    @Test
    void cancelReturnsToTheViewLayoutAndCancelAndClosingReleaseTheLock() {
        long id = record("A");
        FormView first = open(id, Map.of());
        Host.invoke(first, "edit");
        // The toolbar's cancel item returns to VIEW and frees the lock, so the second view can
        // edit. Closing that view frees the lock again for a third.
        Host.itemClick(first, "advtoolbar", "advbar_cancel");
        assertEquals(OperationStatus.VIEW, first.getStatus());
        assertEquals("advbar_modify", toolbar(first));

        FormView second = open(id, Map.of());
        assertTrue(Host.invoke(second, "edit").isSuccess());
        Host.close(second);
        assertTrue(Host.invoke(open(id, Map.of()), "edit").isSuccess());
    }

    @Test
    void cancellingAnUnsavedRecordShowsTheParentsPanelFormAgain() {
        FormView parent = Host.open("test_fileparent", Map.of());
        // The child is unsaved and opened with an embedform_panel param. Cancelling it shows
        // test_blocknodata into that panel of the parent.
        FormView child = Host.open(parent, "test_fileblock", null, OperationStatus.ADDNEW, Map.of("embedform_panel", "embedpanel"));

        Host.invoke(child, "donothing_cancelmodify");

        FormShowParameter shown = parent.getState().lastShownForm();
        assertEquals("test_blocknodata", shown.getFormId());
        assertEquals("embedpanel", shown.getOpenStyle().getTargetKey());
    }
}
