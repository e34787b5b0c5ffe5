package kd.swc.hsbp.formplugin.web.customimport;

import java.util.Map;

import kd.sdk.swc.hsbp.business.extpoint.customimport.ISWCBizDataImportPlugin;
import kd.sdk.swc.hsbp.business.extpoint.customimport.args.ImportBaseEventArgs;

/** An extension of the import, as a consumer writes one: when the caller asks, it maps a text of 险种 to a base data and keeps the args. */
public class MappingImportPlugin implements ISWCBizDataImportPlugin {

    static ImportBaseEventArgs seen;

    @Override
    @SuppressWarnings("unchecked")
    public void initImportContext(ImportBaseEventArgs args) {
        Map<String, Object> ext = (Map<String, Object>) args.getExtParams().get("bizDataImportContextExtMap");
        if (ext != null && ext.containsKey("mapping")) {
            seen = args;
            args.putExtParam("_fieldMappingRegistry", Map.of("insurancetype", ext.get("mapping")));
        }
    }
}
