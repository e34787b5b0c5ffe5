/*
 * Event through which a data port supplies its import configuration. openImportWindow creates it
 * with the form view as source and a fresh ImportConfig already set. It leaves the import context
 * unset, so the context is null at that point.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.formplugin.imports.EntryImportContext;

/**
 * 数据端口提供导入配置的事件
 */
public class OnGetImportConfigEvent extends EventObject {

    private ImportConfig importConfig;
    private EntryImportContext importContext;

    public OnGetImportConfigEvent(Object source) {
        super(source);
    }

    public ImportConfig getImportConfig() {
        return importConfig;
    }

    public void setImportConfig(ImportConfig importConfig) {
        this.importConfig = importConfig;
    }

    public EntryImportContext getImportContext() {
        return importContext;
    }

    public void setImportContext(EntryImportContext importContext) {
        this.importContext = importContext;
    }
}
