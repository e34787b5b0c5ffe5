/* Stand-in for the platform's column design item of an entry grid, bound to an entity field. */
package kd.bos.metadata.form.control;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class EntryFieldAp extends ControlAp<ControlAp<?>> {

    public void setField(Field<?> field) {
        settings.put("fieldKey", field == null ? null : field.getKey());
        settings.put("fieldType", field == null ? null : field.getType());
        settings.put("mustInput", field != null && field.isMustInput());
    }

    @Override
    protected String getType() {
        return "EntryField";
    }
}
