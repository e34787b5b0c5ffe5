/*
 * Part of the stand-in host: the in-memory data store, one table of records per entity. Saving
 * assigns a long id to a new record and keeps a copy; loading hands out copies.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final DataStore INSTANCE = new DataStore();

    private final Map<String, Map<Long, DynamicObject>> tables = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000L);

    public static DataStore get() {
        return INSTANCE;
    }

    /** Empties every table. */
    public void clear() {
        tables.clear();
    }

    private Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Stores a copy of the record, giving it and its entry rows ids where they have none. */
    public synchronized Object save(DynamicObject record) {
        assignIds(record);
        table(record.getDataEntityType().getName()).put(((Number) record.getPkValue()).longValue(), copy(record));
        return record.getPkValue();
    }

    private void assignIds(DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", ids.incrementAndGet());
        }
        for (DynamicProperty property : record.getDataEntityType().getProperties()) {
            if (property.isEntry()) {
                for (DynamicObject row : record.getDynamicObjectCollection(property.getName())) {
                    assignIds(row);
                }
            }
        }
    }

    public synchronized DynamicObject load(String entity, Object pk) {
        if (pk == null) {
            return null;
        }
        DynamicObject found = table(entity).get(Long.valueOf(String.valueOf(pk)));
        return found == null ? null : copy(found);
    }

    public synchronized boolean delete(String entity, Object pk) {
        return table(entity).remove(Long.valueOf(String.valueOf(pk))) != null;
    }

    /** Copies of the records that pass every filter, in the order they were first saved. */
    public synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (QFilter.matchesAll(record, filters)) {
                result.add(copy(record));
            }
        }
        return result;
    }

    /** A deep copy: entry rows are copied, referenced base data is shared. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        for (DynamicProperty property : source.getDataEntityType().getProperties()) {
            if (property.isEntry()) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(property.getName());
                for (DynamicObject row : source.getDynamicObjectCollection(property.getName())) {
                    DynamicObject newRow = rows.addNew();
                    for (DynamicProperty rowProperty : row.getDataEntityType().getProperties()) {
                        newRow.set(rowProperty.getName(), row.get(rowProperty.getName()));
                    }
                }
            } else {
                target.set(property.getName(), source.get(property.getName()));
            }
        }
        return target;
    }

    /** A new record of the entity, as the model creates it. */
    public static DynamicObject newRecord(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }
}
