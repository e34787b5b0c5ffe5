/* Stand-in for the platform's form metadata cache: hands out the list toolbar of a bill form
 * and a form's configuration. */
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import standin.FormMeta;

public class FormMetadataCache {

    private FormMetadataCache() {
    }

    /** The toolbar of the form's list as a map whose "items" hold maps with id, opk and items. */
    public static Map<String, Object> getListToolBar(String billFormId) {
        return FormMeta.get(billFormId).toolbarMap();
    }

    /** The form's configuration: its caption is the name in its metadata. */
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(new LocaleString(FormMeta.get(formId).name()));
    }
}
