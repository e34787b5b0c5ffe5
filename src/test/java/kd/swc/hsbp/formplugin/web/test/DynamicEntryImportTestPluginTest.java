/*
 * Checks a form that hosts a dynamic import entry. On open it publishes an entry control whose
 * columns follow the entity's fields, and its import operation opens the import window with the
 * page, entry and entity passed as parameters. A workbook run through ImportDriver either imports
 * all its data rows or, when the header check fails, imports nothing and writes the message to an
 * error file.
 */
package kd.swc.hsbp.formplugin.web.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.swc.hsbp.formplugin.imports.ImportDriver;
import standin.Host;

class DynamicEntryImportTestPluginTest {

    private static final String FORM = "hsbp_dynamicentryimptest";

    @Test
    @SuppressWarnings("unchecked")
    void openingPublishesTheEntryControlWithColumnsBoundToTheEntityFields() {
        // The first custom control published on open is the entry grid.
        Map<String, Object> entry = Host.open(FORM, Map.of()).getState().getCustomControls().get(0);

        assertEquals("entryentity", entry.get("id"));
        List<Map<String, Object>> columns = (List<Map<String, Object>>) entry.get("columns");
        assertEquals(List.of("empname", "amount", "period"), columns.stream().map(c -> c.get("key")).toList());
        assertEquals("text", columns.get(0).get("fieldType"));
        assertEquals(true, columns.get(0).get("mustInput"));
        // The third column, period, is a group; its second nested column binds to the enddate
        // field as a date.
        Map<String, Object> end = ((List<Map<String, Object>>) columns.get(2).get("columns")).get(1);
        assertEquals("enddate", end.get("fieldKey"));
        assertEquals("date", end.get("fieldType"));
    }

    @Test
    void theImportOperationOpensTheImportWindowForTheEntry() {
        FormView form = Host.open(FORM, Map.of());
        Host.invoke(form, "donothing_import");

        FormShowParameter shown = form.getState().lastShownForm();
        assertEquals("hsbp_dynamicentryimpstart", shown.getFormId());
        assertEquals("modelName", shown.getCaption());
        // The window receives the calling page's id along with the entry key, the entity name and
        // a partial import type.
        assertEquals(form.getPageId(), shown.getCustomParam("entryview"));
        assertEquals("entryentity", shown.getCustomParam("entrykey"));
        assertEquals(FORM, shown.getCustomParam("entityname"));
        assertEquals("Partial", shown.getCustomParam("importtype"));
    }

    @Test
    void aMatchingWorkbookIsImportedWithoutBlankOrSkippedRowsAndNoErrorFile() throws Exception {
        // Three data rows plus one empty and one null row give 3 rows in total, 3 imported, 0
        // failed and 2 blank, so blank rows are reported separately and are not counted in the
        // total.
        byte[] workbook = ImportDriver.workbook("test", new String[] {"张三", "100"}, new String[0], null,
            new String[] {"李四", "200"}, new String[] {"王五", "300"});

        FormView window = ImportDriver.importInto(FORM, workbook);

        assertEquals("共3行，成功3行，失败0行，空行2行。", ImportDriver.result(window));
        assertEquals(100, ImportDriver.bar(window).get("percent"));
        assertEquals("success: 导入成功。", window.getState().lastNotification());
        assertNull(ImportDriver.errorFileUrl(window));
    }

    @Test
    void aWorkbookWhoseHeaderFailsImportsNothingAndFailsWithTheMessageInTheErrorFile() throws Exception {
        // This header argument differs from the test value used above, which makes the template
        // check fail: the single data row is counted but is neither imported nor failed, and the
        // message goes to the error file instead.
        FormView window = ImportDriver.importInto(FORM, ImportDriver.workbook("姓名", new String[] {"张三", "100"}));

        assertEquals("共1行，成功0行，失败0行，空行0行。", ImportDriver.result(window));
        assertEquals("error: 导入失败，请查看错误文件。", window.getState().lastNotification());
        // On the error file's first sheet, the fifth column holds the header 错误信息 on the third row
        // and the template message on the fourth.
        XSSFSheet sheet = ImportDriver.errorFile(window).getSheetAt(0);
        assertEquals("错误信息", sheet.getRow(2).getCell(4).getStringCellValue());
        assertEquals("导入模板不正确，请使用该分录的导入模板。", sheet.getRow(3).getCell(4).getStringCellValue());
    }
}
