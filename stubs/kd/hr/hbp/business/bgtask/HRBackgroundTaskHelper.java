/*
 * Stand-in for the HR layer's floating ball of background tasks: the tasks in memory, each with its
 * type, name, parameters, the page that started it and the progress page showing it. A task runs
 * until it is ended, is overtime once its time limit passed, and leaves the ball when confirmed. A
 * click on the ball runs the click plugin that the task type's metadata lists.
 */
package kd.hr.hbp.business.bgtask;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.bgtask.AbstractBizTaskClick;
import standin.FormMeta;

public class HRBackgroundTaskHelper {

    private static final HRBackgroundTaskHelper INSTANCE = new HRBackgroundTaskHelper();
    private static final long TIME_LIMIT_MILLIS = 2 * 3600 * 1000L;

    private final Map<String, BgTask> tasks = new ConcurrentHashMap<>();

    public static HRBackgroundTaskHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Creates a running task of the type; with a progress page it starts out of the ball, as that
     * page shows it. Returns the task id.
     */
    public String createBaskgroundTask(String taskType, String name, boolean withProgressPage, String pageId,
        Map<String, Object> params) {
        BgTask task = new BgTask(UUID.randomUUID().toString(), taskType, name, pageId, params);
        task.inBall = !withProgressPage;
        tasks.put(task.id, task);
        return task.id;
    }

    public BgTask getTask(String taskId) {
        return tasks.get(taskId);
    }

    /** The task runs on in the floating ball. */
    public void showBaskgroundTask(String taskId) {
        tasks.get(taskId).inBall = true;
    }

    /** The work of the task is done. */
    public void completeBaskgroundTask(String taskId) {
        tasks.get(taskId).ended = true;
    }

    /** The user saw the end of the task: it leaves the ball with this result. */
    public void confirmEndTask(String taskId, String result) {
        BgTask task = tasks.get(taskId);
        task.confirmedResult = result;
        task.inBall = false;
    }

    public void removeProgressPageId(IFormView mainView, String taskId) {
        tasks.get(taskId).progressPageId = null;
    }

    /** The user clicks the task in the ball on the main page. */
    public void click(IFormView mainView, String taskId) {
        BgTask task = tasks.get(taskId);
        String className = FormMeta.get(task.type).plugins().get(0);
        try {
            AbstractBizTaskClick click = (AbstractBizTaskClick) Class.forName(className).getDeclaredConstructor().newInstance();
            click.click(mainView, task);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create task click " + className, e);
        }
    }

    /** A task of the floating ball. */
    public static class BgTask {

        private final String id;
        private final String type;
        private final String name;
        private final String pageId;
        private final Map<String, Object> params;
        private long deadline = System.currentTimeMillis() + TIME_LIMIT_MILLIS;
        private volatile boolean ended;
        private boolean inBall;
        private String progressPageId;
        private String confirmedResult;

        BgTask(String id, String type, String name, String pageId, Map<String, Object> params) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.pageId = pageId;
            this.params = params;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** The page that started the task. */
        public String getPageId() {
            return pageId;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        /** RUNNING, ENDED or OVERTIME. */
        public String getStatus() {
            return ended ? "ENDED" : System.currentTimeMillis() > deadline ? "OVERTIME" : "RUNNING";
        }

        /** The host's clock passes the task's time limit. */
        public void passTimeLimit() {
            deadline = System.currentTimeMillis() - 1;
        }

        public boolean isInBall() {
            return inBall;
        }

        public String getProgressPageId() {
            return progressPageId;
        }

        public void setProgressPageId(String progressPageId) {
            this.progressPageId = progressPageId;
        }

        /** The result the user confirmed, or null while unconfirmed. */
        public String getConfirmedResult() {
            return confirmedResult;
        }
    }
}
