/*
 * Builds header trees in two ways that share one core: from a POI sheet with real merged regions,
 * or from cached preview rows where merges are inferred from blanks. Both fill a grid of owner
 * ids, with one id for each logical cell shared by every position it covers, plus a map from id to
 * text. buildNodes then walks that grid recursively from the top row.
 */
package kd.swc.hsbp.business.customimport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.swc.hsbp.business.customimport.model.HeaderNode;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 表头树构建：把表头起始行起的若干行解析为 HeaderNode 树。
 * <p>每个单元格先归属一个“格子”：合并区域内的单元格同属一格；同一格在一行内相邻的列组成一个节点，
 * 节点向下找到第一个不再属于本格的行，其覆盖列在该行的节点即为子节点。</p>
 */
public final class HeaderNodeBuilder {

    private HeaderNodeBuilder() {
    }

    /**
     * 从 Sheet 构建，合并单元格按合并区域归属
     *
     * @param startRow 表头起始行（从1开始）
     * @param rowNum   表头行数
     */
    public static List<HeaderNode> build(Sheet sheet, int startRow, int rowNum) {
        // Invalid bounds give an empty list rather than an exception.
        if (startRow < 1 || rowNum < 1) {
            return new ArrayList<>();
        }
        // Width is the largest last-cell count among the header rows, so rows ending at 5 and 7
        // cells give 7. If every row is missing, width is 0 and no nodes result.
        int width = 0;
        for (int r = 0; r < rowNum; r++) {
            Row row = sheet.getRow(startRow - 1 + r);
            width = row == null ? width : Math.max(width, row.getLastCellNum());
        }
        String[][] texts = new String[rowNum][width];
        int[][] owners = new int[rowNum][width];
        Map<Integer, String> names = new HashMap<>();
        for (int r = 0; r < rowNum; r++) {
            Row row = sheet.getRow(startRow - 1 + r);
            for (int c = 0; c < width; c++) {
                // Each position gets a unique positive id, r*width+c+1; with width 4, row 1 and
                // column 2 give 7. Zero is never used.
                owners[r][c] = r * width + c + 1;
                names.put(owners[r][c], row == null ? "" : ExcelReadHelper.cellText(row.getCell(c)));
            }
        }
        List<CellRangeAddress> regions = sheet.getMergedRegions();
        for (int i = 0; i < regions.size(); i++) {
            CellRangeAddress region = regions.get(i);
            Row first = sheet.getRow(region.getFirstRow());
            // Merged regions use the negative ids -1, -2 and so on, so they never clash with cell
            // ids. A region's text is its top-left cell, even when that cell lies above the header
            // rows.
            names.put(-i - 1, first == null ? "" : ExcelReadHelper.cellText(first.getCell(region.getFirstColumn())));
            // Only the part of a region inside the header rows and the grid width is stamped;
            // startRow+rowNum-2 is the last header row as a 0-based index.
            for (int r = Math.max(region.getFirstRow(), startRow - 1); r <= Math.min(region.getLastRow(), startRow + rowNum - 2); r++) {
                for (int c = region.getFirstColumn(); c <= Math.min(region.getLastColumn(), width - 1); c++) {
                    owners[r - startRow + 1][c] = -i - 1;
                }
            }
        }
        return buildNodes(owners, names, 0, 0, width - 1, "");
    }

    /**
     * 从缓存的预览行构建。预览行不含合并信息，空单元格按合并推断：非末行中与左格同属一个上级的空格向左合并，
     * 其余空格向上合并
     *
     * @param rows     预览行，每行为列下标到文本的映射
     * @param startRow 表头起始行（从1开始）
     * @param rowNum   表头行数
     */
    public static List<HeaderNode> buildFromRawRows(List<Map<Integer, String>> rows, int startRow, int rowNum) {
        // Every header row must be inside the preview.
        if (startRow < 1 || rowNum < 1 || startRow + rowNum - 1 > rows.size()) {
            return new ArrayList<>();
        }
        int width = 0;
        for (int r = 0; r < rowNum; r++) {
            Map<Integer, String> row = rows.get(startRow - 1 + r);
            // Width is one more than the largest column key found in the header rows.
            for (Integer col : row == null ? new ArrayList<Integer>() : row.keySet()) {
                width = Math.max(width, col + 1);
            }
        }
        int[][] owners = new int[rowNum][width];
        Map<Integer, String> names = new HashMap<>();
        for (int r = 0; r < rowNum; r++) {
            Map<Integer, String> row = rows.get(startRow - 1 + r);
            for (int c = 0; c < width; c++) {
                String text = row == null ? null : SWCStringUtils.trimToEmpty(row.get(c));
                if (SWCStringUtils.isNotEmpty(text)) {
                    owners[r][c] = r * width + c + 1;
                    names.put(owners[r][c], text);
                } else if (r < rowNum - 1 && c > 0 && (r == 0 || owners[r - 1][c] == owners[r - 1][c - 1])) {
                    owners[r][c] = owners[r][c - 1];
                } else if (r > 0) {
                    owners[r][c] = owners[r - 1][c];
                } else {
                    // A top-row blank that cannot merge left, at column 0 or when there is a
                    // single header row, gets its own id and an empty name. The id equals the
                    // row-0 formula, so it cannot clash.
                    owners[r][c] = c + 1;
                    names.put(owners[r][c], "");
                }
            }
        }
        return buildNodes(owners, names, 0, 0, width - 1, "");
    }

    private static List<HeaderNode> buildNodes(int[][] owners, Map<Integer, String> names, int row, int fromCol, int toCol,
            String parentPath) {
        List<HeaderNode> nodes = new ArrayList<>();
        int col = fromCol;
        while (col <= toCol) {
            int owner = owners[row][col];
            int endCol = col;
            // Extends right while the next column has the same owner, never past the parent's
            // span.
            while (endCol < toCol && owners[row][endCol + 1] == owner) {
                endCol++;
            }
            int nextRow = row + 1;
            // Moves down while this column keeps the same owner. The first row with a different
            // owner holds the children, so a cell merged over rows 0–1 takes its children from row
            // 2.
            while (nextRow < owners.length && owners[nextRow][col] == owner) {
                nextRow++;
            }
            String name = names.get(owner);
            String fullName = parentPath.isEmpty() ? name : parentPath + "/" + name;
            HeaderNode node = new HeaderNode(name, fullName, col);
            if (nextRow < owners.length) {
                // Children are searched only within this node's own columns, col to endCol.
                node.getChildren().addAll(buildNodes(owners, names, nextRow, col, endCol, fullName));
            }
            // 无名称且无下级的列不是表头列
            if (!name.isEmpty() || !node.isLeaf()) {
                nodes.add(node);
            }
            col = endCol + 1;
        }
        return nodes;
    }
}
