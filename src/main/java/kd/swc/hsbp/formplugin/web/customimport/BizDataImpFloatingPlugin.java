/*
 * Opens the import progress form as a modal over the parent view when the floating background-task
 * entry is clicked, both while the task runs and after it ends. The isTaskEnd and isBackground
 * flags it sets tell BizImportProgressEdit which case applies.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.bgtask.AbstractBizTaskClick;

/**
 * 人事业务数据导入查看进度悬浮窗，WEB端插件
 * 
 */
public class BizDataImpFloatingPlugin extends AbstractBizTaskClick {

    @Override
    protected void excuteOnRunningTask(IFormView parentView) {
        super.excuteOnRunningTask(parentView);
        showProgressForm(parentView, false);
    }

    @Override
    protected void excuteOnEndTask(IFormView parentView) {
        super.excuteOnEndTask(parentView);
        showProgressForm(parentView, true);
    }

    private void showProgressForm(IFormView view, boolean isTaskEnd) {
		// Returns early when isExistProgressForm reports an open progress page, so repeated clicks
		// do not stack forms.
		if (isExistProgressForm()) {
			return;
		}
		// 打开进度页面
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hsbs_bizdataimpprogress");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// The job parameters are copied in first, then both flags are set to the same value as
		// "true" or "false" text. BizImportProgressEdit compares them with
		// Boolean.TRUE.toString().
		showParameter.setCustomParams(getJobFormInfo().getParams());
		if (isTaskEnd) {
			showParameter.setCustomParam("isTaskEnd", Boolean.TRUE.toString());
			showParameter.setCustomParam("isBackground", Boolean.TRUE.toString());
		} else {
			showParameter.setCustomParam("isTaskEnd", Boolean.FALSE.toString());
			showParameter.setCustomParam("isBackground", Boolean.FALSE.toString());
		}
		view.showForm(showParameter);
		// Sends the queued showForm action of the parent view through the main view so the modal
		// reaches the client.
		getMainView().sendFormAction(view);
		
		setProgressPageId(showParameter.getPageId());
	}

}
