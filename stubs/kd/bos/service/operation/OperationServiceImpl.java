/*
 * Stand-in for the platform's operation service: runs an operation on data without a view, by the
 * operation's type in the metadata of the data's form (save stores, delete removes, others change
 * nothing). Save refuses a record whose required fields are empty, or whose field marked unique
 * repeats another stored record's value, as the host's save validation does.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import standin.DataStore;
import standin.FormMeta;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject data : dataEntities) {
            String type = FormMeta.get(data.getDataEntityType().getName()).operationType(operationKey);
            String refused = "save".equals(type) ? saveRefusal(data) : null;
            if (refused != null) {
                result.setSuccess(false);
                result.setMessage(refused);
            } else if ("save".equals(type)) {
                result.getSuccessPkIds().add(DataStore.get().save(data));
            } else if ("delete".equals(type) && DataStore.get().delete(data.getDataEntityType().getName(), data.getPkValue())) {
                result.getSuccessPkIds().add(data.getPkValue());
            }
        }
        return result;
    }

    public OperationResult localInvokeOperation(String operationKey, String entityName, Object[] pks, OperateOption option) {
        DynamicObject[] dataEntities = new DynamicObject[pks.length];
        for (int i = 0; i < pks.length; i++) {
            dataEntities[i] = DataStore.get().load(entityName, pks[i]);
            if (dataEntities[i] == null) {
                OperationResult missing = new OperationResult();
                missing.setSuccess(false);
                missing.setMessage("No " + entityName + " with id " + pks[i]);
                return missing;
            }
        }
        return localInvokeOperation(operationKey, dataEntities, option);
    }

    /** Why save refuses the record, or null: a required field is empty, or a unique one repeats a stored value. */
    private static String saveRefusal(DynamicObject data) {
        String missing = emptyRequiredField(data);
        return missing != null ? "请填写“" + missing + "”。" : repeatedUniqueField(data);
    }

    private static String repeatedUniqueField(DynamicObject data) {
        String entity = data.getDataEntityType().getName();
        for (DynamicProperty property : data.getDataEntityType().getProperties()) {
            Object value = data.get(property.getName());
            boolean taken = property.isUnique() && value != null && !"".equals(value) && DataStore.get().query(entity,
                new QFilter(property.getName(), "=", value)).stream().anyMatch(other -> other.getLong("id") != data.getLong("id"));
            if (taken) {
                return "“" + property.getDisplayName() + "”为“" + value + "”的数据已存在。";
            }
        }
        return null;
    }

    private static String emptyRequiredField(DynamicObject data) {
        for (DynamicProperty property : data.getDataEntityType().getProperties()) {
            Object value = data.get(property.getName());
            if (property.isMustInput() && (value == null || "".equals(value))) {
                return property.getDisplayName();
            }
        }
        return null;
    }
}
