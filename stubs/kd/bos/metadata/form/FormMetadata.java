/* Stand-in for the platform's form metadata: its controls as design items (entries, their columns and column groups). */
package kd.bos.metadata.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import standin.FormMeta;

public class FormMetadata {

    private final FormMeta meta;

    public FormMetadata(FormMeta meta) {
        this.meta = meta;
    }

    /** The design item of the control with the key, or null. */
    public ControlAp<?> getItem(String key) {
        JSONObject control = meta.control(key);
        return control == null ? null : build(control);
    }

    private static ControlAp<?> build(JSONObject control) {
        ControlAp<ControlAp<?>> item;
        switch (String.valueOf(control.getString("type"))) {
            case "EntryGrid":
                item = new EntryAp();
                break;
            case "EntryFieldGroup":
                item = new EntryFieldGroupAp();
                break;
            case "EntryField":
                item = new EntryFieldAp();
                break;
            // Other types become a plain ControlAp here; the platform's metadata gives each
            // control its own design class, such as TabAp for a tab.
            default:
                item = new ControlAp<>();
                break;
        }
        item.setKey(control.getString("key"));
        item.setName(control.getString("name"));
        JSONArray items = control.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            item.getItems().add(build(items.getJSONObject(i)));
        }
        return item;
    }
}
