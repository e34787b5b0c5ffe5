/*
 * Checks the edit page of a history-model block record in four scenarios: which toolbar items show
 * for each record status and open parameter, how an edit lock passes between two pages on the same
 * record, how saving a salary file notifies its parent and reloads the new version, and how a save
 * is refused once the main record's status no longer matches the page's. Each scenario saves fresh
 * current-version records and opens them in view status through the helpers below. It then drives
 * operations or toolbar clicks and reads the outcome from the page state's last notification or
 * from the model.
 */
package kd.swc.hsbp.formplugin.web.newhismodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static kd.swc.hsbp.formplugin.web.file.FileBlockBaseDataCommEditTest.shown;
import static kd.swc.hsbp.formplugin.web.file.FileBlockBaseDataCommEditTest.user;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.swc.hsbp.common.enums.SWCHisBaseDataType;
import standin.DataStore;
import standin.Host;

class SWCNewHisBlockBaseDataCommEditTest {

    /**
     * Saves a record of the given entity, marked as the current version, with the given status and
     * data status, and returns the key the store assigns to it.
     */
    private static Object record(String entity, String status, String dataStatus) {
        DynamicObject record = DataStore.newRecord(entity);
        record.set("status", status);
        record.set("datastatus", dataStatus);
        record.set("iscurrentversion", true);
        return DataStore.get().save(record);
    }

    private static FormView open(FormView parent, String form, Object id, Map<String, Object> params) {
        return Host.open(parent, form, id, OperationStatus.VIEW, params);
    }

    /**
     * Opens a block page on a newly saved record and returns the visible keys among the seven
     * toolbar items; the asserts below read this as a comma-joined list in the given order that is
     * empty when none show.
     */
    private static String bar(String status, String dataStatus, Map<String, Object> params) {
        return shown(open(null, "test_newhisblock", record("test_newhis", status, dataStatus), params), "advbar_modify",
            "advbar_save", "advbar_cancel", "advbar_modifyafteraudit", "advbar_saveafteraudit", "advbar_cancelafteraudit", "advbar_viewhis");
    }

    @Test
    void toolbarFollowsTheStatus() {
        // With no parameters the record status alone decides the bar: A gives modify, B gives
        // nothing, C gives modify-after-audit plus history, and E gives history only.
        assertEquals("advbar_modify", bar("A", "1", Map.of()));
        assertEquals("", bar("B", "1", Map.of()));
        assertEquals("advbar_modifyafteraudit,advbar_viewhis", bar("C", "1", Map.of()));
        assertEquals("advbar_viewhis", bar("E", "1", Map.of()));
        // A history page or a view-only page shows nothing, even for an audited record.
        assertEquals("", bar("C", "-2", Map.of("isHistoryPage", "true")));
        assertEquals("", bar("C", "1", Map.of("isOnlyView", "true")));
        // A status parameter overrides the record's status, so C with status A behaves like A;
        // once customerKeyProp is set to employee, the record's own C decides again.
        assertEquals("advbar_modify", bar("C", "1", Map.of("status", "A")));
        assertEquals("advbar_modifyafteraudit,advbar_viewhis", bar("C", "1", Map.of("status", "A", "customerKeyProp", "employee")));
        // Splitting an empty result still yields one element, so a count of 7 shows that every
        // item appears once ismodify is true, even for status B, which otherwise shows none.
        assertEquals(7, bar("B", "1", Map.of("ismodify", true)).split(",").length);
    }

    @Test
    void editingTakesTheLockUntilSavedCancelledOrClosed() {
        // Registers user 1 under the name that the lock message quotes; RequestContext fixes the
        // current user at 1, so both pages below run as the same user and the lock still separates
        // them by page.
        user(1L, "张三");
        Object id = record("test_newhis", "C", "1");
        FormView first = open(null, "test_newhisblock", id, Map.of());
        OperateOption option = OperateOption.create();
        // Calling invokeOperation with an explicit option lets the test read back what the
        // operation wrote into it; getVariableValue without a default throws when a variable is
        // absent, so the next two asserts also prove that both variables were written.
        assertTrue(first.invokeOperation("modifyafteraudit", option).isSuccess());
        assertEquals(SWCHisBaseDataType.TSHISBLOCKBASEDATA.getCode(), option.getVariableValue("baseDataType"));
        assertEquals(first.getPageId(), option.getVariableValue("pageId"));

        FormView second = open(null, "test_newhisblock", id, Map.of());
        // The second page is refused while the first page holds the lock.
        assertFalse(Host.invoke(second, "edit").isSuccess());
        assertEquals("tip: 张三正在编辑该记录，当前无法进行修改。", second.getState().lastNotification());
        // Saving from the first page releases the lock, which is why the second page's edit then
        // succeeds.
        assertTrue(Host.invoke(first, "saveafteraudit").isSuccess());
        assertTrue(first.getState().lastNotification().startsWith("success"));

        assertTrue(Host.invoke(second, "edit").isSuccess());
        // Cancelling from the toolbar hands the lock back so the first page can take it again;
        // closing the first page then frees it for the second.
        Host.itemClick(second, "advtoolbar", "advbar_cancel");
        assertTrue(Host.invoke(first, "edit").isSuccess());
        Host.close(first);
        assertTrue(Host.invoke(second, "modifyafteraudit").isSuccess());
    }

    @Test
    void savingASalaryFileTellsTheParentAndReloadsTheNewVersion() {
        // The salary file page is opened as a child of this parent so that the save has a parent
        // to notify.
        FormView parent = Host.open("test_fileparent", Map.of());
        Object newId = record("hsas_salaryfile", "A", "1");
        FormView file = open(parent, "hsas_salaryfile", record("hsas_salaryfile", "C", "1"), Map.of());
        Host.invoke(file, "modifyafteraudit");
        OperateOption option = OperateOption.create();
        // currentPkId names the record saved as the new version; after the save, the page's data
        // entity carries that key instead of the one it opened with.
        option.setVariableValue("currentPkId", newId.toString());

        assertTrue(file.invokeOperation("saveafteraudit", option).isSuccess());
        assertTrue(parent.getState().lastNotification().startsWith("success"));
        assertEquals(newId, file.getModel().getDataEntity().getPkValue());
    }

    @Test
    void saveIsRefusedWhenTheMainRecordChanged() {
        // The main record is stored in status B while the page's parameters say the main record is
        // in status C, so the save sees a main record that has changed.
        Object main = record("test_newhis", "B", "1");
        FormView view = open(null, "test_newhisblock", record("test_newhis", "C", "1"),
            Map.of("mainEntityNumber", "test_newhis", "mainDataId", main.toString(), "status", "C"));

        assertFalse(Host.invoke(view, "save").isSuccess());
        assertEquals("error: 数据状态已更新，请刷新后再试。", view.getState().lastNotification());
    }
}
