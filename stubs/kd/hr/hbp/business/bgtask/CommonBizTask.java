/*
 * Stand-in for the HR layer's background business task: run by BizTaskDispatcher on its own
 * thread; it reports its progress and custom data, which the page that started it reads back.
 */
package kd.hr.hbp.business.bgtask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class CommonBizTask {

    protected String taskId;
    private volatile int progress;
    private final Map<String, Object> customData = new ConcurrentHashMap<>();

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    public void feedbackProgress(int progress) {
        this.progress = progress;
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        customData.putAll(data);
    }

    public int getProgress() {
        return progress;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    void run(String taskId, Map<String, Object> params) {
        this.taskId = taskId;
        execute(RequestContext.get(), params);
    }
}
