/* Stand-in for the platform's form operation: its key, its type from the metadata and its data. */
package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public class FormOperate {

    private final String operateKey;
    private final String operateType;
    private final IFormView view;
    private final ListSelectedRowCollection listSelectedData;

    public FormOperate(String operateKey, String operateType, IFormView view, ListSelectedRowCollection listSelectedData) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.view = view;
        this.listSelectedData = listSelectedData;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return operateType;
    }

    public IFormView getView() {
        return view;
    }

    /** The list rows the operation was invoked with; empty when it carries none. */
    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
