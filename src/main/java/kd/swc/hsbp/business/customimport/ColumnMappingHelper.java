/*
 * Turns the header-mapping control's choices into the import context's column mappings, following
 * the control's leaf-column order.
 */
package kd.swc.hsbp.business.customimport;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.swc.hsbp.business.customimport.FieldMetaCacheHelper.FieldMeta;
import kd.swc.hsbp.business.customimport.headctl.HeadDynMappingControl;
import kd.swc.hsbp.business.customimport.model.HeaderNode;
import kd.swc.hsbp.business.customimport.model.ImportContext;
import kd.swc.hsbp.business.customimport.model.ImportContext.ColumnMapping;

/**
 * 表头映射解析
 */
public final class ColumnMappingHelper {

    private ColumnMappingHelper() {
    }

    /**
     * 把映射控件中每个数据列映射的 combFullId（字段id，或“字段id&$&基础资料id”）解析为导入上下文的列映射，
     * 按列顺序；目标实体没有的字段不导入
     */
    public static void parseHeadResultMapping(ImportContext context, HeadDynMappingControl control) {
        // Null means nothing was mapped, and the context's mappings are left unchanged.
        Map<String, List<String>> rel = control.getHeadToCombFullIdRel();
        if (rel == null) {
            return;
        }
        for (HeaderNode leaf : control.getLeafColumns()) {
            // Keys are column indexes written as strings. One column may map to several import
            // fields, and each becomes its own ColumnMapping.
            for (String combFullId : rel.getOrDefault(String.valueOf(leaf.getColIndex()), List.of())) {
                // The separator is quoted so that it splits literally, not as a regular
                // expression. A second part makes the mapping specific to one base data.
                String[] ids = combFullId.split(Pattern.quote(HeadDynMappingControl.COMB_SEPARATOR));
                // A non-numeric id part throws NumberFormatException. Ids missing from the cache,
                // which are fields the target entity lacks, are skipped.
                FieldMeta fieldMeta = context.getFieldMetaCache().get(Long.valueOf(ids[0]));
                if (fieldMeta != null) {
                    // Appends without clearing, so calling the method twice on one context
                    // duplicates the mappings.
                    context.getColumnMappings().add(new ColumnMapping(leaf.getColIndex(), fieldMeta,
                            ids.length > 1 ? Long.valueOf(ids[1]) : null));
                }
            }
        }
    }
}
