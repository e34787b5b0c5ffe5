/*
 * Drives a progress dialog for a business data import that runs as a background task. Task state
 * is fetched from ImportLockManager by the impTaskRecordId parameter each time, once before
 * binding and again on every progress-bar tick; setFormInfo writes the counts, elapsed time and
 * percentage into labels. When the task reports 100 percent, or the page was opened with isTaskEnd
 * true, the handling panel gives way to the finish panel, with a failure-detail link if any rows
 * failed. On close the dialog either hands the task back to the background list or, for a
 * completed task, confirms it, clears the import cache and refreshes the list page that started
 * the import.
 */
package kd.swc.hsbp.formplugin.web.customimport;

import java.text.MessageFormat;
import java.util.Date;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.swc.hsbp.business.customimport.ImportLockManager;
import kd.swc.hsbp.business.customimport.model.BizImpTaskInfo;
import kd.swc.hsbp.business.url.SWCURLHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 人事业务数据导入/导出进度查询页面
 *
 */
public class BizImportProgressEdit extends AbstractBasePlugIn implements ProgresssListener {
	
	private static final String KEY_TOTAL_LABEL = "totallabel";
	private static final String WAIT = "wait";
	private static final String SUCCESS = "success";
	private static final String FAIL = "fail";
	private static final String FAIL_DETAIL_HYPER = "faildetailhyper";
	/**
	 * 完成面板
	 */
	private static final String KEY_PANEL_FINISH = "panelfinish";
	/**
	 * 进度条百分比
	 */
	private static final String PROGRESS_NUM_LABEL = "progressnumlabel";
	/**
	 * 进度条
	 */
	private static final String KEY_PROGRESSBARAP = "progressbarap";
	/**
	 * 确认按钮
	 */
	private static final String BTN_OK = "btnok";
	/**
	 * 取消按钮
	 */
	private static final String BTN_CANCEL = "btncancel";
	/**
	 * 后台运行
	 */
	private static final String BTN_BACKGROUND = "btnbackground";
	/**
	 * 处理中面板
	 */
	private static final String KEY_PANEL_HANDLING = "panelhandling";
	/**
	 * 已耗时
	 */
	private static final String KEY_TIMELABEL = "timelabel";
	/**
	 * 后台任务Id
	 */
	private static final String KEY_TASKID = "taskId";
	private static final String KEY_RECORDID = "recordId";
	/**
	 * 任务进度key模板
	 */
	private static final String KEY_TASK_PROGRESS = "ImpTplDownload_Task_{0}";
	
	private static final Log log = LogFactory.getLog(BizImportProgressEdit.class);

	@Override
	public void initialize() {
		super.initialize();
		// With the bar listener, onProgress runs on each tick once the bar starts. The
		// failure-detail label is made clickable so click can route it to the download.
		ProgressBar progress = this.getControl(KEY_PROGRESSBARAP);
		progress.addProgressListener(this);
		Label label = this.getControl(FAIL_DETAIL_HYPER);
		label.addClickListener(this);
	}
	
	@Override
	public void afterCreateNewData(EventObject eventObject) {
		// Result-only controls start hidden; the finish panel, the close and background buttons
		// and the failure link appear only through setStopProgressFormInfo.
		this.getView().setVisible(Boolean.FALSE,
				new String[] { FAIL_DETAIL_HYPER, KEY_PANEL_FINISH, BTN_CANCEL, BTN_BACKGROUND });
		String titleDesc = (String) this.getView().getFormShowParameter().getCustomParam("title");
		String totaltitleDesc = (String) this.getView().getFormShowParameter().getCustomParam("totaltitle");
		// The caller's total is shown first; setFormInfo later overwrites the same label with the
		// task's own row count.
		String totalRows = (String) this.getView().getFormShowParameter().getCustomParam(KEY_TOTAL_LABEL);
		if (SWCStringUtils.isNotEmpty(titleDesc)) {
			Label title = this.getView().getControl("title");
			title.setText(titleDesc);
		}
		if (SWCStringUtils.isNotEmpty(totaltitleDesc)) {
			Label totalTitleLabel = this.getView().getControl("totaltitle");
			totalTitleLabel.setText(totaltitleDesc);
		}
		Label totalLabel = this.getControl(KEY_TOTAL_LABEL);
		totalLabel.setText(String.valueOf(totalRows));
	
	}
	
	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		// 获取task信息
		BizImpTaskInfo bizImpTaskInfo = getBizImpTaskInfo();
		// 初始化页面信息，null表示不是由进度条监听调用
		setFormInfo(bizImpTaskInfo, null);
	}

	@Override
	public void afterBindData(EventObject eventObject) {
		// A finished task needs no polling, because setFormInfo already switched the page to the
		// finished state in beforeBindData. The bar is started only for a running task.
		if (Boolean.TRUE.toString().equals(this.getView().getFormShowParameter().getCustomParam("isTaskEnd"))) {
			return;
		}
		startTask();
	}
	
	@Override
	public void onProgress(ProgressEvent progressEvent) {
		// 监听的控件
		Control control = (Control) progressEvent.getSource();
		// 进度条标识
		String progressKey = control.getKey();
		// Only ticks from the import progress bar refresh the page.
		if (SWCStringUtils.equals(progressKey, KEY_PROGRESSBARAP)) {
			// 获取缓存的进度
			BizImpTaskInfo bizImpTaskInfo = getBizImpTaskInfo();
			// 设置页面信息
			setFormInfo(bizImpTaskInfo, progressEvent);
		}
	}
	
	@Override
	public void click(EventObject evt) {

		super.click(evt);
		Control itemControl = (Control) evt.getSource();
	     String itemKey = itemControl.getKey();
		// Only the failure-detail link triggers an action.
		switch (itemKey) {
		case FAIL_DETAIL_HYPER:
			downloadErrorLogFile();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 下载日志附件
	 */
	private void downloadErrorLogFile() {
		BizImpTaskInfo cfg = getBizImpTaskInfo();
		// With no task record or no error file URL, the user gets a notification instead of a
		// download.
		if (cfg == null || SWCStringUtils.isEmpty(cfg.getErrDataUrl())) {
			this.getView().showErrorNotification(ResManager.loadKDString("日志数据不存在", "ImportingPlugin_2",
					"bos-form-business", new Object[0]));
			return;
		}
		String fileUrl = cfg.getErrDataUrl();
		if (SWCStringUtils.isNotEmpty(fileUrl)) {
			// The caller's appNumber and billFrom go to SWCURLHelper.getSafeUrl together with the
			// full attachment URL, and the result is what the browser downloads.
			String appNumber = (String) this.getView().getFormShowParameter().getCustomParam("appNumber");
			String billFrom = (String) this.getView().getFormShowParameter().getCustomParam("billFrom");
			// 下载使用专用下载地址
			this.getView().download(
					SWCURLHelper.getSafeUrl(appNumber, billFrom, UrlService.getAttachmentFullUrl(fileUrl)));
			this.getView().sendFormAction(this.getView());
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent event) {
		BizImpTaskInfo bizImpTaskInfo = this.getBizImpTaskInfo();
		if (bizImpTaskInfo != null) {
			// 获取task信息
			int status = bizImpTaskInfo.getStatus();
			String floatingTaskId = bizImpTaskInfo.getFloatingTaskId();
			// Without a floating task id there is nothing to unregister, hand back or confirm, so
			// the close goes ahead without cleanup.
			if (StringUtils.isEmpty(floatingTaskId)){
			    return;
            }
			IFormView mainView = this.getView().getMainView();
            if (mainView != null) {
                // Unregisters this dialog's page from the floating task on the main view.
                HRBackgroundTaskHelper.getInstance().removeProgressPageId(mainView, floatingTaskId);
            }
			
			Object isBackground = this.getView().getFormShowParameter().getCustomParam("isBackground");
			// The status 2 branch confirms the task as COMPLETED. Any other status returns the
			// task to the background task list, unless the dialog was opened in background mode.
			if (status != 2){
				if (!Boolean.TRUE.toString().equals(isBackground)){
					HRBackgroundTaskHelper.getInstance().showBaskgroundTask(floatingTaskId);
				}
			} else {
				// 确认任务完成
				HRBackgroundTaskHelper.getInstance().confirmEndTask(floatingTaskId, "COMPLETED");
				// 清理缓存
				ImportLockManager.getISWCAppCache(this.getImpTaskRecordId()).clear();
				
				//刷新发起页面
				if (bizImpTaskInfo.isNeedRefreshBillFromList()) {
					String billFromListPageId = bizImpTaskInfo.getBillFromListPageId();
					try {
						// The starting list page is found by its page id in the current session,
						// with setRequestThread(true) set before the lookup. Any exception is
						// logged and does not stop the close.
						SessionManager sm = SessionManager.getCurrent();
						sm.setRequestThread(true);
						IFormView billFromListPageView = sm.getView(billFromListPageId);
						if(billFromListPageView != null) {
							billFromListPageView.invokeOperation("refresh");
							// Pushes the refresh of the list page to the client from this dialog.
							this.getView().sendFormAction(billFromListPageView);
						}
					} catch (Exception ex) {
						log.error("BizImportProgressEdit.beforeClosed: open billFromListPage error, ", ex);
					}
					
				}
			}
		}
	}
	
	/**
	 * 开始进度条
	 */	
	private void startTask() {
		ProgressBar progressBar = this.getControl(KEY_PROGRESSBARAP);
		// Starting the bar begins the ticks that call onProgress.
		progressBar.start();
	}
		
	/**
	 * 停止进度条，隐藏按钮，展示表单错误
	 * @param fail 失败条数
	 */
	private void stopProgress(int fail) {
		// 设置进度条状态信息
		setStopProgressFormInfo(fail);
		// 设置进度条为100%
		ProgressBar bar = this.getControl(KEY_PROGRESSBARAP);
		// The bar is forced to full even when some rows failed, because the percent only marks
		// that the run ended.
		bar.setPercent(100);
		this.getView().updateView(KEY_PROGRESSBARAP);
	}
	
	/**
	 * 切换为完成状态，有失败数据时展示失败明细链接
	 */
	private void setStopProgressFormInfo(int fail) {
		// Swaps the handling view for the finished view; the failure link is shown only when at
		// least one row failed.
		this.getView().setVisible(Boolean.FALSE, new String[] { BTN_OK, KEY_PANEL_HANDLING });
		this.getView().setVisible(Boolean.TRUE, new String[] { BTN_CANCEL, KEY_PANEL_FINISH, BTN_BACKGROUND });
		if (fail > 0) {
			this.getView().setVisible(Boolean.TRUE, new String[] { FAIL_DETAIL_HYPER });
		}
	}

	/**
	 * 设置页面信息
	 * 
	 * @param bizImpTaskInfo 任务进度信息
	 * @param progressEvent 进度条事件，可为null
	 */
	private void setFormInfo(BizImpTaskInfo bizImpTaskInfo, ProgressEvent progressEvent) {

		// When no task info exists these defaults are shown: zero rows everywhere and an elapsed
		// time of almost nothing.
		int total = 0;
		int resolveRows = 0;
		int waitDealRows = 0;
		int success = 0;
		int fail = 0;
		int deal = 0;
		Date startTime = new Date();
		Date endTime = new Date();
		int percentage = 0;
		if (bizImpTaskInfo != null) {
			// 任务数据
			total = bizImpTaskInfo.getTotalRows();
			resolveRows = bizImpTaskInfo.getResolveRows();
			waitDealRows = bizImpTaskInfo.getWaitDealRows();
			fail = bizImpTaskInfo.getFailRows();
			deal = bizImpTaskInfo.getDealRows();
			// Success is worked out as processed rows minus failed rows; for example, deal 120 and
			// fail 5 show 115.
			success = deal - fail;
			startTime = bizImpTaskInfo.getStartTime();
			endTime = bizImpTaskInfo.getEndTime();
			percentage = bizImpTaskInfo.getPercentage();
		}

		// 总条数标签
		Label totalLabel = this.getControl(KEY_TOTAL_LABEL);
		totalLabel.setText(String.valueOf(total));

		// 解析成功条数
		Label resolveTotalLabel = this.getControl("resolvetotallabel");
		resolveTotalLabel.setText(String.valueOf(resolveRows));
		
		// 等待处理条数
		Label labelWait = this.getView().getControl(WAIT);
		labelWait.setText(String.valueOf(waitDealRows));
		
		// 成功条数
		Label labelSuccess = this.getView().getControl(SUCCESS);
		labelSuccess.setText(String.valueOf(success));
		
		// 失败条数
		Label labelFail = this.getView().getControl(FAIL);
		labelFail.setText(String.valueOf(fail));
		
		// 已耗时
		Label labelTime = this.getView().getControl(KEY_TIMELABEL);
		// A missing start or end time falls back to now, so a running task with no end time shows
		// the time elapsed up to this refresh.
		startTime = startTime == null ? new Date() : startTime;
		endTime = endTime == null ? new Date() : endTime;
		String consumeTime = SWCDateTimeUtils.getConsumeTime(startTime, endTime);
		String msg = MessageFormat.format(ResManager.loadKDString("已耗时{0}", "LoadingCalculationPlugin_0",
				"swc-hpdi-formplugin", new Object[0]), consumeTime);
		labelTime.setText(msg);

		// 当前进度
		Label labelPercentage = this.getView().getControl(PROGRESS_NUM_LABEL);
		// 任务执行完成
		if ("true".equals(this.getView().getFormShowParameter().getCustomParam("isTaskEnd"))) {
			// An ended task shows 100 whatever the cached percentage is, switches to the finished
			// state and returns before touching the event, so the bar is not updated further.
			labelPercentage.setText("100");
			this.getView().setVisible(Boolean.FALSE, new String[] { BTN_BACKGROUND });
			stopProgress(fail);
			return;
		} else {
			labelPercentage.setText(String.valueOf(percentage));
		}

		// 进度结束
		if (percentage >= 100 && progressEvent != null && bizImpTaskInfo != null) {
			// 停止进度条
			stopProgress(fail);
			// 隐藏后台运行按钮
			this.getView().setVisible(Boolean.FALSE, new String[] { BTN_BACKGROUND });
			// 显示任务消息
			String message = bizImpTaskInfo.getMessage();
			if (SWCStringUtils.isNotEmpty(message)) {
				Label label = this.getView().getControl("labelap");
				label.setText(message);
			}
		}
		// 更新进度条进度
		if (progressEvent != null) {
			// beforeBindData passes a null event, so that call only fills labels; finishing at 100
			// percent and moving the bar happen only on ticks.
			progressEvent.setProgress(percentage);
		}
		// 任务异常
		if (bizImpTaskInfo != null && "error".equals(bizImpTaskInfo.getMessage())) {
			// A task message of exactly "error" stops the bar, hides the background button and
			// shows a failure notice, but only during a tick.
			if (progressEvent != null) {
				ProgressBar bar = (ProgressBar) progressEvent.getSource();
				bar.stop();
				this.getView().setVisible(Boolean.FALSE, new String[] { BTN_BACKGROUND });
				// 下载异常
				Label label = this.getView().getControl("labelap5");
				label.setText(ResManager.loadKDString("下载异常，请联系系统管理员。",
						"BizDataBillEntryImpTplDownloadingEdit_0", "swc-hpdi-formplugin", new Object[0]));
			}
		}
	}

	/**
	 * 查询任务进度信息，可能返回null
	 */
	private BizImpTaskInfo getBizImpTaskInfo() {
		// The result may be null, and every caller checks for null before reading task fields.
		return ImportLockManager.getBizImpTaskInfo(getImpTaskRecordId());
	}

	private String getImpTaskRecordId(){
		// 获取导入任务记录id
		Object impTaskRecordId = this.getView().getFormShowParameter().getCustomParam("impTaskRecordId");
		// When the parameter is missing, String.valueOf gives the text "null", and that text is
		// then used as the lookup id.
		return String.valueOf(impTaskRecordId);
	}
}
