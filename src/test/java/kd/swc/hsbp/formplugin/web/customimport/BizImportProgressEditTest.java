/*
 * Tests the import-progress dialog that opens over a list page. Before each test the fixture
 * enters data, opens the list and creates a background task tied to the list's page id. Each test
 * then seeds the cached task info for one task id and opens the dialog through `dialog`. It fires
 * a progress-bar tick and checks the texts, visibility and client actions the dialog records in
 * its state. Closing the dialog is checked against the background task, the cache entry and the
 * list rows.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.swc.hsbp.business.customimport.ImportLockManager;
import kd.swc.hsbp.business.customimport.model.BizImpTaskInfo;
import standin.Host;

class BizImportProgressEditTest {

    /**
     * Rebuilt before every test, so each test starts with a fresh list page.
     */
    private ListView list;
    /**
     * Id of the background task created for the list page; `dialog` stores it as the floating task
     * id so closing the dialog can act on this task.
     */
    private String ball;

    @BeforeEach
    void openList() {
        BizImportFixture.enterData();
        list = BizImportFixture.list();
        // The list's page id is passed as the task's page, so the task belongs to the same page
        // the dialog is opened from.
        ball = HRBackgroundTaskHelper.getInstance().createBaskgroundTask("swc_hsbs_bizdataimp", "球", true, list.getPageId(), Map.of());
    }

    /**
     * Writes the cache before `Host.open`, so the dialog's first read already sees the seeded
     * info. The three common fields are set first and `state` runs last, so a test can override
     * any of them.
     */
    private FormView dialog(long taskId, UnaryOperator<BizImpTaskInfo> state) {
        ImportLockManager.updateBizImpTaskInfoCache(taskId, info -> {
            info.setFloatingTaskId(ball);
            info.setBillFromListPageId(list.getPageId());
            info.setNeedRefreshBillFromList(true);
            return state.apply(info);
        });
        // The task id travels as a string under impTaskRecordId. appNumber and billFrom reappear
        // later in the error-file download link.
        return Host.open(list, "hsbs_bizdataimpprogress", null, OperationStatus.ADDNEW, Map.of("impTaskRecordId", String.valueOf(taskId),
            "title", "导入进度", "appNumber", "hsbs", "billFrom", "test_siimport"));
    }

    /**
     * Reads one property that the view state recorded for a control key, such as its text or
     * percent.
     */
    private static Object shown(FormView view, String key, String prop) {
        return view.getState().getControlMetadata().get(key).get(prop);
    }

    @Test
    void eachTickShowsTheTaskStateAndTheEndShowsTheFinishPanel() {
        FormView running = dialog(7L, info -> {
            info.setTotalRows(10);
            info.setResolveRows(8);
            info.setDealRows(6);
            info.setFailRows(2);
            info.setWaitDealRows(4);
            info.setPercentage(60);
            // The start is 65000 ms in the past, which is 65 s, so the elapsed label is expected
            // to read one minute five seconds.
            info.setStartTime(new Date(System.currentTimeMillis() - 65000));
            return info;
        });
        Host.tick(running, "progressbarap");
        // Expected order is title, total 10, resolved 8, waiting 4, success 4 and fail 2. The
        // success count 4 equals the 6 dealt rows less the 2 failed rows.
        assertEquals(List.of("导入进度", "10", "8", "4", "4", "2", "已耗时1分5秒", "60"), List.of("title", "totallabel",
            "resolvetotallabel", "wait", "success", "fail", "timelabel", "progressnumlabel").stream().map(k -> shown(running, k, "text")).toList());
        assertEquals(60, shown(running, "progressbarap", "percent"));
        assertFalse(running.getState().isVisible("panelfinish"));
        Host.close(running);
        // Closing a dialog whose task is still running leaves the task in the floating ball.
        assertTrue(HRBackgroundTaskHelper.getInstance().getTask(ball).isInBall());

        // This record is saved before the finished dialog closes. After closing, it is expected as
        // the list's first row, so the refresh flag seeded by `dialog` has reloaded the list.
        long store = BizImportFixture.record("test_siimport", "empnumber", "1001");
        // Reuses task id 7, so this update lands on the info the first dialog left in the cache.
        FormView ended = dialog(7L, info -> {
            info.setPercentage(100);
            info.setStatus(2);
            info.setErrDataUrl("/hsbs/err.xlsx");
            return info;
        });
        Host.tick(ended, "progressbarap");
        assertTrue(ended.getState().isVisible("panelfinish"));
        assertTrue(ended.getState().isVisible("faildetailhyper"));
        assertFalse(ended.getState().isVisible("panelhandling"));
        assertFalse(ended.getState().isVisible("btnbackground"));
        Host.click(ended, "faildetailhyper");
        // The error path is URL-encoded, with each slash becoming %2F. appId and formId come from
        // the appNumber and billFrom params.
        assertEquals("/attachment/download.do?path=%2Fhsbs%2Ferr.xlsx&appId=hsbs&formId=test_siimport", ended.getState().getClientActions().get(0)[1]);
        Host.close(ended);
        // After the finished dialog closes, the task is confirmed as completed and the cache entry
        // for key "7" is gone.
        assertEquals("COMPLETED", HRBackgroundTaskHelper.getInstance().getTask(ball).getConfirmedResult());
        assertNull(ImportLockManager.getBizImpTaskInfo("7"));
        assertEquals(store, list.getRows().get(0).getPkValue());
    }

    @Test
    void anErrorMessageStopsTheBar() {
        FormView failed = dialog(8L, info -> {
            info.setPercentage(30);
            info.setMessage("error");
            return info;
        });
        Host.tick(failed, "progressbarap");
        // A message stops the bar at 30 percent, well below 100. Neither the finish panel nor the
        // background button is shown.
        assertEquals(Boolean.FALSE, shown(failed, "progressbarap", "running"));
        assertEquals("下载异常，请联系系统管理员。", shown(failed, "labelap5", "text"));
        assertFalse(failed.getState().isVisible("btnbackground"));
        assertFalse(failed.getState().isVisible("panelfinish"));
    }
}
