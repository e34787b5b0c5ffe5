/*
 * Stand-in for the platform's property metadata: one field of an entity, with the kind of value it
 * holds (text, multilang, integer, long, decimal, date, boolean, combo, basedata, entry), its display name,
 * the entity a base data field refers to and the items of a combo field. convert() turns a value
 * into the property's type as the model does when a field is set.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import standin.DataStore;

public class DynamicProperty implements IDataEntityProperty, Serializable {

    private final String name;
    private final String kind;
    private String displayName;
    private String refEntity;
    private boolean mustInput;
    private boolean unique;
    private final Map<String, String> comboItems = new LinkedHashMap<>();
    private DynamicObjectType itemType;

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind == null ? "text" : kind;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getDisplayName() {
        return displayName == null ? name : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** Whether no two stored records may hold the same value, as the save checks. */
    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public Map<String, String> getComboItems() {
        return comboItems;
    }

    /** The row type of an entry property, null for other kinds. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isEntry() {
        return "entry".equals(kind);
    }

    /** The value a new record holds for this property. */
    public Object defaultValue() {
        switch (kind) {
            case "text":
            case "combo":
                return "";
            case "boolean":
                return Boolean.FALSE;
            case "integer":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            default:
                return null;
        }
    }

    /** Converts a value to this property's type; unknown kinds keep the value. */
    public Object convert(Object value) {
        if (value == null) {
            return defaultValue();
        }
        switch (kind) {
            case "text":
            case "combo":
                return String.valueOf(value);
            case "boolean":
                return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
            case "integer":
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(blankToZero(value));
            case "long":
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(blankToZero(value));
            case "decimal":
                return value instanceof BigDecimal ? value : new BigDecimal(blankToZero(value));
            case "multilang":
                return value instanceof LocaleString ? value : new OrmLocaleValue(String.valueOf(value));
            case "date":
                return value instanceof Date ? value : new Date(((Number) value).longValue());
            case "basedata":
                if (value instanceof DynamicObject) {
                    return value;
                }
                if ("".equals(value) || Long.valueOf(0L).equals(value)) {
                    return null;
                }
                return DataStore.get().load(refEntity, value);
            default:
                return value;
        }
    }

    private static String blankToZero(Object value) {
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? "0" : text;
    }
}
