/*
 * Runs whole entry imports on form test_entryimport with RecordingDataPort, then checks batching,
 * row numbers, counts, notifications, the error workbook and the head-height rules. Most tests
 * call ImportDriver.importInto with workbook bytes and then read the window's result text,
 * progress bar data and error file. One test drives ExcelParser directly against a queue that
 * refuses every row.
 */
package kd.swc.hsbp.formplugin.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.mvc.form.FormView;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import standin.Host;

class EntryImportRulesTest {

    private static final String FORM = "test_entryimport";

    /**
     * RecordingDataPort keeps its batches, afterImport count and head-height override in static
     * fields, so each test clears them first; otherwise earlier runs would leak into the counts.
     */
    @BeforeEach
    void reset() {
        RecordingDataPort.BATCHES.clear();
        RecordingDataPort.AFTER_IMPORT.set(0);
        RecordingDataPort.headHeight = null;
    }

    @Test
    void rowsArriveInBatchesWithTheirRowNumberAndBlankOrSkippedRowsLeaveTheTotal() throws Exception {
        List<String[]> rows = new ArrayList<>();
        // Indexes 0 and 10 are null rows and index 20 is an empty row. These 3 blanks out of 452
        // leave 449 data rows, which the consumer splits into batches of 200, 200 and 49.
        for (int i = 0; i < 452; i++) {
            rows.add(i == 0 || i == 10 ? null : i == 20 ? new String[0] : new String[] {"员工" + i});
        }
        FormView window = ImportDriver.importInto(FORM, ImportDriver.workbook("test", rows.toArray(new String[0][])));

        assertEquals(List.of(200, 200, 49), RecordingDataPort.BATCHES.stream().map(List::size).toList());
        Map<Integer, String> first = RecordingDataPort.BATCHES.get(0).get(0);
        assertEquals("员工1", first.get(0));
        // rows[1], the first non-blank row, carries its row number as the text 4 under the
        // reserved key.
        assertEquals("4", first.get(EntryImportContext.EXCEL_ROW_NUMBER));
        // Positions 0 to 8 hold rows 1 to 9; row 10 is blank, so position 9 holds 员工11.
        assertEquals("员工11", RecordingDataPort.BATCHES.get(0).get(9).get(0));
        assertEquals("共449行，成功449行，失败0行，空行3行。", ImportDriver.result(window));
        // afterImport runs once per import, not once per batch.
        assertEquals(1, RecordingDataPort.AFTER_IMPORT.get());
    }

    @Test
    void failedRowsGetTheirMessagesInARedColumnAfterTheFieldRowOfACopyOfTheUpload() throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Snapshot of the temp directory, compared at the end to show that building the error
        // workbook leaves no new .xlsx files behind.
        Set<String> tempFiles = Set.of(tmp.list());
        FormView window = ImportDriver.importInto(FORM, ImportDriver.workbook("test",
            new String[] {"张三", "1", "2024-01-01", "2024-12-31"}, new String[] {"bad"}, new String[] {"李四"}));

        assertEquals("共3行，成功2行，失败1行，空行0行。", ImportDriver.result(window));
        assertEquals("tip: 部分行导入失败，请查看错误文件。", window.getState().lastNotification());
        Calendar now = Calendar.getInstance();
        // The expected name joins the config's model name with today's month and day, taken after
        // the run.
        String name = "导入失败_modelName_" + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日.xlsx";
        assertTrue(ImportDriver.errorFileUrl(window).endsWith("/" + name), ImportDriver.errorFileUrl(window));
        XSSFSheet sheet = ImportDriver.errorFile(window).getSheetAt(0);
        // The message column comes right after the four data columns, titled in row 2 with a solid
        // fill. Each data row below gets either an empty cell or its messages joined together, in
        // red.
        XSSFCell title = sheet.getRow(2).getCell(4);
        assertEquals("错误信息", title.getStringCellValue());
        assertEquals(FillPatternType.SOLID_FOREGROUND, title.getCellStyle().getFillPattern());
        assertEquals("2024-12-31", sheet.getRow(3).getCell(3).getStringCellValue());
        assertEquals("", sheet.getRow(3).getCell(4).getStringCellValue());
        XSSFCell message = sheet.getRow(4).getCell(4);
        assertEquals("姓名不存在;金额无效。", message.getStringCellValue());
        assertEquals(IndexedColors.RED.index, message.getCellStyle().getFont().getColor());
        assertEquals("", sheet.getRow(5).getCell(4).getStringCellValue());
        assertTrue(Arrays.stream(tmp.list()).filter(n -> n.endsWith(".xlsx")).allMatch(tempFiles::contains));
    }

    @Test
    void aRunErrorIsWrittenOnceOnTheFirstDataRowAndFailsTheRun() throws Exception {
        // The batch holding "boom" fails as a whole, so even the valid rows count as neither
        // success nor failure. The run error is written only into the first data row's cell.
        FormView window = ImportDriver.importInto(FORM, ImportDriver.workbook("test",
            new String[] {"bad"}, new String[] {"张三"}, new String[] {"boom"}));

        assertEquals("error: 导入失败，请查看错误文件。", window.getState().lastNotification());
        assertEquals("共3行，成功0行，失败0行，空行0行。", ImportDriver.result(window));
        // afterImport is still called once for a failed run.
        assertEquals(1, RecordingDataPort.AFTER_IMPORT.get());
        XSSFSheet sheet = ImportDriver.errorFile(window).getSheetAt(0);
        assertEquals("数据库不可用;", sheet.getRow(3).getCell(4).getStringCellValue());
        assertNull(sheet.getRow(4).getCell(4));
        assertNull(sheet.getRow(5).getCell(4));
    }

    @Test
    void aRunErrorOnMoreRowsThanTheQueueHoldsStillEndsTheRun() throws Exception {
        // 3500 rows with "boom" first: the first batch of 200 fails, and the consumer drains the
        // remaining rows without importing them, as the single recorded batch confirms.
        String[][] rows = new String[3500][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new String[] {i == 0 ? "boom" : "员工" + i};
        }
        FormView window = ImportDriver.importInto(FORM, ImportDriver.workbook("test", rows));

        assertEquals("error: 导入失败，请查看错误文件。", window.getState().lastNotification());
        assertEquals(1, RecordingDataPort.BATCHES.size());
        assertEquals("数据库不可用;", ImportDriver.errorFile(window).getSheetAt(0).getRow(3).getCell(4).getStringCellValue());
    }

    @Test
    void aRowTheQueueStillRefusesAfterItsWaitFailsTheRead() throws Exception {
        EntryImportContext context = new EntryImportContext();
        context.setTask(new EntryImportTask());
        context.setProcessHandler(new EntryProgressHandler(context));
        context.setImportConfig(new ImportConfig());
        context.getImportConfig().setHeadHeight(1);
        // The context is assembled by hand, with the task set before the handler, since the
        // handler's feedback goes through the task.
        context.setImportFileUrl(FileServiceFactory.getAttachmentFileService().upload(new FileItem("entry.xlsx", "entry.xlsx",
            new ByteArrayInputStream(ImportDriver.workbook("test", new String[] {"张三"})))));
        EntryImportStarter starter = new EntryImportStarter(context);
        // A consumer that takes nothing: the queue is still full when the wait runs out.
        starter.setDataQueues(new LinkedBlockingQueue<>() {
            @Override
            public boolean offer(Map<Integer, String> row, long timeout, TimeUnit unit) {
                return false;
            }
        });

        // The parser gives up on the refused row, stops the run and records exactly one run error.
        assertThrows(RuntimeException.class, () -> new ExcelParser(starter).call());
        assertTrue(starter.isDataProcessStop());
        assertEquals(1, context.getProcessHandler().getErrorLogCache().size());
    }

    @Test
    void aFileThatIsNoWorkbookEndsTheRunAsFailed() throws Exception {
        // Bytes that are not a workbook must still end the run: the bar stops running and the
        // error notice appears.
        FormView window = ImportDriver.importInto(FORM, "not a workbook".getBytes(StandardCharsets.UTF_8));

        assertEquals(Boolean.FALSE, ImportDriver.bar(window).get("running"));
        assertEquals("error: 导入失败，请查看错误文件。", window.getState().lastNotification());
    }

    @Test
    void startAfterTheUploadIsRemovedAsksForAFile() throws Exception {
        FormView form = Host.open(FORM, Map.of());
        Host.invoke(form, "donothing_import");
        FormView window = Host.openShown(form);
        Host.upload(window, "attachmentpanel", "entry.xlsx", ImportDriver.workbook("test", new String[] {"张三"}));
        // Starting after the upload has been removed must be rejected before any progress bar is
        // created.
        Host.removeFile(window, "attachmentpanel");
        Host.click(window, "btnstart");

        assertEquals("tip: 请先上传导入文件。", window.getState().lastNotification());
        assertNull(ImportDriver.bar(window));
    }

    @Test
    void aHeadHeightLeftAtZeroComesFromTheColumnGroupsAndTheErrorTitleSpansTheHeader() throws Exception {
        // A head height of 0 makes the import derive it from the form's column groups, 2 here. The
        // title cell is therefore merged over header rows 2 and 3, and the first data message
        // lands in row 4.
        RecordingDataPort.headHeight = 0;
        FormView window = ImportDriver.importInto(FORM, ImportDriver.workbook("test",
            new String[] {"", "", "开始日期", "结束日期"}, new String[] {"bad"}, new String[] {"张三"}));

        assertEquals("共2行，成功1行，失败1行，空行0行。", ImportDriver.result(window));
        XSSFSheet sheet = ImportDriver.errorFile(window).getSheetAt(0);
        assertEquals(List.of(new CellRangeAddress(2, 3, 4, 4)), sheet.getMergedRegions());
        assertEquals(FillPatternType.SOLID_FOREGROUND, sheet.getRow(3).getCell(4).getCellStyle().getFillPattern());
        assertEquals("姓名不存在;金额无效。", sheet.getRow(4).getCell(4).getStringCellValue());
    }

    @Test
    void theHeadHeightIsOneRowPlusOneForEachLevelOfColumnGroups() {
        FormView form = Host.open(FORM, Map.of());
        // By the rule in the test name, a result of 2 means the form's entry has one level of
        // column groups.
        assertEquals(2, SWCExportEntryHelper.calcSheetHeadHeight(
            SWCExportEntryHelper.readEntryColumnInfo(form, "entryentity").getContainers()));
        Map<String, Object> inner = Map.of("columns", List.of(Map.of("key", "a")));
        // An outer group holding column b and an inner group gives two levels, so 1 + 2 = 3. The
        // group with no columns adds no deeper level, and no groups at all gives 1.
        Map<String, Object> outer = Map.of("columns", List.of(Map.of("key", "b"), inner));
        assertEquals(3, SWCExportEntryHelper.calcSheetHeadHeight(List.of(Map.of("columns", List.of()), outer)));
        assertEquals(1, SWCExportEntryHelper.calcSheetHeadHeight(List.of()));
    }
}
