/* Stand-in for the platform's front-end state of an entry grid: the rows the user selected. */
package kd.bos.form;

public class EntryState {

    private final int[] selectedRows;

    public EntryState(int[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    public int[] getSelectedRows() {
        return selectedRows;
    }
}
