/*
 * Holds, between requests, what the header mapping control needs: the header source, the header
 * tree, the selectable import fields and the chosen column-to-field mapping. getOptions flattens
 * the import fields into selectable values. autoMappingHead fills the mapping from saved names or
 * label matches. pushToControl sends the tree, options and mapping to the front end.
 * autoMappingHead and pushToControl both read the header tree and field map, so these are set
 * first; otherwise the results are empty.
 */
package kd.swc.hsbp.business.customimport.headctl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ext.form.control.CustomControl;
import kd.swc.hsbp.business.customimport.model.HeaderNode;

/**
 * 表头字段映射控件的状态：表头来源（文件、Sheet、表头行）、表头列、可选导入字段及列到字段的映射。
 * <p>列以叶子表头的列下标为键；映射值为 combFullId：字段id，按基础资料区分的字段为“字段id&$&基础资料id”。
 * 状态序列化后缓存在页面缓存中。</p>
 */
public class HeadDynMappingControl implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String COMB_SEPARATOR = "&$&";

    private String url;
    private String sheet;
    private String headstartrow;
    private String headrownum;
    private String insuranceMatchType;
    private Map<String, String> sheetNameToIndexMap = new HashMap<>();
    private List<HeaderNode> headColumns = new ArrayList<>();
    private Map<Long, BizDataImpField> impFieldMap = new LinkedHashMap<>();
    /**
     * Maps a leaf column index, as a string, to its combFullIds. It is null until autoMappingHead
     * or setHeadToCombFullIdRel runs, and clear resets it to null.
     */
    private Map<String, List<String>> headToCombFullIdRel;
    /**
     * pushToControl sends both flags as they stand. Only clear and the setters change them, so
     * once clear sets them they stay true.
     */
    private boolean refresh;
    private boolean clear;

    /**
     * 自动映射：已有映射（按表头全名，如模板中保存的）中仍可选的字段优先，否则按名称匹配一个字段，
     * 先比表头全名，再比表头名称
     *
     * @param hasMappedInfo 表头全名到 combFullId 的已有映射，可为空
     */
    public void autoMappingHead(Map<String, Set<String>> hasMappedInfo) {
        // Options are rebuilt from impFieldMap on every call, so a changed field map takes effect
        // on the next mapping.
        Map<String, String> options = getOptions();
        // The previous mapping is discarded, so every call recomputes it from scratch.
        headToCombFullIdRel = new LinkedHashMap<>();
        for (HeaderNode leaf : getLeafColumns()) {
            List<String> combFullIds = new ArrayList<>();
            Set<String> mapped = hasMappedInfo == null ? null : hasMappedInfo.get(leaf.getFullName());
            if (mapped != null) {
                // Saved ids that are no longer offered are dropped. If all of them drop out, the
                // column stays unmapped, because name matching is not tried when a saved entry
                // exists.
                mapped.stream().filter(options::containsKey).forEach(combFullIds::add);
            } else {
                // Matching uses exact equality with option labels. Example: field 5 named Base
                // with base data 7 named Pension gives option 5&$&7 labelled Pension/Base, so a
                // leaf whose full name is Pension/Base maps to 5&$&7.
                String found = findOption(options, leaf.getFullName());
                // The short name is only a fallback. For example, a leaf Base under the group Pay
                // has the full name Pay/Base, and it matches a plain field named Base only at this
                // step.
                found = found == null ? findOption(options, leaf.getName()) : found;
                if (found != null) {
                    combFullIds.add(found);
                }
            }
            // Columns without a match get no key, so the map holds mapped columns only.
            if (!combFullIds.isEmpty()) {
                headToCombFullIdRel.put(String.valueOf(leaf.getColIndex()), combFullIds);
            }
        }
    }

    private static String findOption(Map<String, String> options, String label) {
        // Returns the first match in option insertion order, so when two options share a label,
        // the earlier field wins.
        return options.entrySet().stream().filter(e -> e.getValue().equals(label)).map(Map.Entry::getKey)
                .findFirst().orElse(null);
    }

    /**
     * 可选项：combFullId 到显示名，按基础资料区分的字段每个基础资料一项，显示名为“基础资料名/字段名”
     */
    private Map<String, String> getOptions() {
        Map<String, String> options = new LinkedHashMap<>();
        for (BizDataImpField field : impFieldMap.values()) {
            // A field with base data offers no plain id option, only one combined option per
            // base-data entry.
            if (field.getBaseDataMap().isEmpty()) {
                options.put(String.valueOf(field.getId()), field.getName());
            }
            field.getBaseDataMap().forEach((bdId, bdName) ->
                    options.put(field.getId() + COMB_SEPARATOR + bdId, bdName + "/" + field.getName()));
        }
        return options;
    }

    /**
     * 叶子表头列，按列顺序
     */
    public List<HeaderNode> getLeafColumns() {
        List<HeaderNode> leaves = new ArrayList<>();
        collectLeaves(headColumns, leaves);
        return leaves;
    }

    /**
     * Walks depth-first with children in list order, so leaves come out in stored order. A node
     * without children counts as a leaf even at the top level.
     */
    private static void collectLeaves(List<HeaderNode> nodes, List<HeaderNode> leaves) {
        for (HeaderNode node : nodes) {
            if (node.isLeaf()) {
                leaves.add(node);
            } else {
                collectLeaves(node.getChildren(), leaves);
            }
        }
    }

    /**
     * 推送到前端控件：表头树、可选项、映射及刷新/清空标记
     */
    public void pushToControl(CustomControl customControl) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("refresh", refresh);
        data.put("clear", clear);
        data.put("columns", toColumns(headColumns));
        // Options are sent as value/label pairs in the same order that getOptions produces.
        List<Map<String, String>> options = new ArrayList<>();
        getOptions().forEach((value, label) -> {
            Map<String, String> option = new LinkedHashMap<>();
            option.put("value", value);
            option.put("label", label);
            options.add(option);
        });
        data.put("options", options);
        // A null mapping is sent as an empty map, so the front end always receives a mapping
        // object.
        data.put("mapping", headToCombFullIdRel == null ? new LinkedHashMap<>() : headToCombFullIdRel);
        customControl.setData(data);
    }

    private static List<Map<String, Object>> toColumns(List<HeaderNode> nodes) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (HeaderNode node : nodes) {
            Map<String, Object> column = new LinkedHashMap<>();
            // Column keys are colIndex strings, the same form used for the keys of
            // headToCombFullIdRel.
            column.put("key", String.valueOf(node.getColIndex()));
            column.put("name", node.getName());
            column.put("children", toColumns(node.getChildren()));
            columns.add(column);
        }
        return columns;
    }

    /**
     * 清空前端控件
     */
    public void clear(CustomControl customControl) {
        // Drops the header tree and mapping but keeps source settings such as url, sheet and the
        // field map.
        headColumns = new ArrayList<>();
        headToCombFullIdRel = null;
        refresh = true;
        clear = true;
        pushToControl(customControl);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSheet() {
        return sheet;
    }

    public void setSheet(String sheet) {
        this.sheet = sheet;
    }

    public String getHeadstartrow() {
        return headstartrow;
    }

    public void setHeadstartrow(String headstartrow) {
        this.headstartrow = headstartrow;
    }

    public String getHeadrownum() {
        return headrownum;
    }

    public void setHeadrownum(String headrownum) {
        this.headrownum = headrownum;
    }

    public String getInsuranceMatchType() {
        return insuranceMatchType;
    }

    public void setInsuranceMatchType(String insuranceMatchType) {
        this.insuranceMatchType = insuranceMatchType;
    }

    public Map<String, String> getSheetNameToIndexMap() {
        return sheetNameToIndexMap;
    }

    public void setSheetNameToIndexMap(Map<String, String> sheetNameToIndexMap) {
        this.sheetNameToIndexMap = sheetNameToIndexMap;
    }

    public void setHeadColumns(List<HeaderNode> headColumns) {
        this.headColumns = headColumns;
    }

    public void setImpFieldMap(Map<Long, BizDataImpField> impFieldMap) {
        this.impFieldMap = impFieldMap;
    }

    public Map<String, List<String>> getHeadToCombFullIdRel() {
        return headToCombFullIdRel;
    }

    public void setHeadToCombFullIdRel(Map<String, List<String>> headToCombFullIdRel) {
        this.headToCombFullIdRel = headToCombFullIdRel;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }
}
