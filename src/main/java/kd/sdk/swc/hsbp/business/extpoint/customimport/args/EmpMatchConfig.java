/*
 * Serializable holder for the id of a person-matching configuration, carried in the import event
 * arguments an extension plugin may rewrite.
 */
package kd.sdk.swc.hsbp.business.extpoint.customimport.args;

import java.io.Serializable;

/**
 * 人员匹配配置
 */
public class EmpMatchConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long configId;

    public Long getConfigId() {
        return configId;
    }

    public void setConfigId(Long configId) {
        this.configId = configId;
    }
}
