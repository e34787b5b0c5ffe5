/*
 * Stand-in for the platform's entity metadata cache: builds an entity type from the form metadata
 * file metadata/<name>.json on the classpath (see standin.FormMeta).
 */
package kd.bos.entity;

import standin.FormMeta;

public class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        return FormMeta.get(entityName).getEntityType();
    }
}
