/* Stand-in for the platform's split container: a hidden panel is recorded as "<key>.<direction>" not visible. */
package kd.bos.form.control;

import kd.bos.mvc.form.FormView;

public class SplitContainer extends Control {

    public void hidePanel(SplitDirection direction, boolean hide) {
        ((FormView) getView()).getState().setVisible(getKey() + "." + direction, !hide);
    }
}
