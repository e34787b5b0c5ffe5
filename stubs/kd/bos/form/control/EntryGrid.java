/* Stand-in for the platform's entry grid: the selected rows, kept on the page state of its view. */
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class EntryGrid extends Control {

    public int[] getSelectRows() {
        return ((FormView) getView()).getState().getEntrySelection(getKey());
    }

    public void selectRows(int... rows) {
        ((FormView) getView()).getState().setEntrySelection(getKey(), rows);
    }
}
