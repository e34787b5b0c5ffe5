/*
 * Stand-in for the HR layer's click plugin of a floating ball task: a click runs the handler of the
 * task's state (running, ended, overtime) with the page that started the task, or the main page
 * when that one is closed.
 */
package kd.hr.hbp.formplugin.web.bgtask;

import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.form.JobFormInfo;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper.BgTask;

public abstract class AbstractBizTaskClick {

    private IFormView mainView;
    private BgTask task;

    public void click(IFormView mainView, BgTask task) {
        this.mainView = mainView;
        this.task = task;
        IFormView parentView = SessionManager.getCurrent().getView(task.getPageId());
        parentView = parentView == null ? mainView : parentView;
        switch (task.getStatus()) {
            case "ENDED":
                excuteOnEndTask(parentView);
                break;
            case "OVERTIME":
                excuteOnOvertimeTask(parentView);
                break;
            default:
                excuteOnRunningTask(parentView);
                break;
        }
    }

    protected void excuteOnRunningTask(IFormView parentView) {
    }

    protected void excuteOnEndTask(IFormView parentView) {
    }

    protected void excuteOnOvertimeTask(IFormView parentView) {
    }

    /** Whether a progress page of the task is open. */
    protected boolean isExistProgressForm() {
        return task.getProgressPageId() != null;
    }

    protected void setProgressPageId(String pageId) {
        task.setProgressPageId(pageId);
    }

    protected JobFormInfo getJobFormInfo() {
        return new JobFormInfo(task.getParams());
    }

    protected IFormView getMainView() {
        return mainView;
    }

    protected String getTaskId() {
        return task.getId();
    }
}
