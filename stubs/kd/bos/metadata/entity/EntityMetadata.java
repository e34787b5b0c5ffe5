/* Stand-in for the platform's entity metadata: the fields of the header and of the entries. */
package kd.bos.metadata.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.commonfield.Field;
import standin.FormMeta;

public class EntityMetadata {

    private final FormMeta meta;

    public EntityMetadata(FormMeta meta) {
        this.meta = meta;
    }

    /** The field with the key in the header or in any entry, or null. */
    public Field<?> getFieldByKey(String key) {
        JSONArray lists = new JSONArray();
        lists.add(meta.json().getJSONArray("fields"));
        JSONArray entries = meta.json().getJSONArray("entries");
        for (int i = 0; entries != null && i < entries.size(); i++) {
            lists.add(entries.getJSONObject(i).getJSONArray("fields"));
        }
        for (int i = 0; i < lists.size(); i++) {
            JSONArray fields = lists.getJSONArray(i);
            for (int j = 0; fields != null && j < fields.size(); j++) {
                JSONObject field = fields.getJSONObject(j);
                if (key.equals(field.getString("key")) && "combo".equals(field.getString("type"))) {
                    ComboField combo = new ComboField(key, field.getString("name"), field.getBooleanValue("mustInput"));
                    JSONArray items = field.getJSONArray("items");
                    for (int k = 0; items != null && k < items.size(); k++) {
                        combo.getItems().add(new ComboItem(items.getJSONObject(k).getString("value")));
                    }
                    return combo;
                }
                if (key.equals(field.getString("key"))) {
                    return new Field<>(key, field.getString("name"), field.getString("type"), field.getBooleanValue("mustInput"));
                }
            }
        }
        return null;
    }
}
