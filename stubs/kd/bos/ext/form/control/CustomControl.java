/* Stand-in for the platform's custom control: the data sent to its front-end component is recorded. */
package kd.bos.ext.form.control;

import java.util.Map;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    public void setData(Object data) {
        getView().updateControlMetadata(getKey(), Map.of("data", data));
    }
}
