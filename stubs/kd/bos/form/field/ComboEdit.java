/* Stand-in for the platform's combo editor: the items it offers are recorded on the page as "items". */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> items) {
        getView().updateControlMetadata(getKey(), Map.of("items", new ArrayList<>(items)));
    }
}
