package kd.swc.hsbp.formplugin.web.file;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/** The empty page's plugin as the app that owns the page writes it: it lays the page out from its parameters. */
public class DefaultEmptyPagePlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        FileDefaultEmptyPage.initPage(getView());
    }
}
