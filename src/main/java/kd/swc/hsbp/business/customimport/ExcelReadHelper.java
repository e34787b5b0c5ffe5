package kd.swc.hsbp.business.customimport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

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
     * 读取临时文件中指定 Sheet 的前若干行，每行为列下标到非空文本的映射；文件无法读取时返回空列表
     *
     * @param url        临时文件地址
     * @param sheetIndex Sheet 下标（从0开始）
     * @param limit      最多读取行数
     * @param fileName   文件名
     */
    public static List<Map<Integer, String>> readPreviewRows(String url, int sheetIndex, int limit, String fileName) {
        List<Map<Integer, String>> rows = new ArrayList<>();
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
             Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(sheetIndex);
            for (int r = 0; r <= Math.min(sheet.getLastRowNum(), limit - 1); r++) {
                Map<Integer, String> rowMap = new HashMap<>();
                Row row = sheet.getRow(r);
                for (int c = 0; row != null && c < row.getLastCellNum(); c++) {
                    String text = cellText(row.getCell(c));
                    if (!text.isEmpty()) {
                        rowMap.put(c, text);
                    }
                }
                rows.add(rowMap);
            }
        } catch (Exception e) {
            log.error("readPreviewRows: 读取文件失败, fileName={}", fileName, e);
            rows.clear();
        }
        return rows;
    }

    /**
     * 单元格显示文本（去除首尾空白），空单元格为空串
     */
    static String cellText(Cell cell) {
        return cell == null ? "" : new DataFormatter().formatCellValue(cell).trim();
    }
}
