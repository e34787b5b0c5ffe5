/* Stand-in for the platform's form operation: its key, its type from the metadata and its data. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public class FormOperate {

    private final String operateKey;
    private final String operateType;
    private final IFormView view;
    private final ListSelectedRowCollection listSelectedData;
    private final OperateOption option;

    public FormOperate(String operateKey, String operateType, IFormView view, ListSelectedRowCollection listSelectedData,
        OperateOption option) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.view = view;
        this.listSelectedData = listSelectedData;
        this.option = option;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return operateType;
    }

    /** The stand-in's metadata names operations by key only, so the key is the name. */
    public LocaleString getOperateName() {
        return new LocaleString(operateKey);
    }

    public IFormView getView() {
        return view;
    }

    /** The list rows the operation was invoked with; empty when it carries none. */
    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
