/* Stand-in for the platform's operation column of a list: the operations offered on each row. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.operatecol.OperationColItem;

public class ListOperationColumn extends ListColumn {

    private final List<OperationColItem> operationColItems = new ArrayList<>();

    public ListOperationColumn(String listFieldKey, List<String> operationKeys) {
        super(listFieldKey);
        operationKeys.forEach(key -> operationColItems.add(new OperationColItem(key)));
    }

    public List<OperationColItem> getOperationColItems() {
        return operationColItems;
    }
}
