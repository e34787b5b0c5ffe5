/*
 * Stand-in for the platform's control design metadata: createControl() gives the control meta as
 * the view reads it (key, type, name, items and the control's own settings).
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlAp<T extends ControlAp<?>> {

    private String key;
    private String name;
    private boolean hidden;
    private String visible;
    private final List<T> items = new ArrayList<>();
    protected final Map<String, Object> settings = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /** The statuses in which the control shows, such as "audit". */
    public void setVisible(String visible) {
        this.visible = visible;
    }

    public List<T> getItems() {
        return items;
    }

    protected String getType() {
        return "Control";
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>(settings);
        control.put("key", key);
        control.put("type", getType());
        control.put("name", name);
        control.put("hidden", hidden);
        control.put("visible", visible);
        List<Map<String, Object>> children = new ArrayList<>();
        for (T item : items) {
            children.add(item.createControl());
        }
        control.put("items", children);
        return control;
    }
}
