/* Stand-in for the platform's confirmation callback: its id and, optionally, the plugin to answer. */
package kd.bos.form;

import java.io.Serializable;

public class ConfirmCallBackListener implements Serializable {

    private final String callBackId;
    private final transient Object plugin;

    public ConfirmCallBackListener(String callBackId) {
        this(callBackId, null);
    }

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    /** The plugin that gets the answer, or null when every plugin of the view gets it. */
    public Object getPlugin() {
        return plugin;
    }
}
