/*
 * Stores and edits the current user's report display schemes, and drives the column grid and field
 * tree on the scheme edit page. personalFilter scopes every per-user lookup to the current user as
 * creator and, when given, the report form id. newScheme stamps the same two fields on new
 * schemes, and copies reuse it before duplicating each column row. After freezing, unfreezing or
 * removing rows, the grid helpers re-run refreshSecondaryHeaderByFreeze, so each row's
 * secondary-header enablement matches its freeze flag before updateView pushes the "entryentity"
 * grid to the client. Tree search and field-name search keep their state in the page cache: the
 * full tree must already be cached under "CACHE_ROOT_NODE", and the rotating match list is stored
 * per page id.
 */
package kd.swc.hsbp.business.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 报表展示方案：方案的增删改查与复制，以及方案编辑页面上列的冻结、排序、删除和搜索
 */
public final class ReportTplHelper {

    /**
     * Key of the column grid, used both as the scheme entity's entry and as the page control;
     * copyDisplayScheme duplicates its rows.
     */
    private static final String ENTRY = "entryentity";
    /**
     * Per-row flag: freeze clears the secondary header of frozen rows, and
     * refreshSecondaryHeaderByFreeze disables it on those rows.
     */
    private static final String FREEZE = "freeze";
    private static final String SECONDARY_HEADER = "secondaryheader";

    private ReportTplHelper() {
    }

    /**
     * 当前用户在该报表下的方案，按创建先后排列；报表标识为空时不按报表过滤
     */
    public static DynamicObject[] queryPersonalScheme(String entityName, String reportFormId) {
        // getSelectProperties lists every header field plus each entry field as "entryentity.x",
        // so the returned schemes carry their column rows.
        return BusinessDataServiceHelper.load(entityName, SWCEntityServiceHelper.getSelectProperties(entityName),
                new QFilter[] { personalFilter(reportFormId) });
    }

    /**
     * An empty or null reportFormId adds no report condition, so the filter then matches the
     * user's schemes for every report.
     */
    private static QFilter personalFilter(String reportFormId) {
        QFilter filter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        if (SWCStringUtils.isNotEmpty(reportFormId)) {
            filter.and(new QFilter("reportformid", "=", reportFormId));
        }
        return filter;
    }

    /**
     * 当前用户在该报表下的默认方案，没有时返回 null
     */
    public static DynamicObject queryDefaultScheme(String entityName, String reportFormId) {
        // Only id and defaultscheme are loaded, so the result is suited to checking or toggling
        // the flag, not to reading columns.
        QFilter filter = personalFilter(reportFormId).and(new QFilter("defaultscheme", "=", Boolean.TRUE));
        return BusinessDataServiceHelper.loadSingle(entityName, "id,defaultscheme", new QFilter[] { filter });
    }

    /**
     * 取消当前用户在该报表下除 id 外其他方案的默认标记
     */
    public static void cancelOtherDefaultScheme(String entityName, String reportFormId, Long id) {
        // Excluding id lets a caller keep a single default: set the flag on the chosen scheme,
        // then clear the rest. Example: schemes 1, 2 and 3 with 2 as default; calling with id 3
        // clears 2 and leaves 3 untouched.
        QFilter filter = personalFilter(reportFormId).and(new QFilter("defaultscheme", "=", Boolean.TRUE))
                .and(new QFilter("id", "!=", id));
        DynamicObject[] others = BusinessDataServiceHelper.load(entityName,
                SWCEntityServiceHelper.getSelectProperties(entityName), new QFilter[] { filter });
        for (DynamicObject other : others) {
            other.set("defaultscheme", Boolean.FALSE);
        }
        // When no other scheme is default, save receives an empty array.
        SaveServiceHelper.save(others);
    }

    public static DynamicObject queryRptDisplayScheme(String entityName, long id) {
        // Loads the whole scheme by primary key, including its column entry.
        return BusinessDataServiceHelper.loadSingle(id, entityName);
    }

    public static void deleteRptDisplaySchemeById(String entityName, Long id) {
        DeleteServiceHelper.delete(entityName, new QFilter[] { new QFilter("id", "=", id) });
    }

    /**
     * 以方案信息页返回的名称和描述为当前用户新建方案
     */
    public static DynamicObject addDisplayScheme(String entityName, String reportFormId, Map<String, Object> baseInfo) {
        DynamicObject scheme = newScheme(entityName, reportFormId, baseInfo);
        SaveServiceHelper.save(new DynamicObject[] { scheme });
        return scheme;
    }

    /**
     * Builds an unsaved scheme owned by the current user for the given report; callers decide when
     * to save it.
     */
    private static DynamicObject newScheme(String entityName, String reportFormId, Map<String, Object> baseInfo) {
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject(entityName);
        scheme.set("reportformid", reportFormId);
        scheme.set("creator", RequestContext.get().getCurrUserId());
        setBaseInfo(scheme, baseInfo);
        return scheme;
    }

    private static void setBaseInfo(DynamicObject scheme, Map<String, Object> baseInfo) {
        // Only these two keys are read from baseInfo; a missing key sets the field to null.
        scheme.set("name", baseInfo.get("name"));
        scheme.set("schemedesc", baseInfo.get("schemedesc"));
    }

    /**
     * 修改方案的名称和描述，返回修改后的方案
     */
    public static DynamicObject updateDisplayScheme(String entityName, String pkId, Map<String, Object> baseInfo) {
        // The full scheme is loaded, so saving it back changes only name and description and
        // leaves the columns as they were.
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(pkId, entityName);
        setBaseInfo(scheme, baseInfo);
        SaveServiceHelper.save(new DynamicObject[] { scheme });
        return scheme;
    }

    /**
     * 把方案连同其列复制为当前用户的新方案（非默认、非共享），名称和描述取自 baseInfo；原方案不存在时返回 null
     */
    public static DynamicObject copyDisplayScheme(String entityName, String pkId, Map<String, Object> baseInfo) {
        DynamicObject source = BusinessDataServiceHelper.loadSingle(pkId, entityName);
        if (source == null) {
            return null;
        }
        // The copy takes its report from the source and its owner from the current user; other
        // header fields of the source are not carried over.
        DynamicObject copy = newScheme(entityName, source.getString("reportformid"), baseInfo);
        DynamicObjectCollection rows = copy.getDynamicObjectCollection(ENTRY);
        for (DynamicObject sourceRow : source.getDynamicObjectCollection(ENTRY)) {
            DynamicObject row = rows.addNew();
            // Every row property except id is copied, so each new row gets its own key instead of
            // sharing the source row's.
            for (IDataEntityProperty property : sourceRow.getDataEntityType().getProperties()) {
                if (!"id".equals(property.getName())) {
                    row.set(property.getName(), sourceRow.get(property));
                }
            }
        }
        SaveServiceHelper.save(new DynamicObject[] { copy });
        return copy;
    }

    /**
     * 把选中的共享方案导入为当前用户的方案；同名方案已存在时记下待导入的方案并询问是否重新命名，返回 null
     */
    public static DynamicObject setShareSchemeAfterSelectedOne(String entityName, ListSelectedRowCollection rows,
            IFormView view) {
        // With no selection nothing is imported and null is returned.
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        // Only the first selected row is imported.
        String pkId = String.valueOf(rows.get(0).getPrimaryKeyValue());
        DynamicObject share = BusinessDataServiceHelper.loadSingle(pkId, entityName);
        String name = share.getString("name");
        // The name clash is checked by exact name against the current user's schemes for the
        // shared scheme's report.
        QFilter sameName = personalFilter(share.getString("reportformid")).and(new QFilter("name", "=", name));
        if (QueryServiceHelper.exists(entityName, new QFilter[] { sameName })) {
            // The pending id is kept in the page cache, so the "importShareSchemeCheckNameExists"
            // confirm callback can continue with it after the user answers; returning null means
            // nothing has been imported yet.
            view.getPageCache().put("waitImportSchmId", pkId);
            view.showConfirm(ResManager.loadKDString("已存在名称为“%s”的方案，是否重新命名后导入？", "ReportTplHelper_0",
                    "swc-hsbp-business", name), MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener("importShareSchemeCheckNameExists"));
            return null;
        }
        // Without a clash, the copy keeps the shared scheme's own name and description.
        Map<String, Object> baseInfo = new HashMap<>(2);
        baseInfo.put("name", name);
        baseInfo.put("schemedesc", share.get("schemedesc"));
        return copyDisplayScheme(entityName, pkId, baseInfo);
    }

    /**
     * 冻结行的二级表头不可编辑，未冻结行可编辑
     */
    public static void refreshSecondaryHeaderByFreeze(IFormView view) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(ENTRY);
        for (int i = 0; i < rows.size(); i++) {
            // Enablement is set per row index, so it has to be recomputed whenever rows are
            // removed or shift position.
            view.setEnable(!rows.get(i).getBoolean(FREEZE), i, SECONDARY_HEADER);
        }
    }

    /**
     * 冻结 rowIndex 及其上方所有行，并清空它们的二级表头
     */
    public static void freeze(DynamicObjectCollection rows, int rowIndex, IFormView view) {
        // The size bound stops at the last row when rowIndex is beyond the grid, and a negative
        // rowIndex freezes nothing. Example: rowIndex 2 freezes rows 0, 1 and 2.
        for (int i = 0; i <= rowIndex && i < rows.size(); i++) {
            rows.get(i).set(FREEZE, Boolean.TRUE);
            rows.get(i).set(SECONDARY_HEADER, null);
        }
        refreshSecondaryHeaderByFreeze(view);
        // The flags were written straight onto the row objects, not through model.setValue, so the
        // grid must be refreshed for the client to see them.
        view.updateView(ENTRY);
    }

    /**
     * 取消 rowIndex 及其下方所有行的冻结
     */
    public static void unFreeze(DynamicObjectCollection rows, int rowIndex, IFormView view) {
        // Example: with 5 rows and rowIndex 3, rows 3 and 4 are unfrozen and rows 0 to 2 keep
        // their flags; secondary headers cleared by freeze are not restored.
        for (int i = rowIndex; i < rows.size(); i++) {
            rows.get(i).set(FREEZE, Boolean.FALSE);
        }
        refreshSecondaryHeaderByFreeze(view);
        view.updateView(ENTRY);
    }

    /**
     * 表格中已有的列：字段值到行号
     */
    public static Map<String, Integer> geTreeNodeBindTableRowMap(IFormView view) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(ENTRY);
        Map<String, Integer> result = new HashMap<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // When two rows share a field value, the later row's index overwrites the earlier one.
            result.put(rows.get(i).getString("fieldvalue"), i);
        }
        return result;
    }

    /**
     * 删除表格中选中的列
     */
    public static void removeColumn(IFormView view) {
        EntryGrid grid = view.getControl(ENTRY);
        int[] rows = grid.getSelectRows();
        if (rows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要移除的列。", "ReportTplHelper_1",
                    "swc-hsbp-business"));
            return;
        }
        // All selected indices are deleted in one call, so they refer to the rows as they were
        // before the deletion.
        view.getModel().deleteEntryRows(ENTRY, rows);
        // Called with no indices, so no selection remains on rows that have moved up.
        grid.selectRows();
        // Rows below the deleted ones moved up, so their per-index enablement is recomputed.
        refreshSecondaryHeaderByFreeze(view);
        view.updateView(ENTRY);
    }

    /**
     * 按排序弹框返回的结果设置排序：键为字段值、值为排序方式，按先后给出排序优先级；未返回的列清空排序
     */
    public static void setSortColumn(Map<String, Object> sortFields, IFormView view) {
        if (sortFields == null) {
            return;
        }
        // A column's priority is its position in the map's key iteration order plus one.
        List<String> order = new ArrayList<>(sortFields.keySet());
        IDataModel model = view.getModel();
        DynamicObjectCollection rows = model.getEntryEntity(ENTRY);
        for (int i = 0; i < rows.size(); i++) {
            String fieldValue = rows.get(i).getString("fieldvalue");
            // Example: keys [salary, dept] give salary 1 and dept 2; a row missing from the map
            // gets indexOf -1 + 1 = 0, and get returns null for its sorttype.
            model.setValue("sortseq", order.indexOf(fieldValue) + 1, i);
            model.setValue("sorttype", sortFields.get(fieldValue), i);
        }
        view.updateView(ENTRY);
    }

    /**
     * 左树按名称模糊过滤：名称匹配的节点连同其下级保留，下级有匹配的节点只保留匹配的分支；文本为空时恢复整棵树
     */
    public static void dimSearchTreeNode(String searchText, IFormView view) {
        // The full tree must have been cached as a Base64-serialized node list; without it, search
        // does nothing.
        String rootNodes = view.getPageCache().get("CACHE_ROOT_NODE");
        if (rootNodes == null) {
            return;
        }
        // A fresh copy is deserialized on every call, so the pruning done by filterNodes never
        // changes the cached tree, and an empty search text restores it whole.
        List<TreeNode> roots = SerializationUtils.deSerializeFromBase64(rootNodes);
        TreeView treeView = view.getControl("treeviewap");
        // The tree is rebuilt from scratch rather than having nodes hidden.
        treeView.deleteAllNodes();
        treeView.addNodes(SWCStringUtils.isEmpty(searchText) ? roots : filterNodes(roots, searchText));
    }

    private static List<TreeNode> filterNodes(List<TreeNode> nodes, String searchText) {
        List<TreeNode> result = new ArrayList<>();
        // A leaf's null child list counts as no matches.
        if (nodes == null) {
            return result;
        }
        for (TreeNode node : nodes) {
            // A matching node is kept with its whole subtree unfiltered, because continue skips
            // the recursion.
            if (SWCStringUtils.containsIgnoreCase(node.getText(), searchText)) {
                result.add(node);
                continue;
            }
            // Example: node "Pay" with children "Base" and "Bonus" and text "bon": Pay does not
            // match, its children filter to [Bonus], so Pay is kept with only Bonus.
            List<TreeNode> children = filterNodes(node.getChildren(), searchText);
            if (!children.isEmpty()) {
                node.setChildren(children);
                result.add(node);
            }
        }
        return result;
    }

    /**
     * 在表格中查找字段名称包含该文本的行并选中；同一文本再次回车时选中下一个匹配行，循环往复
     */
    public static void searchFieldName(String searchText, IFormView view) {
        IPageCache pageCache = view.getPageCache();
        // Both keys are prefixed with the page id, so each open page keeps its own search state.
        String matchKey = view.getPageId() + "_matchNodes";
        String textKey = view.getPageId() + "_oldSearchText";
        List<Integer> matches;
        // The same text as last time, with a stored list, reuses the rotating match list without
        // rescanning the rows.
        if (searchText != null && searchText.equals(pageCache.get(textKey)) && pageCache.get(matchKey) != null) {
            matches = JSON.parseArray(pageCache.get(matchKey), Integer.class);
        } else {
            matches = new ArrayList<>();
            DynamicObjectCollection rows = view.getModel().getEntryEntity(ENTRY);
            // Null or empty text skips the scan, so it always ends in the no-match tip.
            for (int i = 0; i < rows.size() && SWCStringUtils.isNotEmpty(searchText); i++) {
                if (SWCStringUtils.containsIgnoreCase(rows.get(i).getString("fieldname"), searchText)) {
                    matches.add(i);
                }
            }
            // The text is remembered so that pressing Enter again with it continues the rotation.
            pageCache.put(textKey, searchText);
        }
        if (matches.isEmpty()) {
            // Dropping the list forces a rescan on the next search.
            pageCache.remove(matchKey);
            view.showTipNotification(ResManager.loadKDString("没有找到匹配的列。", "ReportTplHelper_2",
                    "swc-hsbp-business"));
            return;
        }
        // 当前匹配行移到队尾，下次回车取下一个
        int row = matches.remove(0);
        matches.add(row);
        // Example: matches [2, 5, 7] select row 2 and store [5, 7, 2]; the next Enter selects 5
        // and stores [7, 2, 5].
        pageCache.put(matchKey, JSON.toJSONString(matches));
        EntryGrid grid = view.getControl(ENTRY);
        grid.selectRows(row);
    }
}
