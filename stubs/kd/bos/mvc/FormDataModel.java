/*
 * Stand-in for the platform's data model: holds the record a page edits. setValue converts the
 * value, marks the data changed and fires propertyChanged on every plugin of the view, except
 * between beginInit and endInit; a value equal to the old one changes nothing.
 */
package kd.bos.mvc;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.mvc.form.FormView;
import standin.DataStore;

public class FormDataModel implements IDataModel {

    private final MainEntityType type;
    private final FormView view;
    private DynamicObject data;
    private boolean changed;
    private int initDepth;
    private final Map<String, Integer> focusRows = new HashMap<>();

    public FormDataModel(MainEntityType type, FormView view) {
        this.type = type;
        this.view = view;
        this.data = new DynamicObject(type);
    }

    public void createNewData() {
        data = new DynamicObject(type);
        changed = false;
    }

    public void load(Object pk) {
        DynamicObject loaded = DataStore.get().load(type.getName(), pk);
        if (loaded == null) {
            throw new IllegalArgumentException("No " + type.getName() + " with id " + pk);
        }
        data = loaded;
        changed = false;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public Object getValue(String key) {
        DynamicProperty entry = type.findEntryOf(key);
        return entry == null ? data.get(key) : getValue(key, focusRows.getOrDefault(entry.getName(), 0));
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicProperty entry = type.findEntryOf(key);
        return entry == null ? data.get(key) : data.getDynamicObjectCollection(entry.getName()).get(row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        DynamicProperty entry = type.findEntryOf(key);
        setValue(key, value, entry == null ? -1 : focusRows.getOrDefault(entry.getName(), 0));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicProperty entry = type.findEntryOf(key);
        DynamicObject target = entry == null ? data : data.getDynamicObjectCollection(entry.getName()).get(row);
        DynamicProperty property = target.getDataEntityType().getProperty(key);
        if (property == null) {
            throw new IllegalArgumentException("No field " + key + " in " + type.getName());
        }
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        if (Objects.equals(old, now) || initDepth > 0) {
            return;
        }
        changed = true;
        view.firePropertyChanged(new PropertyChangedArgs(property,
            new ChangeData[] {new ChangeData(entry == null ? 0 : row, old, now, target)}));
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = rows.addNew();
        row.set("seq", rows.size());
        changed = true;
        return rows.size() - 1;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /** Makes the row the one that setValue without a row index writes to. */
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        focusRows.put(entryKey, row);
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    /** The stand-in keeps no saved copy of the page data apart from the data itself. */
    @Override
    public void updateCache() {
    }
}
