/* Stand-in for the platform's plugin proxy of a view: the view's plugins in their order. */
package kd.bos.form.plugin;

import java.util.List;

public class FormViewPluginProxy {

    private final List<IFormPlugin> plugIns;

    public FormViewPluginProxy(List<IFormPlugin> plugIns) {
        this.plugIns = plugIns;
    }

    public List<IFormPlugin> getPlugIns() {
        return plugIns;
    }
}
