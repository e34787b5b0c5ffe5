/*
 * Stand-in for the platform's operation service: runs an operation on data without a view, by the
 * operation's type in the metadata of the data's form (save stores, delete removes, others change
 * nothing). Save refuses a record whose required fields are empty, or whose field marked unique
 * repeats another stored record's value, as the host's save validation does.
 */
package kd.bos.service.operation;

import com.alibaba.fastjson.JSONObject;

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
            String missing = "save".equals(type) ? emptyRequiredField(data) : null;
            String repeated = "save".equals(type) ? repeatedUniqueField(data) : null;
            if (missing != null) {
                result.setSuccess(false);
                result.setMessage("请填写“" + missing + "”。");
            } else if (repeated != null) {
                result.setSuccess(false);
                result.setMessage(repeated);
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

    private static String repeatedUniqueField(DynamicObject data) {
        String entity = data.getDataEntityType().getName();
        for (JSONObject field : FormMeta.get(entity).uniqueFields()) {
            Object value = data.get(field.getString("key"));
            boolean taken = value != null && !"".equals(value) && DataStore.get().query(entity,
                new QFilter(field.getString("key"), "=", value)).stream().anyMatch(other -> other.getLong("id") != data.getLong("id"));
            if (taken) {
                return "“" + field.getString("name") + "”为“" + value + "”的数据已存在。";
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
