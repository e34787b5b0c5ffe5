/*
 * Event a data port answers by setting its entry column wrapper. openImportWindow creates it with
 * the form view as source and reads the entry key from the wrapper.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import kd.swc.hsbp.common.entity.EntryColumnWrapper;

/**
 * 数据端口提供其分录列信息的事件
 */
public class LoadCustomEntryMetasEvent extends EventObject {

    private EntryColumnWrapper entryColumnWrapper;

    public LoadCustomEntryMetasEvent(Object source) {
        super(source);
    }

    public EntryColumnWrapper getEntryColumnWrapper() {
        return entryColumnWrapper;
    }

    public void setEntryColumnWrapper(EntryColumnWrapper entryColumnWrapper) {
        this.entryColumnWrapper = entryColumnWrapper;
    }
}
