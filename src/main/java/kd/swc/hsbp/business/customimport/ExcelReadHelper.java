/*
 * Reads uploaded Excel files with Apache POI for the import pages: sheet names, previews of the
 * leading rows as column-to-text maps, format detection and checks on cached previews. rowTexts
 * and cellText are the shared cell normalization. The import task and the header builder use them
 * too, so blank and whitespace-only cells are treated alike throughout the import.
 */
package kd.swc.hsbp.business.customimport;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.excel.support.ExcelTypeEnum;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 导入文件读取帮助类
 */
public final class ExcelReadHelper {

    private static final Log log = LogFactory.getLog(ExcelReadHelper.class);

    private ExcelReadHelper() {
    }

    /**
     * 导入结果列的表头
     */
    static String importResultTitle() {
        // Localized, so the title matched in uploaded files depends on the current language.
        return ResManager.loadKDString("导入结果", "ExcelReadHelper_0", "swc-hsbp-business");
    }

    /**
     * 读取临时文件中指定 Sheet 的前若干行，每行为列下标到非空文本的映射；文件无法读取时返回空列表
     *
     * @param url        临时文件地址
     * @param sheetIndex Sheet 下标（从0开始）
     * @param limit      最多读取行数
     * @param fileName   文件名
     */
    public static List<Map<Integer, String>> readPreviewRows(String url, int sheetIndex, int limit, String fileName) {
        // Failures are logged and an empty list is returned, so callers cannot tell an unreadable
        // file from an empty sheet.
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
             Workbook workbook = WorkbookFactory.create(in)) {
            return previewRows(workbook.getSheetAt(sheetIndex), limit);
        } catch (Exception e) {
            log.error("readPreviewRows: 读取文件失败, fileName={}", fileName, e);
            return new ArrayList<>();
        }
    }

    /**
     * 读取临时文件的全部 Sheet 名称（按顺序）、每个 Sheet 的前若干行（按 Sheet 下标）及文件格式；
     * 文件不是可读的 Excel 时抛出业务异常
     */
    public static SheetAndPreviewResult readSheetNamesAndPreviewRows(String url, int limit, String fileName) {
        SheetAndPreviewResult result = new SheetAndPreviewResult();
        // prepareToCheckMagic wraps the stream so its leading bytes can be inspected and then read
        // again from the start by WorkbookFactory.
        try (InputStream in = FileMagic.prepareToCheckMagic(new BufferedInputStream(
                CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)))) {
            FileMagic magic = FileMagic.valueOf(in);
            // Any format other than OOXML or OLE2 leaves the type null.
            result.detectedExcelType = magic == FileMagic.OOXML ? ExcelTypeEnum.XLSX : magic == FileMagic.OLE2 ? ExcelTypeEnum.XLS : null;
            try (Workbook workbook = WorkbookFactory.create(in)) {
                for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                    result.sheetNames.add(workbook.getSheetName(i));
                    // Keyed by the 0-based sheet index, matching the position of the name in
                    // sheetNames.
                    result.allSheetPreviewRows.put(i, previewRows(workbook.getSheetAt(i), limit));
                }
            }
        } catch (Exception e) {
            // Every failure, including a damaged workbook, is reported as the same business error
            // asking for an xlsx or xls file.
            log.error("readSheetNamesAndPreviewRows: 读取文件失败, fileName={}", fileName, e);
            throw new KDBizException(ResManager.loadKDString("文件“{0}”无法读取，请上传Excel文件（xlsx、xls）。",
                    "ExcelReadHelper_1", "swc-hsbp-business", fileName));
        }
        return result;
    }

    private static List<Map<Integer, String>> previewRows(Sheet sheet, int limit) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        // Reads rows 0 to limit-1 but no further than the last row, so limit 20 on a 5-row sheet
        // gives 5 entries. Missing rows become empty maps, which keeps each list index equal to
        // its sheet row index.
        for (int r = 0; r <= Math.min(sheet.getLastRowNum(), limit - 1); r++) {
            rows.add(rowTexts(sheet.getRow(r)));
        }
        return rows;
    }

    /**
     * 行中非空单元格的列下标到文本
     */
    static Map<Integer, String> rowTexts(Row row) {
        Map<Integer, String> rowMap = new HashMap<>();
        // getLastCellNum is one past the last cell, and -1 for a row with no cells, so such a row
        // or a null row gives an empty map.
        for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
            String text = cellText(row.getCell(c));
            if (!text.isEmpty()) {
                rowMap.put(c, text);
            }
        }
        return rowMap;
    }

    /**
     * 按缓存的预览行检查文件：表头行中是否有导入结果列，表头后若干行是否全为空
     *
     * @param rows           预览行
     * @param headStartIndex 表头首行下标（从0开始）
     * @param dataStartIndex 数据首行下标（从0开始）
     * @param checkRowNum    检查的数据行数
     */
    public static FileCheckResult checkFileFromCache(List<Map<Integer, String>> rows, int headStartIndex,
                                                     int dataStartIndex, int checkRowNum) {
        FileCheckResult result = new FileCheckResult();
        String title = importResultTitle();
        // Only header rows are searched for the result title, with bounds clamped to the preview
        // size.
        for (int r = headStartIndex; r < Math.min(dataStartIndex, rows.size()); r++) {
            result.hasImportResultCol |= rows.get(r) != null && rows.get(r).containsValue(title);
        }
        // Starts true, so a range with no previewed rows counts as empty; any non-empty row within
        // checkRowNum clears the flag.
        result.empty = true;
        for (int r = dataStartIndex; r < Math.min(dataStartIndex + checkRowNum, rows.size()); r++) {
            result.empty &= rows.get(r) == null || rows.get(r).isEmpty();
        }
        return result;
    }

    /**
     * 单元格显示文本（去除首尾空白），空单元格为空串
     */
    static String cellText(Cell cell) {
        // DataFormatter returns the text as the cell displays it; with no formula evaluator given,
        // formula cells yield their formula text.
        return cell == null ? "" : new DataFormatter().formatCellValue(cell).trim();
    }

    /**
     * Sheet 名称、各 Sheet 预览行及文件格式
     */
    public static class SheetAndPreviewResult {

        private final List<String> sheetNames = new ArrayList<>();
        private final Map<Integer, List<Map<Integer, String>>> allSheetPreviewRows = new LinkedHashMap<>();
        /**
         * Stays null when the file is neither OOXML nor OLE2.
         */
        private ExcelTypeEnum detectedExcelType;

        public List<String> getSheetNames() {
            return sheetNames;
        }

        public Map<Integer, List<Map<Integer, String>>> getAllSheetPreviewRows() {
            return allSheetPreviewRows;
        }

        public ExcelTypeEnum getDetectedExcelType() {
            return detectedExcelType;
        }
    }

    /**
     * 文件检查结果
     */
    public static class FileCheckResult {

        private boolean empty;
        private boolean hasImportResultCol;

        public boolean isEmpty() {
            return empty;
        }

        public boolean isHasImportResultCol() {
            return hasImportResultCol;
        }
    }
}
