/*
 * Pairs an importable field's fixed id and name with a mutable, insertion-ordered map of base-data
 * entries. HeadDynMappingHelper fills the map after construction, and HeadDynMappingControl turns
 * each entry into one mapping option.
 */
package kd.swc.hsbp.business.customimport.headctl;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 业务数据导入字段（hsbs_bizdataimpfield）；按基础资料区分的字段（如险种下的缴费基数）带可选的基础资料
 */
public class BizDataImpField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    /**
     * 基础资料id到名称，字段不区分基础资料时为空
     */
    private final Map<Long, String> baseDataMap = new LinkedHashMap<>();

    public BizDataImpField(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<Long, String> getBaseDataMap() {
        return baseDataMap;
    }
}
