/* Stand-in for the platform's job form info: the parameters a background task was started with. */
package kd.bos.schedule.form;

import java.util.Map;

public class JobFormInfo {

    private final Map<String, Object> params;

    public JobFormInfo(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
