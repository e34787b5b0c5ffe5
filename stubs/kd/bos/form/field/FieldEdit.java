/* Stand-in for the platform's field editor control: its enabled state is recorded on the page. */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    /** Locks or unlocks the field; the stand-in records it per key, for header and rows alike. */
    public void setEnable(String bgColor, boolean enable, int rowIndex) {
        getView().setEnable(enable, getKey());
    }
}
