/*
 * Checks what clicking a floating background task does on the list page. The business-data import
 * task is linked to an import record through the lock-manager cache. Clicking it opens that
 * record's progress form, and opens it only once while shown. Custom-import tasks open a
 * configured form or a standard one, or, past their time limit, only show a tip. Each test gets a
 * new list page from the fixture.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.swc.hsbp.business.customimport.ImportLockManager;
import standin.Host;

class BizDataImpFloatingPluginTest {

    /**
     * Fields are set per test instance, so each test gets its own list page.
     */
    private final HRBackgroundTaskHelper helper = HRBackgroundTaskHelper.getInstance();
    private final ListView main = BizImportFixture.list();

    @Test
    void clickingTheImportTaskOpensItsProgressOnceAndTheEndedOneFinished() {
        String ball = helper.createBaskgroundTask("swc_hsbs_bizdataimp", "球", true, main.getPageId(), Map.of("impTaskRecordId", "5"));
        // Links import record 5 to this task, which is what lets the click find the record.
        ImportLockManager.updateBizImpTaskInfoCache(5L, info -> {
            info.setFloatingTaskId(ball);
            return info;
        });
        Host.clickTask(main, ball);
        Host.clickTask(main, ball);
        // The second click shows no further form while the first is still open.
        assertEquals(1, main.getState().getShownForms().size());
        FormShowParameter shown = main.getState().lastShownForm();
        assertEquals("hsbs_bizdataimpprogress", shown.getFormId());
        assertEquals(Map.of("impTaskRecordId", "5", "isTaskEnd", "false", "isBackground", "false"), shown.getCustomParams());
        // Closed so that the next click can show the form again.
        Host.close(Host.openShown(main));

        helper.completeBaskgroundTask(ball);
        Host.clickTask(main, ball);
        // After the task completes, the form opens with isTaskEnd true, shows the finish panel and
        // reads 100.
        assertEquals("true", main.getState().lastShownForm().getCustomParam("isTaskEnd"));
        FormView ended = Host.openShown(main);
        assertTrue(ended.getState().isVisible("panelfinish"));
        assertEquals("100", ended.getState().getControlMetadata().get("progressnumlabel").get("text"));
    }

    @Test
    void theCustomImportClickOpensTheConfiguredFormOrTellsOfTheTimeout() {
        String configured = helper.createBaskgroundTask("test_customimport", "导入", true, main.getPageId(), Map.of("progressFormId", "x_progress"));
        Host.clickTask(main, configured);
        // progressFormId in the task's data picks the form to open, and the task id is passed in.
        assertEquals("x_progress", main.getState().lastShownForm().getFormId());
        assertEquals(configured, main.getState().lastShownForm().getCustomParam("taskId"));

        String plain = helper.createBaskgroundTask("test_customimport", "导入", true, main.getPageId(), Map.of("timeoutMsg", ""));
        helper.completeBaskgroundTask(plain);
        Host.clickTask(main, plain);
        // Without progressFormId the standard progress form opens; a completed task passes
        // isTaskEnd as true.
        assertEquals("hsbp_customimportprogress", main.getState().lastShownForm().getFormId());
        assertEquals("true", main.getState().lastShownForm().getCustomParam("isTaskEnd"));
        assertEquals(plain, Host.openShown(main).getFormShowParameter().getCustomParam("taskId"));

        for (String msg : new String[] {"", "超时了"}) {
            String late = helper.createBaskgroundTask("test_customimport", "导入", true, main.getPageId(), Map.of("timeoutMsg", msg));
            // Past the time limit, no form opens. An empty timeoutMsg gives the standard tip, and
            // any other text is shown as it is.
            helper.getTask(late).passTimeLimit();
            Host.clickTask(main, late);
        }
        // The list holds exactly these two, so the earlier clicks raised no notifications.
        assertEquals(java.util.List.of("tip: 导入任务超时，请查看导入记录确认结果", "tip: 超时了"), main.getState().getNotifications());
    }
}
