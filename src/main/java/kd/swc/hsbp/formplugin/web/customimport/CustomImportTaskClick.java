/*
 * Reacts to the background-task callbacks of a custom import by opening a modal progress form, or
 * on timeout a tip message, on the parent view. The running and end callbacks both call
 * showProgressForm and differ only in the isTaskEnd flag given to the form. showProgressForm does
 * nothing when the view is null or a progress form is already recorded. Otherwise it passes all
 * task parameters plus isTaskEnd and taskId, sends the action through the main view and records
 * the new page id. getParamValue reads the form id and the timeout text from the job's start
 * parameters and falls back when a value is absent or blank.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.bgtask.AbstractBizTaskClick;

/**
 * 自定义导入后台任务点击插件
 */
public class CustomImportTaskClick extends AbstractBizTaskClick {

    private static final Log log = LogFactory.getLog(CustomImportTaskClick.class);

    /** 进度页面标识配置参数名 */
    public static final String PARAM_PROGRESS_FORM_ID = "progressFormId";

    /** 超时提示信息配置参数名 */
    public static final String PARAM_TIMEOUT_MSG = "timeoutMsg";

    /** 默认进度页面标识 */
    private static final String DEFAULT_PROGRESS_FORM_ID = "hsbp_customimportprogress";

    /** 默认超时提示信息 */
    private static final String DEFAULT_TIMEOUT_MSG = "导入任务超时，请查看导入记录确认结果";

    /**
     * 任务执行中：弹窗显示进度页
     * 
     * @param parentView
     *            父界面对象
     */
    protected void excuteOnRunningTask(IFormView parentView) {
        // The base class handling runs first, then the popup is added with isTaskEnd false.
        super.excuteOnRunningTask(parentView);

        showProgressForm(parentView, false);
    }

    /**
     * 任务结束：弹窗显示进度页
     * 
     * @param parentView
     *            父界面对象
     */
    protected void excuteOnEndTask(IFormView parentView) {
        super.excuteOnEndTask(parentView);

        // Opens the same popup as the running case but passes true so the progress form knows the
        // task has finished; if the popup was already opened while the task ran, no second one
        // appears.
        showProgressForm(parentView, true);
    }

    @Override
    protected void excuteOnOvertimeTask(IFormView parentView) {
        super.excuteOnOvertimeTask(parentView);

        // The null check comes after the super call, so the base handling still runs when there is
        // no view to notify.
        if (parentView == null) {
            return;
        }

        // 从任务参数获取超时消息，未配置则使用默认消息
        String msg = getParamValue(PARAM_TIMEOUT_MSG, null);
        // getParamValue already turns a missing or empty entry into the null default, so this
        // branch covers the unconfigured case and loads the localized default text.
        if (msg == null || msg.isEmpty()) {
            msg = ResManager.loadKDString("导入任务超时，请查看导入记录确认结果", "CustomImportTaskClick_0", "swc-hsbp-formplugin", new Object[0]);
        }

        // 超时消息提示
        parentView.showTipNotification(msg);
    }

    /**
     * 弹窗显示进度页面
     * 
     * @param view
     *            当前视图
     * @param isTaskEnd
     *            任务是否已结束
     */
    private void showProgressForm(IFormView view, boolean isTaskEnd) {
        if (view == null) {
            return;
        }

        // 如果已经弹窗过，不再重复弹窗
        if (isExistProgressForm()) {
            return;
        }

        // 获取进度页标识（从任务参数配置或使用默认值）
        String progressFormId = getParamValue(PARAM_PROGRESS_FORM_ID, DEFAULT_PROGRESS_FORM_ID);

        // 构造进度页面参数
        FormShowParameter showParameter = new FormShowParameter();
        // progressFormId is never blank here, because getParamValue returns
        // hsbp_customimportprogress when the progressFormId parameter is missing, null or empty.
        showParameter.setFormId(progressFormId);
        // 模态弹窗
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 组装参数，给进度页面提供任务参数
        Map<String, Object> taskParams = this.getJobFormInfo().getParams();

        // Every task start parameter is handed to the form as a custom param, so the progress page
        // sees the keys the task was launched with, including progressFormId and timeoutMsg when
        // they were set.
        if (taskParams != null) {
            showParameter.setCustomParams(taskParams);
        }
        // 参数传递给进度页面
        showParameter.setCustomParam("isTaskEnd", isTaskEnd ? "true" : "false");
        // Being set after the bulk parameters, isTaskEnd and taskId take the place of any
        // same-named entries among the task parameters.
        showParameter.setCustomParam("taskId", this.getTaskId());
        // The form is queued on the given view, and the next line forwards that view's actions
        // through the main view.
        view.showForm(showParameter);

        // 将界面指令发送到主界面
        this.getMainView().sendFormAction(view);

        // 记录进度页pageId
        setProgressPageId(showParameter.getPageId());

        log.info("打开导入进度页面: formId={}, taskId={}, isTaskEnd={}", progressFormId, this.getTaskId(), isTaskEnd);
    }

    /**
     * 从任务参数中获取值
     * 
     * @param key
     *            参数键
     * @param defaultValue
     *            默认值
     * @return 参数值或默认值
     */
    private String getParamValue(String key, String defaultValue) {
        // getJobFormInfo()：返回当前后台任务的元数据（JobFormInfo）
        // getParams()：返回任务启动时携带的自定义参数（Map<String,Object>）
        Map<String, Object> params = this.getJobFormInfo().getParams();

        // Values are turned into text with toString, so a numeric or boolean parameter comes back
        // as text; for example, Boolean.TRUE becomes "true".
        if (params != null && params.containsKey(key)) {
            Object value = params.get(key);
            if (value != null && !value.toString().isEmpty()) {
                return value.toString();
            }
        }
        // Reached when params is null, the key is absent, or the value is null or empty text; for
        // example, an empty timeoutMsg yields the supplied default.
        return defaultValue;
    }
}
