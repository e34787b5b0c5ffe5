/*
 * Checks that HeaderNodeBuilder produces the same column-header tree from a sheet's merged cells
 * as from rows read back from the temp file cache. Each tree is flattened depth-first into
 * "column:full name" strings, so a group comes before its children and shares the column of its
 * first child, as with "2:养老保险" followed by "2:养老保险/缴费基数".
 */
package kd.swc.hsbp.business.customimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.swc.hsbp.business.customimport.model.HeaderNode;

class HeaderNodeBuilderTest {

    private static void describe(List<HeaderNode> nodes, List<String> out) {
        for (HeaderNode node : nodes) {
            out.add(node.getColIndex() + ":" + node.getFullName());
            describe(node.getChildren(), out);
        }
    }

    private static List<String> describe(List<HeaderNode> nodes) {
        List<String> out = new ArrayList<>();
        describe(nodes, out);
        return out;
    }

    @Test
    void cachedRowsGiveTheTreeThatMergedCellsGive() throws IOException {
        byte[] bytes;
        // The template is read into bytes once, so the workbook and the cached copy come from
        // identical content.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("bizimporttemplate/biz_import_horizon_file.xlsx")) {
            bytes = in.readAllBytes();
        }
        List<String> expected = List.of("0:工号", "1:姓名", "2:养老保险", "2:养老保险/缴费基数", "3:养老保险/个人缴费金额",
            "4:医疗保险", "4:医疗保险/缴费基数", "5:医疗保险/个人缴费金额");
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(bytes))) {
            assertEquals(expected, describe(HeaderNodeBuilder.build(workbook.getSheetAt(0), 1, 2)));
            // With 0 instead of 1 as the first row argument, the builder yields no nodes at all.
            assertTrue(HeaderNodeBuilder.build(workbook.getSheetAt(0), 0, 2).isEmpty());
        }
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("h.xlsx", new ByteArrayInputStream(bytes), 60);
        List<Map<Integer, String>> rows = ExcelReadHelper.readPreviewRows(url, 0, 3, "h.xlsx");
        assertEquals(3, rows.size());
        assertEquals(expected, describe(HeaderNodeBuilder.buildFromRawRows(rows, 1, 2)));
        // With arguments 3 and 1, the data row's values become a flat list of top-level nodes, one
        // per column; with 3 and 2, nothing is built.
        assertEquals(List.of("0:1001", "1:张三", "2:8000", "3:640", "4:8000", "5:160"), describe(HeaderNodeBuilder.buildFromRawRows(rows, 3, 1)));
        assertTrue(HeaderNodeBuilder.buildFromRawRows(rows, 3, 2).isEmpty());
    }
}
