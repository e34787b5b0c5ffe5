/* Stand-in for the platform's page status: new, edit or view. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
