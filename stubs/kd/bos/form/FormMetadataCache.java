/* Stand-in for the platform's form metadata cache: hands out the list toolbar of a bill form. */
package kd.bos.form;

import java.util.Map;

import standin.FormMeta;

public class FormMetadataCache {

    private FormMetadataCache() {
    }

    /** The toolbar of the form's list as a map whose "items" hold maps with id, opk and items. */
    public static Map<String, Object> getListToolBar(String billFormId) {
        return FormMeta.get(billFormId).toolbarMap();
    }
}
