/* Stand-in for the platform's row handler of a streamed sheet: rows arrive one by one with their number. */
package kd.bos.impt;

import java.util.Map;

public abstract class SheetHandler {

    private int rowCount;

    public abstract void handleRow(ParsedRow row);

    /** The number of rows of the sheet, up to its last row, known before the first row arrives. */
    public int getRowCount() {
        return rowCount;
    }

    void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public static class ParsedRow {

        private final int rowNum;
        private final Map<Integer, String> data;

        public ParsedRow(int rowNum, Map<Integer, String> data) {
            this.rowNum = rowNum;
            this.data = data;
        }

        /** The 0-based number of the row in the sheet. */
        public int getRowNum() {
            return rowNum;
        }

        /** The non-blank cell texts by column index. */
        public Map<Integer, String> getData() {
            return data;
        }

        public boolean isEmpty() {
            return data.isEmpty();
        }
    }
}
