/*
 * Stand-in for the platform's entity metadata cache: builds an entity type from the form metadata
 * file metadata/<name>.json on the classpath (see standin.FormMeta).
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import standin.FormMeta;

public class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return FormMeta.get(entityName).getEntityType();
    }

    /** The operations of a form, each as a map with its key and type. */
    public static List<Map<String, Object>> getDataEntityOperate(String formId) {
        List<Map<String, Object>> operations = new ArrayList<>();
        JSONObject metas = FormMeta.get(formId).json().getJSONObject("operations");
        if (metas != null) {
            metas.forEach((key, type) -> operations.add(Map.of("key", key, "type", type)));
        }
        return operations;
    }
}
