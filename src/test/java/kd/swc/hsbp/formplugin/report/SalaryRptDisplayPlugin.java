/*
 * Supplies the field tree that the scheme editor offers. It has a basic group, a salary group with
 * a nested item-tag node, and any roots a test put into EXTRA. It also marks item_bonus as
 * disabled in the page cache, gives amount columns a precision of 2, and makes rownum the default
 * column. The column helper builds every node, so field type, display name and child links follow
 * the same rules throughout.
 */
package kd.swc.hsbp.formplugin.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;

/** The scheme editor of a salary report, as a report app writes it. */
public class SalaryRptDisplayPlugin extends AbstractRptDisplayFormPlugin {

    /** Nodes a test adds to the root level. */
    static final List<RptDisplayColumnEntity> EXTRA = new ArrayList<>();

    static RptDisplayColumnEntity column(String value, String name, RptDisplayColumnEntity... children) {
        RptDisplayColumnEntity column = new RptDisplayColumnEntity();
        column.setFieldValue(value);
        column.setFieldName(name);
        // For example, "奖金（已禁用）" shows as "奖金".
        column.setDisplayName(name.replace("（已禁用）", ""));
        column.setColumnWidth(100);
        column.setAlignment("left");
        // Any value with this prefix is an amount, including the tag node itemtag_fixed.
        column.setFieldType(value.startsWith("item") ? "amount" : "text");
        column.setHasChild(children.length > 0);
        // A node with no children gets null here rather than an empty list.
        column.setChildren(children.length > 0 ? Arrays.asList(children) : null);
        return column;
    }

    @Override
    protected List<RptDisplayColumnEntity> getLeftTreeDataList() {
        RptDisplayColumnEntity name = column("empname", "姓名");
        name.setIsDefault(true);
        List<RptDisplayColumnEntity> roots = new ArrayList<>(List.of(
            column("basic", "基本信息", name, column("empnumber", "工号"), column("dept", "部门")),
            column("salary", "薪酬项目", column("item_base", "基本工资"), column("item_bonus", "奖金（已禁用）"),
                column("itemtag_fixed", "固定项目", column("item_post", "岗位津贴")))));
        // Test roots come after the built ones; a field value repeated here is how a test makes
        // the tree fail.
        roots.addAll(EXTRA);
        // The disabled ids are written to the cache as a Base64-serialized set each time the tree
        // is built.
        getPageCache().put("DISABLEITEMIDS", SerializationUtils.serializeToBase64(new HashSet<>(List.of("item_bonus"))));
        return roots;
    }

    @Override
    protected Map<String, Object> getExtendFieldValue(RptDisplayColumnEntity rowData) {
        // Null adds no extra values for non-amount columns.
        return "amount".equals(rowData.getFieldType()) ? Map.of("precision", 2) : null;
    }

    @Override
    protected List<RptDisplayColumnEntity> getDefaultColumns() {
        // Returns a new mutable list on each call.
        return new ArrayList<>(List.of(column("rownum", "序号")));
    }
}
