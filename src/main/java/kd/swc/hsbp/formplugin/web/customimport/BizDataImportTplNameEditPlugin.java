/*
 * Dialog for editing an import template name. The caller passes the current name as the "name"
 * custom parameter, which is shown in the name field after binding. On OK the entered value must
 * not be empty; it is then returned to the parent under the same "name" key and the dialog closes.
 * Clicks on any other control are ignored.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.collections4.MapUtils;

/**
 * @desc 导入模板名称编辑页面，WEB端插件
 * 
 */
public final class BizDataImportTplNameEditPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String KEY_TPL_NAME = "name";
    private static final String KEY_TPL_ID = "tplId";
    private static final String ENTITY_SIDATAIMP = "hsas_sidataimp";
    private static final String OP_SAVE_TPL_NAME = "savetplname";
    /**
     * Resource project used to look up the localised empty-name message.
     */
    private static final String FORM_PLUGIN_PRJECT_ROOT = "swc-hsbp-formplugin";

    /**
     * 父页面模板名称
     */
    private String parentTplName;

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addClickListeners(new String[] {BTN_OK});
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        FormShowParameter formParam = getView().getFormShowParameter();
        Map<String, Object> params = formParam.getCustomParams();
        // MapUtils.getString gives null when the key is absent, so the field then starts empty.
        parentTplName = MapUtils.getString(params, KEY_TPL_NAME);

        IDataModel model = this.getModel();
        model.setValue(KEY_TPL_NAME, parentTplName);
        // Pushes the value just set into the client view.
        getView().updateView(KEY_TPL_NAME);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control)evt.getSource()).getKey();
        if (!BTN_OK.equals(key)) {
            return;
        }

        // 校验填写的模板名称是否为空
        String tplName = Objects.toString(getModel().getValue(KEY_TPL_NAME), null);
        // On an empty name an error notification is shown and the dialog stays open for
        // correction.
        if (!checkNameNotEmpty(tplName)) {
            return;
        }

        // 将模板名称返回给父页面
        Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(16);
        returnData.put(KEY_TPL_NAME, tplName);
        // The data is handed to the parent before the page closes, so the parent receives it as
        // this dialog goes away.
        this.getView().returnDataToParent(returnData);

        // 关闭子页面，即当前页面
        this.getView().close();
    }

    /**
     * 校验填写的模板名称不为空
     * 
     * @param tplName 模板名称
     */
    private boolean checkNameNotEmpty(String tplName) {
        if (StringUtils.isEmpty(tplName)) {
            // 模板名称不能为空。
            String tip = ResManager.loadKDString("模板名称不能为空。", "CustomImportTplNameEditPlugin_0",
                FORM_PLUGIN_PRJECT_ROOT, new Object[0]);
            this.getView().showErrorNotification(tip);

            return false;
        }
        return true;
    }
}
