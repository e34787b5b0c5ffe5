/* Stand-in for the HR layer's dispatch of background business tasks: each runs on a new thread. */
package kd.hr.hbp.business.bgtask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BizTaskDispatcher {

    private static final Map<String, CommonBizTask> TASKS = new ConcurrentHashMap<>();

    private BizTaskDispatcher() {
    }

    /** Creates the task of the class and starts it with the parameters; returns its task id. */
    public static String dispatch(String taskClassName, Map<String, Object> params) {
        CommonBizTask task;
        try {
            task = (CommonBizTask) Class.forName(taskClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create task " + taskClassName, e);
        }
        String taskId = UUID.randomUUID().toString();
        TASKS.put(taskId, task);
        Thread thread = new Thread(() -> task.run(taskId, params), "biztask-" + taskId);
        thread.setDaemon(true);
        thread.start();
        return taskId;
    }

    public static CommonBizTask getTask(String taskId) {
        return TASKS.get(taskId);
    }
}
