/*
 * Connects the header mapping control to the form. It finds the uploaded file's address, restores
 * the control from its base64 page-cache entry, writes the chosen mapping into the impfieldrelent
 * entry, checks leaf headers for repeated full names and loads the import fields offered for a
 * match type. setImpFieldRelEnt writes rows only when the control is already in the page cache
 * under headDynMappingControl.
 */
package kd.swc.hsbp.business.customimport.headctl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.business.customimport.model.HeaderNode;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 表头字段映射帮助类
 */
public final class HeadDynMappingHelper {

    private static final String CACHE_KEY = "headDynMappingControl";
    private static final String ENTRY_KEY = "impfieldrelent";

    private HeadDynMappingHelper() {
    }

    /**
     * 附件面板中第一个上传文件的地址，无文件时为 null
     */
    public static String getFileUrl(AttachmentPanel attachmentPanel) {
        if (attachmentPanel == null || attachmentPanel.getAttachmentData().isEmpty()) {
            return null;
        }
        // Only the first attachment is read, and its url value is cast to String.
        return (String) attachmentPanel.getAttachmentData().get(0).get("url");
    }

    /**
     * 从页面缓存还原映射控件，未缓存时为 null
     */
    public static HeadDynMappingControl loadHeadDynMappingControl(IFormView view) {
        String base64 = view.getPageCache().get(CACHE_KEY);
        // An empty or missing cache value gives null without attempting deserialisation.
        return SWCStringUtils.isEmpty(base64) ? null : SerializationUtils.deSerializeFromBase64(base64);
    }

    /**
     * 按缓存的映射控件重写映射分录：每个已映射的表头列、每个映射字段一行（表头全名、导入字段、基础资料id）；
     * 无映射控件时清空分录
     */
    public static void setImpFieldRelEnt(IFormView view, IDataModel model) {
        DynamicObjectCollection entries = model.getEntryEntity(ENTRY_KEY);
        // The entry is emptied first, so when there is no cached control or no mapping it ends up
        // empty.
        entries.clear();
        HeadDynMappingControl control = loadHeadDynMappingControl(view);
        Map<String, List<String>> rel = control == null ? null : control.getHeadToCombFullIdRel();
        if (rel != null) {
            for (HeaderNode leaf : control.getLeafColumns()) {
                // Leaves are walked in column order and looked up by colIndex. Rows therefore
                // follow column order, and leaves without a mapping add no rows.
                for (String combFullId : rel.getOrDefault(String.valueOf(leaf.getColIndex()), List.of())) {
                    // Pattern.quote is needed because the separator contains $, which split would
                    // otherwise read as a regex anchor. Example: 12&$&34 splits into 12 and 34,
                    // while a plain 12 gives one part.
                    String[] ids = combFullId.split(Pattern.quote(HeadDynMappingControl.COMB_SEPARATOR));
                    DynamicObject entry = entries.addNew();
                    // Read after addNew, so the size already counts the new row and seq runs 1, 2,
                    // 3.
                    entry.set("seq", entries.size());
                    entry.set("excelfield", leaf.getFullName());
                    entry.set("impfield", Long.valueOf(ids[0]));
                    // 0 marks a field that is not split by base data.
                    entry.set("impbasedataid", ids.length > 1 ? Long.valueOf(ids[1]) : 0L);
                }
            }
        }
        view.updateView(ENTRY_KEY);
    }

    /**
     * 校验表头全名是否重复，重复时返回提示，否则返回空串
     */
    public static String validateRepeatHead(HeadDynMappingControl control) {
        Set<String> names = new LinkedHashSet<>();
        Set<String> repeated = new LinkedHashSet<>();
        for (HeaderNode leaf : control.getLeafColumns()) {
            // Set.add returns false from the second sighting on, and the repeated set keeps a name
            // once however often it recurs.
            if (!names.add(leaf.getFullName())) {
                repeated.add(leaf.getFullName());
            }
        }
        if (repeated.isEmpty()) {
            return "";
        }
        // Example: two leaves named Pay/Base put Pay/Base into the message. Several repeated names
        // are joined with the ideographic comma.
        return ResManager.loadKDString("表头“{0}”重复，请修改表头设置。", "HeadDynMappingHelper_0", "swc-hsbp-business",
                String.join("、", repeated));
    }

    /**
     * 查询匹配方式下可用的导入字段；字段指定了基础资料实体的，带出该实体的全部基础资料
     *
     * @param horizonLongType 匹配方式
     * @return 字段id到字段，按录入顺序
     */
    public static Map<Long, BizDataImpField> queryCustomDataImportField(String horizonLongType) {
        DynamicObject[] records = BusinessDataServiceHelper.load("hsbs_bizdataimpfield", "id,name,bdentity",
                new QFilter[]{new QFilter("enable", "=", Boolean.TRUE), new QFilter("matchtype", "=", horizonLongType)});
        Map<Long, BizDataImpField> fields = new LinkedHashMap<>();
        for (DynamicObject record : records) {
            BizDataImpField field = new BizDataImpField(record.getLong("id"), record.getString("name"));
            String bdEntity = record.getString("bdentity");
            if (SWCStringUtils.isNotEmpty(bdEntity)) {
                // Loads every record of the base-data entity with no filter, issuing one query per
                // field that names an entity.
                for (DynamicObject baseData : BusinessDataServiceHelper.load(bdEntity, "id,name", null)) {
                    field.getBaseDataMap().put(baseData.getLong("id"), baseData.getString("name"));
                }
            }
            fields.put(field.getId(), field);
        }
        return fields;
    }
}
