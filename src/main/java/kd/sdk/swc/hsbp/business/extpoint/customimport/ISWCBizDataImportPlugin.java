package kd.sdk.swc.hsbp.business.extpoint.customimport;

import kd.sdk.swc.hsbp.business.extpoint.customimport.args.ImportBaseEventArgs;

/**
 * 业务数据导入扩展插件
 * <p>
 * 以 java.util.ServiceLoader 方式注册（META-INF/services 下以本接口全名命名的文件列出实现类）。
 * </p>
 */
public interface ISWCBizDataImportPlugin {

    /**
     * 导入上下文初始化：可改写匹配类型、操作、权限校验应用、人员匹配配置，
     * 或在扩展参数 _fieldMappingRegistry 中登记字段映射（字段标识 → 单元格文本 → 基础资料id）
     *
     * @param args 事件参数，扩展参数 _formView 为导入页面视图
     */
    void initImportContext(ImportBaseEventArgs args);
}
