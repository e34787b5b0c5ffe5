/*
 * Stand-in for the platform's metadata reader: a form and its entity are both read from the
 * form's metadata file (see standin.FormMeta), whose number is also its id.
 */
package kd.bos.metadata.dao;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import standin.FormMeta;

public class MetadataDao {

    private MetadataDao() {
    }

    /** The id of the form or entity with this number, or null when there is none. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return FormMeta.find(number) == null ? null : number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        FormMeta meta = FormMeta.get(id);
        return category == MetaCategory.Form ? new FormMetadata(meta) : new EntityMetadata(FormMeta.get(meta.entity()));
    }
}
