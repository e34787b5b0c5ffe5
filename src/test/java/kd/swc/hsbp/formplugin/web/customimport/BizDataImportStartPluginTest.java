/*
 * Checks the upload step, the two-page wizard and the save-and-import operation of the import
 * form, starting from BizImportFixture.enterData before each test. An upload fills the sheet combo
 * and caches per-sheet previews in the page cache. The next and previous operations move between
 * the upload and header tabs. Save-and-import checks the file, the data and the target entity
 * before it records a task, runs it and shows a progress dialog. Closing that dialog refreshes the
 * list the form was opened from.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import static kd.swc.hsbp.formplugin.web.customimport.BizImportFixture.HORIZON;
import static kd.swc.hsbp.formplugin.web.customimport.BizImportFixture.resource;
import static kd.swc.hsbp.formplugin.web.customimport.BizImportFixture.uploaded;
import static kd.swc.hsbp.formplugin.web.customimport.BizImportFixture.workbook;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.swc.hsbp.business.customimport.ImportLockManager;
import kd.swc.hsbp.business.customimport.model.BizImpTaskInfo;
import standin.DataStore;
import standin.Host;

class BizDataImportStartPluginTest {

    @BeforeEach
    void enterData() {
        BizImportFixture.enterData();
    }

    @SuppressWarnings("unchecked")
    private static List<String> sheetItems(FormView form) {
        // Reads the combo values the form set on the sheet control, in sheet order.
        return ((List<ComboItem>) form.getState().getControlMetadata().get("sheet").get("items")).stream()
            .map(ComboItem::getValue).collect(Collectors.toList());
    }

    @Test
    void anUploadFillsTheSheetsAndCachesPreviewsThatRemovalClears() throws IOException {
        // Thirty two-cell rows make the first sheet; the second sheet has no rows.
        Object[][] rows = new Object[30][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[] {"r" + i, i};
        }
        FormView form = Host.open("hsbs_bizdataimp", Map.of());
        Host.upload(form, "attachment", "两页.xlsx", workbook(rows, new Object[0][]));
        assertEquals(List.of("Sheet0", "Sheet1"), sheetItems(form));
        // With this workbook no sheet is chosen, while the horizontal sample uploaded below gets
        // Sheet1 chosen.
        assertEquals("", form.getModel().getValue("sheet"));
        // The first sheet's preview keeps 24 rows (10 + 5 + 10 - 1), and the empty second sheet
        // caches none.
        assertEquals(10 + 5 + 10 - 1, JSON.parseArray(form.getPageCache().get("excelPreviewRows_0")).size());
        assertNull(form.getPageCache().get("excelPreviewRows_1"));
        assertEquals("XLSX", form.getPageCache().get("detectedFileType"));
        assertFalse(form.getModel().getDataChanged());

        // Removing the file clears the sheet list and the cached preview.
        Host.removeFile(form, "attachment");
        assertEquals(List.of(), sheetItems(form));
        assertNull(form.getPageCache().get("excelPreviewRows_0"));

        // Bytes that are not a workbook give an error naming the file.
        Host.upload(form, "attachment", "坏.xlsx", "not a workbook".getBytes());
        assertEquals("error: 文件“坏.xlsx”无法读取，请上传Excel文件（xlsx、xls）。", form.getState().lastNotification());

        FormView single = Host.open("hsbs_bizdataimp", Map.of());
        Host.upload(single, "attachment", "社保.xlsx", resource(HORIZON));
        assertEquals("Sheet1", single.getModel().getValue("sheet"));

        // An attachment id passed as an open parameter lands in the attachment field as a
        // one-element array.
        FormView given = Host.open("hsbs_bizdataimp", Map.of("attachment.id", 7L));
        assertArrayEquals(new Object[] {7L}, (Object[]) given.getModel().getValue("attachment"));
    }

    @Test
    void theWizardLeavesPageOneOnlyWithAFileAndASheet() throws IOException {
        FormView form = Host.open("hsbs_bizdataimp", Map.of());
        assertFalse(form.getState().isVisible("btnpre"));
        assertFalse(form.getState().isVisible("savetpl"));
        // Next without a file and a sheet is refused. Selecting the header tab directly is refused
        // too and stays on upload, which gives the second error.
        Host.invoke(form, "donothing_next");
        assertEquals("error: 请上传文件并指定sheet页。", form.getState().lastNotification());
        Host.selectTab(form, "tabap", "tabpageapheadset");
        assertEquals("tabpageapupload", form.getState().getCurrentTab("tabap"));
        assertEquals(2, form.getState().getNotifications().stream().filter(n -> n.startsWith("error")).count());

        Host.upload(form, "attachment", "社保.xlsx", resource(HORIZON));
        Host.invoke(form, "donothing_next");
        assertEquals("tabpageapheadset", form.getState().getCurrentTab("tabap"));
        assertTrue(form.getState().isVisible("btnpre"));
        assertFalse(form.getState().isVisible("btnnext"));
        assertTrue(form.getState().isVisible("savetpl"));
        assertTrue(form.getState().isEnabled("savetpl"));
        // importtype is set on the data entity, not through Host.setValue. Selecting the header
        // tab again with importtype choice disables savetpl.
        form.getModel().getDataEntity().set("importtype", "choice");
        Host.selectTab(form, "tabap", "tabpageapheadset");
        assertFalse(form.getState().isEnabled("savetpl"));

        Host.invoke(form, "donothing_pre");
        assertEquals("tabpageapupload", form.getState().getCurrentTab("tabap"));
        assertFalse(form.getState().isVisible("savetpl"));
    }

    @Test
    void saveAndImportNamesWhatIsMissing() throws IOException {
        ListView list = BizImportFixture.list();
        // The form is opened from the list but has nothing uploaded, so save-and-import fails on
        // the file.
        FormView empty = Host.open(list, "hsbs_bizdataimp", null, OperationStatus.ADDNEW, Map.of());
        assertEquals("请上传文件。", assertThrows(KDBizException.class, () -> Host.invoke(empty, "donothing_save_and_import")).getMessage());

        // A one-row header, ten empty rows, then data only at index 11. The first ten data rows
        // are empty, so the file counts as empty even though a later row has data.
        Object[][] headerOnly = new Object[12][];
        headerOnly[0] = new Object[] {"工号", "姓名"};
        for (int i = 1; i < headerOnly.length; i++) {
            headerOnly[i] = i == 11 ? new Object[] {"1001"} : new Object[0];
        }
        FormView blank = uploaded(list, workbook(headerOnly), "1", "1", "1");
        assertEquals("系统检测到数据页前10行无数据，判断为空文件，请检查上传文件。",
            assertThrows(KDBizException.class, () -> Host.invoke(blank, "donothing_save_and_import")).getMessage());

        // Opened without a list there is no target entity, and no task record is written.
        FormView alone = Host.open("hsbs_bizdataimp", Map.of());
        Host.upload(alone, "attachment", "社保.xlsx", resource(HORIZON));
        Host.setValue(alone, "headstartrow", "1");
        Host.setValue(alone, "headrownum", "2");
        assertEquals("无法获取导入目标实体，请从列表页打开导入功能。",
            assertThrows(KDBizException.class, () -> Host.invoke(alone, "donothing_save_and_import")).getMessage());
        assertEquals(0, DataStore.get().query("hies_imptaskrecord").size());
    }

    @Test
    void saveAndImportRecordsTheTaskAndShowsItsProgress() throws Exception {
        ListView list = BizImportFixture.list();
        // Horizontal sample, match type 1, header starting at row 1 over two rows.
        FormView form = uploaded(list, resource(HORIZON), "1", "1", "2");
        BizImpTaskInfo info = BizImportFixture.importAndWait(form);

        // The last shown form is the progress dialog; its impTaskRecordId is the stored task
        // record's key.
        FormShowParameter progress = form.getState().lastShownForm();
        assertEquals("hsbs_bizdataimpprogress", progress.getFormId());
        assertEquals("业务数据导入进度条", progress.getCustomParam("title"));
        assertEquals("test_siimport", progress.getCustomParam("billFrom"));
        DynamicObject task = DataStore.get().query("hies_imptaskrecord").get(0);
        assertEquals(String.valueOf(task.getPkValue()), progress.getCustomParam("impTaskRecordId"));
        assertEquals("test_siimport", task.getString("entity"));
        assertEquals(list.getPageId(), info.getBillFromListPageId());
        assertTrue(info.isNeedRefreshBillFromList());
        // The import also registers a background task carrying the same record id, which has ended
        // by the time importAndWait returns.
        HRBackgroundTaskHelper.BgTask ball = HRBackgroundTaskHelper.getInstance().getTask(info.getFloatingTaskId());
        assertEquals("业务数据导入悬浮球", ball.getName());
        assertEquals(Map.of("impTaskRecordId", progress.getCustomParam("impTaskRecordId")), ball.getParams());
        assertEquals("ENDED", ball.getStatus());
        assertEquals(List.of("1001 张三 养老保险 8000 640", "1001 张三 医疗保险 8000 160", "1002 李四 养老保险 9000 720",
            "1002 李四 医疗保险 9000 180"), BizImportFixture.imported());

        // The list is refreshed only when the progress dialog closes: no rows before, the four
        // imported rows after. Then the task info is gone from ImportLockManager.
        FormView dialog = Host.openShown(form);
        Host.tick(dialog, "progressbarap");
        assertTrue(dialog.getState().isVisible("panelfinish"));
        assertFalse(dialog.getState().isVisible("faildetailhyper"));
        assertEquals(0, list.getRows().size());
        Host.close(dialog);
        assertEquals(4, list.getRows().size());
        assertEquals("COMPLETED", ball.getConfirmedResult());
        assertNull(ImportLockManager.getBizImpTaskInfo((String) progress.getCustomParam("impTaskRecordId")));
    }
}
