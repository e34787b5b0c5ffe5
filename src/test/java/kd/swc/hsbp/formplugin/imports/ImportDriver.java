package kd.swc.hsbp.formplugin.imports;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.mvc.form.FormView;
import standin.Host;

/** Acts as the user of an entry import: opens the form, its import window, uploads and waits for the end. */
public final class ImportDriver {

    private ImportDriver() {
    }

    /** A workbook in the template's layout: notes, field keys, captions (first caption given), then rows; a null row is left out, an empty one is blank. */
    public static byte[] workbook(String firstCaption, String[]... rows) throws IOException {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            XSSFSheet sheet = workbook.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("notes");
            fill(sheet.createRow(1), "empname", "amount", "startdate", "enddate");
            fill(sheet.createRow(2), firstCaption, "金额", "开始日期", "结束日期");
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] != null) {
                    fill(sheet.createRow(3 + i), rows[i].length == 0 ? new String[] {" "} : rows[i]);
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    private static void fill(XSSFRow row, String... values) {
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i]);
        }
    }

    /** Opens the form, runs its import operation, uploads the workbook in the window, starts and ticks until the bar stops. */
    public static FormView importInto(String formId, byte[] workbook) throws InterruptedException {
        FormView form = Host.open(formId, Map.of());
        Host.invoke(form, "donothing_import");
        FormView window = Host.openShown(form);
        Host.upload(window, "attachmentpanel", "entry.xlsx", workbook);
        Host.click(window, "btnstart");
        long deadline = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(20);
            Host.tick(window, "progressbarap");
        } while (!Boolean.FALSE.equals(bar(window).get("running")) && System.currentTimeMillis() < deadline);
        return window;
    }

    public static Map<String, Object> bar(FormView window) {
        return window.getState().getControlMetadata().get("progressbarap");
    }

    public static String result(FormView window) {
        return (String) window.getState().getControlMetadata().get("resultlabel").get("text");
    }

    /** The URL of the error file the window downloaded, or null. */
    public static String errorFileUrl(FormView window) {
        return window.getState().getClientActions().stream().filter(a -> "download".equals(a[0]))
            .map(a -> (String) a[1]).findFirst().orElse(null);
    }

    public static XSSFWorkbook errorFile(FormView window) throws IOException {
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(errorFileUrl(window))) {
            return new XSSFWorkbook(in);
        }
    }
}
