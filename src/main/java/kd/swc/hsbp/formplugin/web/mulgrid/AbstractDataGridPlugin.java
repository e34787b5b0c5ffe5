/*
 * After data binding, rebuilds each entry grid the subclass names from rows the subclass supplies.
 * afterBindData walks getEntryKeys and calls fillEntryData for each key. fillEntryData asks
 * buildEntryData for rows, empties that entry collection in the model, appends one row per map,
 * and sets every map entry as a field value on that row. It then refreshes that control in the
 * view.
 */
package kd.swc.hsbp.formplugin.web.mulgrid;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 抽象可编辑DataGrid插件基类
 */
public abstract class AbstractDataGridPlugin extends AbstractFormPlugin {

    /**
     * 获取需要填充数据的单据体标识
     */
    protected abstract List<String> getEntryKeys();

    /**
     * 构建指定单据体的行数据
     */
    protected abstract List<Map<String,Object>> buildEntryData(String gridFieldName);

    /**
     * 绑定数据后为每个单据体填充数据
     */
    @Override
    public void afterBindData(EventObject e) {
        List<String> entryKeys = getEntryKeys();
        for (String entryKey : entryKeys) {
            fillEntryData(entryKey);
        }
    }

    /**
     * 填充前端明细数据
     */
    protected void fillEntryData(String key) {
        // 组装数据
        List<Map<String, Object>> data = buildEntryData(key);
        IDataModel model = this.getModel();
        // 获取单据体实体
        DynamicObjectCollection entryRows = model.getEntryEntity(key);
        // The grid is cleared before the empty check, so a null or empty result still leaves the
        // grid with no rows.
        entryRows.clear();
        // 判断是否是有效的数据
        if(data == null || data.isEmpty()){
            this.getView().updateView(key);
            return;
        }
        // 遍历所有的单据体行
        for (int i = 0; i < data.size(); i++) {
            // createNewEntryRow returns the new row's index, and each setValue call targets that
            // index. Map keys must therefore be field keys of this entry.
            int index = model.createNewEntryRow(key);
            // 数据记录
            Map<String, Object> rowData = data.get(i);
            // 进行数据设置
            for (Map.Entry<String, Object> field : rowData.entrySet()) {
                model.setValue(field.getKey(), field.getValue(), index);
            }
        }
        // 更新视图，自动刷新前端界面的数据
        this.getView().updateView(key);
    }
}
