/* Stand-in for the platform's bill view: the edit page of a bill, loaded by primary key or new. */
package kd.bos.mvc.bill;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import standin.FormMeta;

public class BillView extends FormView {

    public BillView(FormShowParameter parameter, FormMeta meta) {
        super(parameter, meta);
    }
}
