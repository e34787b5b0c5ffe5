/*
 * Shared setup and steps for the import tests. enterData fills the store, record writes any entity
 * from key/value pairs, and workbook builds xlsx bytes. uploaded opens the import form from the
 * test_siimport list and sets the header, importAndWait runs save-and-import and polls
 * ImportLockManager until the task ends, and imported renders the stored target records for
 * comparison.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.swc.hsbp.business.customimport.ImportLockManager;
import kd.swc.hsbp.business.customimport.model.BizImpTaskInfo;
import standin.DataStore;
import standin.Host;

/** Data and user steps of the business data import: import fields, insurance types, the list and the import form. */
final class BizImportFixture {

    /**
     * Classpath paths of the horizontal and long sample workbooks.
     */
    static final String HORIZON = "bizimporttemplate/biz_import_horizon_file.xlsx";
    static final String LONG = "bizimporttemplate/biz_import_long_file.xlsx";

    private BizImportFixture() {
    }

    /** Insurance types 养老保险 (YL) and 医疗保险 (YB); import fields of both structures onto test_siimport. */
    static void enterData() {
        DataStore.get().clear();
        record("test_insurancetype", "name", "养老保险", "number", "YL");
        record("test_insurancetype", "name", "医疗保险", "number", "YB");
        // In match type 1, the payment fields are bound to test_insurancetype. Match type 2 has 险种
        // as its own column and adds 缴费日期.
        String[][] fields = {{"1", "empnumber", "工号", null}, {"1", "empname", "姓名", null},
            {"1", "paybase", "缴费基数", "test_insurancetype"}, {"1", "payamount", "个人缴费金额", "test_insurancetype"},
            {"2", "empnumber", "工号", null}, {"2", "empname", "姓名", null}, {"2", "insurancetype", "险种", null},
            {"2", "paybase", "缴费基数", null}, {"2", "payamount", "个人缴费金额", null}, {"2", "paydate", "缴费日期", null}};
        for (String[] f : fields) {
            record("hsbs_bizdataimpfield", "matchtype", f[0], "number", f[1], "name", f[2], "bdentity", f[3], "enable", true);
        }
    }

    static long record(String entity, Object... keyValues) {
        DynamicObject record = DataStore.newRecord(entity);
        // keyValues alternates key and value. An odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String) keyValues[i], keyValues[i + 1]);
        }
        return (Long) DataStore.get().save(record);
    }

    static long insurance(String name) {
        // Takes the first insurance type with this name; get() throws NoSuchElementException when
        // none matches.
        return DataStore.get().query("test_insurancetype").stream().filter(t -> name.equals(t.getString("name")))
            .findFirst().get().getLong("id");
    }

    static byte[] resource(String path) throws IOException {
        try (InputStream in = BizImportFixture.class.getClassLoader().getResourceAsStream(path)) {
            return in.readAllBytes();
        }
    }

    /** A workbook of one sheet per array; a String is a text cell, a Number a numeric one, null no cell. */
    static byte[] workbook(Object[][]... sheets) throws IOException {
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (Object[][] rows : sheets) {
                Sheet sheet = workbook.createSheet();
                // A row is created for every array, so an empty array still yields an empty row.
                for (int r = 0; r < rows.length; r++) {
                    Row row = sheet.createRow(r);
                    for (int c = 0; c < rows[r].length; c++) {
                        // Numbers are stored as doubles, so 8000 becomes 8000.0; any other
                        // non-null value is cast to String.
                        if (rows[r][c] instanceof Number) {
                            row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                        } else if (rows[r][c] != null) {
                            row.createCell(c).setCellValue((String) rows[r][c]);
                        }
                    }
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    static ListView list() {
        return Host.openList("test_siimport_list", Map.of());
    }

    /** The import form opened from the list, the file uploaded and the header set in the structure. */
    static FormView uploaded(ListView list, byte[] file, String matchType, String headStartRow, String headRowNum) {
        // Opening from the list in ADDNEW status gives the form its target entity. The match type
        // is set before the header rows.
        FormView form = Host.open(list, "hsbs_bizdataimp", null, OperationStatus.ADDNEW, Map.of());
        Host.upload(form, "attachment", "社保.xlsx", file);
        Host.setValue(form, "matchtype", matchType);
        Host.setValue(form, "headstartrow", headStartRow);
        Host.setValue(form, "headrownum", headRowNum);
        return form;
    }

    /** Saves and imports, then waits for the task's end; returns the task state. */
    static BizImpTaskInfo importAndWait(FormView form) throws InterruptedException {
        return importAndWait(form, OperateOption.create());
    }

    static BizImpTaskInfo importAndWait(FormView form, OperateOption option) throws InterruptedException {
        form.invokeOperation("donothing_save_and_import", option);
        // The task record id comes from the progress form that save-and-import shows.
        String taskId = (String) form.getState().lastShownForm().getCustomParam("impTaskRecordId");
        // Polls every 20 ms for up to 20 s until status is 2. After the deadline it returns the
        // last info, whatever its status.
        long deadline = System.currentTimeMillis() + 20000;
        BizImpTaskInfo info = ImportLockManager.getBizImpTaskInfo(taskId);
        while (info.getStatus() != 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            info = ImportLockManager.getBizImpTaskInfo(taskId);
        }
        return info;
    }

    /** The stored records of test_siimport as "工号 姓名 险种 基数 金额". */
    static List<String> imported() {
        // stripTrailingZeros with toPlainString renders 8000.00 as "8000" and 640.0 as "640".
        return DataStore.get().query("test_siimport").stream().map(r -> r.getString("empnumber") + " " + r.getString("empname")
            + " " + r.getString("insurancetype.name") + " " + r.getBigDecimal("paybase").stripTrailingZeros().toPlainString()
            + " " + r.getBigDecimal("payamount").stripTrailingZeros().toPlainString()).collect(Collectors.toList());
    }
}
