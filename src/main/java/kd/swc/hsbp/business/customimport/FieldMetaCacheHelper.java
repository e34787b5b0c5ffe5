/*
 * Builds, for one import, a map from enabled import-field ids to the target-entity properties they
 * set. Column mappings and cell conversion both use it. Each import field's number names a
 * property of the target entity. Fields without such a property are left out, so a lookup of their
 * id returns null.
 */
package kd.swc.hsbp.business.customimport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 导入字段元数据缓存：导入字段（hsbs_bizdataimpfield，编码为目标实体字段标识）对应的目标实体字段
 */
public final class FieldMetaCacheHelper {

    private FieldMetaCacheHelper() {
    }

    /**
     * 加载可用导入字段中目标实体有的字段；matchType 为空时不按模板样式筛选
     *
     * @return 导入字段id到字段元数据
     */
    public static Map<Long, FieldMeta> loadFieldMetaCache(String targetEntity, String matchType) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(targetEntity);
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("enable", "=", Boolean.TRUE));
        // A null or empty matchType adds no filter, so fields of every match type are loaded.
        if (SWCStringUtils.isNotEmpty(matchType)) {
            filters.add(new QFilter("matchtype", "=", matchType));
        }
        // Linked to keep the load order of the import fields.
        Map<Long, FieldMeta> cache = new LinkedHashMap<>();
        for (DynamicObject impField : BusinessDataServiceHelper.load("hsbs_bizdataimpfield", "id,number,name,bdentity",
                filters.toArray(new QFilter[0]))) {
            // The number is used as a property key of the target entity; unknown keys are dropped.
            DynamicProperty property = entityType.getProperty(impField.getString("number"));
            if (property == null) {
                continue;
            }
            String bdEntity = impField.getString("bdentity");
            // An import field tied to a base-data entity also gets the first target property that
            // refers to that entity. When none does, it stays null and records carry no base-data
            // id.
            DynamicProperty baseDataProperty = SWCStringUtils.isEmpty(bdEntity) ? null : entityType.getProperties().stream()
                    .filter(p -> bdEntity.equals(p.getRefEntity())).findFirst().orElse(null);
            cache.put(impField.getLong("id"), new FieldMeta(impField.getString("name"), property, baseDataProperty));
        }
        return cache;
    }

    /**
     * 导入字段对应的目标实体字段；按基础资料区分的导入字段另有存放基础资料的目标字段
     */
    public static class FieldMeta {

        /**
         * Display name of the import field, used in conversion error messages.
         */
        private final String name;
        private final DynamicProperty property;
        private final DynamicProperty baseDataProperty;

        FieldMeta(String name, DynamicProperty property, DynamicProperty baseDataProperty) {
            this.name = name;
            this.property = property;
            this.baseDataProperty = baseDataProperty;
        }

        public String getName() {
            return name;
        }

        public DynamicProperty getProperty() {
            return property;
        }

        public DynamicProperty getBaseDataProperty() {
            return baseDataProperty;
        }
    }
}
