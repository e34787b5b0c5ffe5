/* Stand-in for the platform's design metadata of a combo field: a field with its items. */
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;

public class ComboField extends Field<String> {

    private final List<ComboItem> items = new ArrayList<>();

    public ComboField(String key, String name, boolean mustInput) {
        super(key, name, "combo", mustInput);
    }

    public List<ComboItem> getItems() {
        return items;
    }
}
