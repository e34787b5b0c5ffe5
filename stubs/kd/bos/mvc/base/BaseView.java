/* Stand-in for the platform's base data view: the edit page of a base data record. */
package kd.bos.mvc.base;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;
import standin.FormMeta;

public class BaseView extends BillView {

    public BaseView(FormShowParameter parameter, FormMeta meta) {
        super(parameter, meta);
    }
}
