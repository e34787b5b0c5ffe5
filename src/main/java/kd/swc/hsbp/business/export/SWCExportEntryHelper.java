/*
 * Reads the column layout that form plugins publish for a custom entry control and works out how
 * many header rows an exported sheet needs for it. A column counts as a group when it carries its
 * own columns list. Both methods keep only such groups, so plain columns never add to the header
 * height.
 */
package kd.swc.hsbp.business.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

/**
 * 分录导出导入的列信息
 */
public class SWCExportEntryHelper {

    private SWCExportEntryHelper() {
    }

    /**
     * 读取页面插件发布的分录控件（id 为 entryKey）的列信息
     */
    @SuppressWarnings("unchecked")
    public static EntryColumnWrapper readEntryColumnInfo(IFormView view, String entryKey) {
        LoadCustomControlMetasArgs args = new LoadCustomControlMetasArgs(view);
        // Every plugin of the view receives the same args object, so the items added by all
        // plugins are searched together.
        for (IFormPlugin plugin : view.getService(FormViewPluginProxy.class).getPlugIns()) {
            plugin.loadCustomControlMetas(args);
        }
        for (Map<String, Object> item : args.getItems()) {
            // The first item whose id equals entryKey wins, and no match ends in a KDBizException.
            if (entryKey.equals(item.get("id"))) {
                return new EntryColumnWrapper(entryKey, containersOf((List<Map<String, Object>>) item.get("columns")));
            }
        }
        throw new KDBizException("entry control not found: " + entryKey);
    }

    /**
     * 表头行数：无分组为 1，每多一层列分组加 1
     */
    @SuppressWarnings("unchecked")
    public static int calcSheetHeadHeight(List<Map<String, Object>> containers) {
        int height = 1;
        for (Map<String, Object> container : containers) {
            List<Map<String, Object>> children = containersOf((List<Map<String, Object>>) container.get("columns"));
            // Each group level adds one row. Example: for a group holding a group of plain
            // columns, the call on the inner group's empty subgroup list returns 1, the inner
            // group makes it 2 and the outer group makes it 3. An empty list gives 1.
            height = Math.max(height, calcSheetHeadHeight(children) + 1);
        }
        return height;
    }

    private static List<Map<String, Object>> containersOf(List<Map<String, Object>> columns) {
        List<Map<String, Object>> containers = new ArrayList<>();
        for (Map<String, Object> column : columns) {
            if (column.get("columns") != null) {
                containers.add(column);
            }
        }
        return containers;
    }
}
