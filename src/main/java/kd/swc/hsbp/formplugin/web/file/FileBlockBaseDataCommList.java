/*
 * Hides the history buttons and the operation columns on the list each time its columns are about
 * to be built.
 */
package kd.swc.hsbp.formplugin.web.file;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 通用状态文件-列表界面
 */
public class FileBlockBaseDataCommList extends AbstractListPlugin {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        this.getView().setVisible(Boolean.FALSE, "deletehisbtn", "confirmchange", "listoperatecol", "hisoperation", "deletehis");
    }

}
