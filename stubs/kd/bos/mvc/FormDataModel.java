/*
 * Stand-in for the platform's data model: holds the record a page edits. setValue converts the
 * value, marks the data changed and fires propertyChanged on every plugin of the view, except
 * between beginInit and endInit; a value equal to the old one changes nothing. Entry rows are
 * created, inserted, deleted and moved with seq kept from 1; the change description names what changed.
 */
package kd.bos.mvc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.mvc.form.FormView;
import standin.DataStore;

public class FormDataModel implements IBillModel {

    private final MainEntityType type;
    private final FormView view;
    private DynamicObject data;
    private boolean changed;
    private int initDepth;
    private final Map<String, Integer> focusRows = new HashMap<>();
    private final Set<String> changedFields = new LinkedHashSet<>();

    public FormDataModel(MainEntityType type, FormView view) {
        this.type = type;
        this.view = view;
        this.data = new DynamicObject(type);
    }

    /** New data; as the host does, creator and modifier, where the entity has them, are the current user. */
    public void createNewData() {
        data = new DynamicObject(type);
        for (String user : new String[] {"creator", "modifier"}) {
            if (type.getProperty(user) != null) {
                data.set(user, RequestContext.get().getCurrUserId());
            }
        }
        setDataChanged(false);
    }

    public void load(Object pk) {
        DynamicObject loaded = DataStore.get().load(type.getName(), pk);
        if (loaded == null) {
            throw new IllegalArgumentException("No " + type.getName() + " with id " + pk);
        }
        data = loaded;
        setDataChanged(false);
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
        // includeEntry is ignored here and the whole record comes back either way, whereas the
        // platform uses true to make sure the entry rows are loaded.
        return data;
    }

    @Override
    public Object getValue(String key) {
        DynamicProperty entry = type.findEntryOf(key);
        // An entry field read without a row uses the entry's focus row. Nothing here moves that
        // row, so it is always row 0; the platform uses the entry's current row.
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
        // As in getValue, an entry field set without a row goes to row 0 here.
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
        changedFields.add(property.getDisplayName());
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
        rowsChanged(entryKey);
        return rows.size() - 1;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
        changedFields.clear();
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

    @Override
    public Object getPKValue() {
        return data.getPkValue();
    }

    @Override
    public String getChangeDesc() {
        return changed ? String.join(", ", changedFields) : "";
    }

    /** Renumbers seq from 1 and marks the entry changed. */
    private void rowsChanged(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
        changed = true;
        changedFields.add(type.getProperty(entryKey).getDisplayName());
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        rowsChanged(entryKey);
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        deleteEntryRows(entryKey, new int[] {row});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            getEntryEntity(entryKey).remove(sorted[i]);
        }
        rowsChanged(entryKey);
    }

    @Override
    public void insertEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject added = rows.addNew();
        rows.remove(rows.size() - 1);
        rows.add(row, added);
        rowsChanged(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    /** Each selected row swaps with the one above; the selection on the page moves with the rows. */
    @Override
    public void moveEntryRowsUp(String entryKey, int[] rows) {
        moveRows(entryKey, rows, -1);
    }

    @Override
    public void moveEntryRowsDown(String entryKey, int[] rows) {
        moveRows(entryKey, rows, 1);
    }

    private void moveRows(String entryKey, int[] rows, int step) {
        DynamicObjectCollection entries = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        int[] moved = new int[sorted.length];
        for (int k = 0; k < sorted.length; k++) {
            int i = sorted[step < 0 ? k : sorted.length - 1 - k];
            int target = i + step;
            boolean blocked = target < 0 || target >= entries.size() || k > 0 && moved[k - 1] == target;
            moved[k] = blocked ? i : target;
            entries.add(moved[k], entries.remove(i));
        }
        Arrays.sort(moved);
        view.getState().setEntrySelection(entryKey, moved);
        rowsChanged(entryKey);
    }
}
