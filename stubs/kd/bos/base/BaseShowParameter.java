/* Stand-in for the platform's show parameter of a base data page: a bill parameter whose bill status is its page status. */
package kd.bos.base;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;

public class BaseShowParameter extends BillShowParameter {

    /** The bill status sets the page status of the same name that the page opens in. */
    public void setBillStatus(BillOperationStatus billStatus) {
        setStatus(OperationStatus.valueOf(billStatus.name()));
    }
}
