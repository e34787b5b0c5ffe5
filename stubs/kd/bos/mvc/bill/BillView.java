/* Stand-in for the platform's bill view: the edit page of a bill, loaded by primary key or new. */
package kd.bos.mvc.bill;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import standin.FormMeta;

public class BillView extends FormView implements IBillView {

    public BillView(FormShowParameter parameter, FormMeta meta) {
        super(parameter, meta);
    }

    /** The bill status sets the page's status of the same name. */
    @Override
    public void setBillStatus(BillOperationStatus status) {
        setStatus(OperationStatus.valueOf(status.name()));
    }
}
