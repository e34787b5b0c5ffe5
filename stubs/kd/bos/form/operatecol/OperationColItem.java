/* Stand-in for the platform's item of a list operation column: the operation it runs. */
package kd.bos.form.operatecol;

public class OperationColItem {

    private final String operationKey;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
