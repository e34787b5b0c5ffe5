/*
 * Runs whole imports through BizImportFixture and checks the stored records, the task counters and
 * the error workbook that the task writes to the attachment file service. results reads one column
 * of a sheet as strings, and errorFile opens the workbook behind the task's error URL. The first
 * test feeds that error workbook back in to check that the existing result column is reused.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import static kd.swc.hsbp.formplugin.web.customimport.BizImportFixture.imported;
import static kd.swc.hsbp.formplugin.web.customimport.BizImportFixture.importAndWait;
import static kd.swc.hsbp.formplugin.web.customimport.BizImportFixture.uploaded;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.swc.hsbp.business.customimport.model.BizImpTaskInfo;
import standin.DataStore;
import standin.Host;

class BizDataImportTaskTest {

    @BeforeEach
    void enterData() {
        BizImportFixture.enterData();
    }

    private static List<String> results(Sheet sheet, int col) {
        List<String> results = new ArrayList<>();
        // Rows run to getLastRowNum inclusive. A missing row or cell gives null, so a blank row
        // reads as null while a written empty cell reads as "".
        for (int r = 0; r <= sheet.getLastRowNum(); r++) {
            results.add(sheet.getRow(r) == null || sheet.getRow(r).getCell(col) == null ? null : sheet.getRow(r).getCell(col).getStringCellValue());
        }
        return results;
    }

    private static Workbook errorFile(BizImpTaskInfo info) throws IOException {
        // XSSFWorkbook reads the whole stream while it is built, so closing the stream afterwards
        // is fine.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(info.getErrDataUrl())) {
            return new XSSFWorkbook(in);
        }
    }

    /** Base data by number or name, values by field type; failed rows each with their own reason, blank rows left out, the result column written once. */
    @Test
    void rowsBecomeRecordsOfTheTargetAndFailedRowsTellWhy() throws Exception {
        ListView list = BizImportFixture.list();
        // Long-structure file: two good rows, a blank row, then an unknown insurance type, an
        // unparsable base, a missing 工号 and a missing 姓名. YL matches by number, 医疗保险 by name, and
        // the text "8,000" still imports as 8000.
        byte[] file = BizImportFixture.workbook(new Object[][] {{"工号", "姓名", "险种", "缴费基数", "个人缴费金额", "缴费日期"},
            {"1001", "张三", "YL", 8000, 640, "2024-01-15"}, {"1001", "张三", "医疗保险", "8,000", 160}, {}, {"1002", "李四", "失业保险", 9000, 720},
            {"1003", "王五", "YB", "abc", 10}, {null, "赵六", "YL", 1, 1}, {"1004", null, "YL", 1, 1}});
        BizImpTaskInfo info = importAndWait(uploaded(list, file, "2", "1", "1"));

        // The blank row is not counted, so 6 rows are processed and 4 of them fail.
        assertEquals(List.of(6, 4, 6, 4, 0, 100), List.of(info.getTotalRows(), info.getResolveRows(), info.getDealRows(),
            info.getFailRows(), info.getWaitDealRows(), info.getPercentage()));
        assertEquals(List.of("1001 张三 养老保险 8000 640", "1001 张三 医疗保险 8000 160"), imported());
        assertEquals("2024-01-15", new SimpleDateFormat("yyyy-MM-dd").format(DataStore.get().query("test_siimport").get(0).getDate("paydate")));
        // Column 6 follows the six header columns. It holds a title, empty text for imported rows,
        // null for the blank row and each failed row's own reason.
        List<String> expected = java.util.Arrays.asList("导入结果", "", "", null, "“险种”中没有编码或名称为“失业保险”的数据。",
            "“缴费基数”的值“abc”不正确。", "请填写“工号”。", "请填写“姓名”。");
        byte[] errors;
        try (Workbook workbook = errorFile(info); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            assertEquals(expected, results(workbook.getSheetAt(0), 6));
            workbook.write(out);
            errors = out.toByteArray();
        }

        // Re-importing the error workbook counts the same six rows and writes the same results.
        // The header stays at 7 cells, so no second result column is appended.
        BizImpTaskInfo again = importAndWait(uploaded(list, errors, "2", "1", "1"));
        assertEquals(6, again.getTotalRows());
        try (Workbook workbook = errorFile(again)) {
            assertEquals(expected, results(workbook.getSheetAt(0), 6));
            assertEquals(7, workbook.getSheetAt(0).getRow(0).getLastCellNum());
        }
    }

    /** Over a two-row header whose first row ends in a merge, the result column comes after the last header column. */
    @Test
    void theResultColumnOfTheSampleGoesAfterItsMergedHeader() throws Exception {
        byte[] sample;
        try (Workbook workbook = new XSSFWorkbook(new ByteArrayInputStream(BizImportFixture.resource(BizImportFixture.HORIZON)));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Removing the first cell of row index 3 empties the second data row's 工号, so that row
            // fails while the first imports as two records.
            workbook.getSheetAt(0).getRow(3).removeCell(workbook.getSheetAt(0).getRow(3).getCell(0));
            workbook.write(out);
            sample = out.toByteArray();
        }
        BizImpTaskInfo info = importAndWait(uploaded(BizImportFixture.list(), sample, "1", "1", "2"));

        assertEquals(List.of("1001 张三 养老保险 8000 640", "1001 张三 医疗保险 8000 160"), imported());
        try (Workbook workbook = errorFile(info)) {
            Sheet sheet = workbook.getSheetAt(0);
            // The title sits in the first header row, and the second header row has no cell in
            // that column.
            assertEquals(java.util.Arrays.asList("导入结果", null, "", "请填写“工号”。"), results(sheet, 6));
            // The numeric amounts in column 5 keep their values in the error file.
            assertEquals(List.of(160.0, 180.0), List.of(sheet.getRow(2).getCell(5).getNumericCellValue(), sheet.getRow(3).getCell(5).getNumericCellValue()));
        }
    }

    /** Opened from no list: the operation's ext map names the target; an extension maps a text to base data. */
    @Test
    void theCallerNamesTheTargetAndAnExtensionMapsBaseData() throws Exception {
        // The import is expected to report "/SIT" as the check-right app id that
        // MappingImportPlugin sees.
        AppMetadataCache.register("sitbs", "/SIT");
        FormView form = Host.open("hsbs_bizdataimp", Map.of());
        Host.upload(form, "attachment", "社保.xlsx", BizImportFixture.workbook(new Object[][] {{"工号", "姓名", "险种"}, {"1001", "张三", "养老"}}));
        Host.setValue(form, "matchtype", "2");
        Host.setValue(form, "headstartrow", "1");
        Host.setValue(form, "headrownum", "1");
        OperateOption option = OperateOption.create();
        // The Base64 ext map names the target entity and maps the text 养老 to the pension type's
        // id, so the row imports with that insurance type.
        option.setVariableValue("bizDataImportContextExtMap", SerializationUtils.serializeToBase64(new HashMap<>(Map.of(
            "targetEntity", "test_siimport", "mapping", Map.of("养老", BizImportFixture.insurance("养老保险"))))));
        importAndWait(form, option);
        assertEquals("/SIT", MappingImportPlugin.seen.getCheckRightAppId());
        assertEquals("养老保险", DataStore.get().query("test_siimport").get(0).getString("insurancetype.name"));
    }
}
