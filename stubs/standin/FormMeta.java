/*
 * Part of the stand-in host: reads the plain JSON metadata of a form, metadata/<id>.json on the
 * classpath, and keeps it parsed. A file holds the entity name and app, the fields (key, type,
 * name, combo items, referenced entity, whether required or unique), the entries and their fields, the controls the code looks
 * up (key, type: the simple class name of its stand-in control, name, children), the list's toolbar, the operations (key and type), the form's
 * plugins and the plugins of its list, the list's common filter columns and, for a list form, the
 * bill form it lists.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public final class FormMeta {

    private static final Map<String, FormMeta> CACHE = new ConcurrentHashMap<>();

    private final JSONObject json;
    private MainEntityType entityType;

    private FormMeta(JSONObject json) {
        this.json = json;
    }

    /** The metadata of a form or entity; throws when no file describes it. */
    public static FormMeta get(String id) {
        FormMeta meta = find(id);
        if (meta == null) {
            throw new IllegalArgumentException("No metadata for " + id);
        }
        return meta;
    }

    /** The metadata of a form or entity, or null when no file describes it. */
    public static FormMeta find(String id) {
        if (id == null) {
            return null;
        }
        FormMeta cached = CACHE.get(id);
        if (cached != null) {
            return cached;
        }
        try (InputStream in = FormMeta.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
            if (in == null) {
                return null;
            }
            FormMeta meta = new FormMeta(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            CACHE.put(id, meta);
            return meta;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject json() {
        return json;
    }

    public String id() {
        return json.getString("id");
    }

    public String name() {
        return json.getString("name");
    }

    public String entity() {
        String entity = json.getString("entity");
        if (entity == null && billFormId() != null) {
            return get(billFormId()).entity();
        }
        return entity == null ? id() : entity;
    }

    public String app() {
        return json.getString("app");
    }

    /** bill, base, list or form (a dynamic form without stored data). */
    public String type() {
        String type = json.getString("type");
        return type == null ? "form" : type;
    }

    public String billFormId() {
        return json.getString("billFormId");
    }

    public List<String> plugins() {
        return strings("plugins");
    }

    public List<String> listPlugins() {
        return strings("listPlugins");
    }

    public JSONArray controls() {
        return array("controls");
    }

    public JSONArray toolbar() {
        return array("toolbar");
    }

    public JSONArray filters() {
        return array("filters");
    }

    /** Operation key to operation type; the key is its own type when the metadata names none. */
    public String operationType(String key) {
        JSONObject operations = json.getJSONObject("operations");
        return operations == null || !operations.containsKey(key) ? key : operations.getString(key);
    }

    /** Finds a control by key anywhere in the control tree, or null. */
    public JSONObject control(String key) {
        return findControl(controls(), key);
    }

    private static JSONObject findControl(JSONArray items, String key) {
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (key.equals(item.getString("key"))) {
                return item;
            }
            JSONObject found = findControl(item.getJSONArray("items") == null ? new JSONArray() : item.getJSONArray("items"), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The entity type of this metadata, built once from its fields and entries. */
    public synchronized MainEntityType getEntityType() {
        if (entityType == null) {
            FormMeta owner = json.containsKey("fields") || json.containsKey("entries") || entity().equals(id())
                ? this : get(entity());
            if (owner != this) {
                entityType = owner.getEntityType();
                return entityType;
            }
            entityType = new MainEntityType(entity(), app(), name());
            entityType.addProperty(new DynamicProperty("id", "long"));
            addFields(entityType, array("fields"));
            JSONArray entries = array("entries");
            for (int i = 0; i < entries.size(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                DynamicObjectType rowType = new DynamicObjectType(entry.getString("key"));
                rowType.addProperty(new DynamicProperty("id", "long"));
                rowType.addProperty(new DynamicProperty("seq", "integer"));
                addFields(rowType, entry.getJSONArray("fields"));
                DynamicProperty entryProperty = new DynamicProperty(entry.getString("key"), "entry");
                entryProperty.setItemType(rowType);
                entityType.addProperty(entryProperty);
            }
        }
        return entityType;
    }

    private static void addFields(DynamicObjectType type, JSONArray fields) {
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            DynamicProperty property = new DynamicProperty(field.getString("key"), field.getString("type"));
            property.setDisplayName(field.getString("name"));
            property.setRefEntity(field.getString("ref"));
            property.setMustInput(field.getBooleanValue("mustInput"));
            property.setUnique(field.getBooleanValue("unique"));
            JSONArray items = field.getJSONArray("items");
            for (int j = 0; items != null && j < items.size(); j++) {
                JSONObject item = items.getJSONObject(j);
                property.getComboItems().put(item.getString("value"), item.getString("caption"));
            }
            type.addProperty(property);
        }
    }

    private JSONArray array(String key) {
        JSONArray array = json.getJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    private List<String> strings(String key) {
        JSONArray array = json.getJSONArray(key);
        return array == null ? Collections.emptyList() : new ArrayList<>(array.toJavaList(String.class));
    }

    /** Map view of the toolbar items, as the list toolbar cache hands them out. */
    public Map<String, Object> toolbarMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("items", JSON.parseArray(toolbar().toJSONString(), Map.class));
        return map;
    }
}
