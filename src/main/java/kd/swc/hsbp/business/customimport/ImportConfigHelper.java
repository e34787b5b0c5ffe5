/*
 * Collects the import extension plugins registered for Java's ServiceLoader into a new list, in
 * the order the loader yields them.
 */
package kd.swc.hsbp.business.customimport;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import kd.sdk.swc.hsbp.business.extpoint.customimport.ISWCBizDataImportPlugin;
import kd.swc.hsbp.business.customimport.model.ImportContext;

/**
 * 业务数据导入配置帮助类
 */
public final class ImportConfigHelper {

    private ImportConfigHelper() {
    }

    /**
     * 加载登记的业务数据导入扩展插件（ServiceLoader），没有时为空列表
     */
    public static List<ISWCBizDataImportPlugin> loadExtPlugins(ImportContext context) {
        List<ISWCBizDataImportPlugin> plugins = new ArrayList<>();
        // Each call builds a new ServiceLoader, so plugin instances are created again and are not
        // shared between calls.
        ServiceLoader.load(ISWCBizDataImportPlugin.class).forEach(plugins::add);
        return plugins;
    }
}
