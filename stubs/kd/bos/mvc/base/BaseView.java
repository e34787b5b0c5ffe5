/* Stand-in for the platform's base data view: the edit page of a base data record. */
package kd.bos.mvc.base;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import standin.FormMeta;

public class BaseView extends BillView {

    public BaseView(FormShowParameter parameter, FormMeta meta) {
        super(parameter, meta);
    }

    /** Loads the record with this primary key into the page and binds it again. */
    public void load(Object pkId) {
        model.load(pkId);
        bindData();
    }
}
