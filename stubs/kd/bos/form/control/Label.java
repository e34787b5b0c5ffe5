/* Stand-in for the platform's label: its text is recorded on the page. */
package kd.bos.form.control;

import java.util.Map;

public class Label extends Control {

    public void setText(String text) {
        getView().updateControlMetadata(getKey(), Map.of("text", text));
    }
}
