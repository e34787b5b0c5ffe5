/*
 * Contract between an entry page's plugin and the import machinery. openImportWindow asks the port
 * for its entry columns and import config, then opens the modal import window with them. The
 * import consumer later calls onValidateTemplate once, on the first row, and dataImport for each
 * batch of rows.
 */
package kd.swc.hsbp.formplugin.imports;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;
import kd.swc.hsbp.formplugin.imports.event.LoadCustomEntryMetasEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

/**
 * 分录导入的数据端口：分录页面上实现此接口的插件提供导入配置与分录列信息，校验模板并导入数据
 */
public interface IDataPort {

    /** 导入窗口的表单标识 */
    String IMPORT_WINDOW = "hsbp_dynamicentryimpstart";

    void onGetImportConfig(OnGetImportConfigEvent evt);

    void onValidateTemplate(DataImportEvent evt);

    void dataImport(DataImportEvent evt);

    void afterImport(DataImportEvent evt);

    void loadCustomEntryMetas(LoadCustomEntryMetasEvent evt);

    /**
     * 打开分录导入窗口，导入到 view 中 dataPort 所描述的分录；窗口关闭时回调 closeCallBack（可为空）
     */
    static void openImportWindow(IFormView view, IDataPort dataPort, CloseCallBack closeCallBack) {
        LoadCustomEntryMetasEvent metasEvent = new LoadCustomEntryMetasEvent(view);
        dataPort.loadCustomEntryMetas(metasEvent);
        // Starts from an empty ImportConfig so ports can fill in fields instead of building one. A
        // port may also replace it, and the replacement is what gets read below.
        OnGetImportConfigEvent configEvent = new OnGetImportConfigEvent(view);
        configEvent.setImportConfig(new ImportConfig());
        dataPort.onGetImportConfig(configEvent);
        ImportConfig importConfig = configEvent.getImportConfig();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(IMPORT_WINDOW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(importConfig.getModelName());
        parameter.setCustomParam("ServiceAppId", view.getFormShowParameter().getAppId());
        parameter.setCustomParam("entryview", view.getPageId());
        // The port must have set a column wrapper in loadCustomEntryMetas, because its entry key
        // is read here without a null check.
        parameter.setCustomParam("entrykey", metasEvent.getEntryColumnWrapper().getEntryKey());
        parameter.setCustomParam("entityname", view.getEntityId());
        // An unset import type is passed on as null rather than failing on name().
        parameter.setCustomParam("importtype", importConfig.getImportType() == null ? null : importConfig.getImportType().name());
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
