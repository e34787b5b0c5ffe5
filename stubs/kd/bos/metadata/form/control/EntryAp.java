/* Stand-in for the platform's entry grid design item: its control lists the columns and column groups. */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<ControlAp<?>> {

    @Override
    protected String getType() {
        return "EntryGrid";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("columns", control.remove("items"));
        return control;
    }
}
