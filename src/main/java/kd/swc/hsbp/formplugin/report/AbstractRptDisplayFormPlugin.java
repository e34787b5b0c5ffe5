/*
 * Drives an editor page for report display schemes: a scheme tree lists the current user's
 * schemes, a left tree offers candidate columns supplied by a subclass, and an entry grid holds
 * the columns of the loaded scheme. Clicking a scheme node reloads the page with that scheme's
 * primary key, after any unsaved-change prompt is answered through confirmCallBack by callback id.
 * Add, copy, edit and import open child forms; their closed callbacks create or update the scheme
 * through ReportTplHelper, store the resulting id in the page cache and rebuild the scheme tree so
 * that scheme is loaded. Page cache keys such as CACHE_TREE_DATA, CACHE_ROOT_NODE,
 * CACHE_SELECTED_NODE, waitNodeId and CACHE_IS_ADDNEW carry state between separate event calls.
 * Subclasses supply the candidate columns and can veto adding, removing or saving.
 */
package kd.swc.hsbp.formplugin.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.swc.hsbp.business.report.ReportTplHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.constants.RptDisplayConstants;
import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

import org.apache.commons.collections.MapUtils;

// 报表展示方案单据模板插件
public abstract class AbstractRptDisplayFormPlugin extends SWCDataBaseEdit
		implements TreeNodeClickListener, TreeNodeCheckListener, SearchEnterListener, RptDisplayConstants {

	/**
	 * Used only to log the entity whose field value repeats while the left tree data is validated.
	 */
	private static Log logger = LogFactory.getLog(AbstractRptDisplayFormPlugin.class);

	/**
	 * Used twice: as the parent form id that makes afterBindData hide the left panel, and as the
	 * form id of the list opened to import a shared scheme.
	 */
	private static final String BOS_LISTF7 = "bos_listf7";
	// 缓存当前方案是否为新增后尚未保存，防止脏数据
	private static final String CACHE_IS_ADDNEW = "CACHE_IS_ADDNEW";
	// 薪酬福利项目
	private static final Set<String> noSelectNodes = ImmutableSetUtil.of("text_type_hsbs_salaryitem",
			"text_type_hsbs_bizitem", "text_type_hsbs_fetchitem", "text_type_hsbs_supportitem", "hsbs_salaryitem",
			"hsbs_bizitem", "hsbs_fetchitem", "hsbs_supportitem", "hsbs_statisticstag", "hsbs_attbizitem",
			"hsbs_bizitem_all", "text_type_hsbs_attbizitem", "text_type_hsbs_bizitem_all");

	/**
	 * Operation keys run through localInvokeOperation against the current data entity after
	 * delete, edit, copy and import, each with PERM_IGNORE_CHECKAPP set to "true".
	 */
	private final static String option_donothing_delete = "donothing_delete";
	private final static String option_donothing_update = "donothing_update";
	private final static String option_donothing_copy = "donothing_copy";
	private final static String option_donothing_importscheme = "donothing_importscheme";

	/**
	 * Returns the full candidate column hierarchy. Every fieldValue, at any depth, becomes a tree
	 * node id and the lookup key in CACHE_TREE_DATA, so a repeated value makes buildBillTreeNodes
	 * show an error and build no left tree.
	 */
	protected abstract List<RptDisplayColumnEntity> getLeftTreeDataList();

	/**
	 * Extra entry values keyed by entry field name, written into each row added from the tree or
	 * as a default column; null or an empty map adds nothing.
	 */
	protected Map<String, Object> getExtendFieldValue(RptDisplayColumnEntity rowData) {
		return null;
	}

	/**
	 * Checked in afterDoOperation before ReportTplHelper.removeColumn runs; returning false leaves
	 * the rows in place.
	 */
	protected boolean beforeRemoveColumns() {
		return true;
	}

	/**
	 * Receives the entities of the checked left-tree nodes, or null when nothing is checked or no
	 * tree is cached; returning false stops addColumn from running.
	 */
	protected boolean beforeAddColumns(List<RptDisplayColumnEntity> entities) {
		return true;
	}

	// 保存前校验，子类可以实现
	protected boolean beforeDoSaveOperation() {
		// Runs last in doValidBeforSave, so it is reached only after the scheme, secondary header
		// and display name checks have passed.
		return true;
	}

	// 排序
	protected int getMaxSortFieldCount() {
		// Passed to the sort dialog as MAX_SORT_FIELD_COUNT.
		return 5;
	}

	// 获取默认值
	protected List<RptDisplayColumnEntity> getDefaultColumns() {
		// Appended by checkSpecialColumn after the tree entries flagged as default whenever a
		// scheme is shown; a column whose fieldvalue is already in the grid is not added again.
		return new ArrayList<>();
	}

	/**
	 * Called after a confirmed delete, once the scheme tree has been rebuilt, with the deleted id
	 * in string form.
	 */
	protected void afterDeleteDisplaySchema(String schemaId) {

	}

	/**
	 * 获取特定表单id，方案页面打开主要来源有两种，一种是报表主界面，一种是列表f7界面
	 * 
	 * @return
	 */
	protected String getReportFormId() {
		// A non-blank reportformid custom parameter wins; otherwise the parent form id is used, so
		// a page opened from the list F7 without the parameter gets bos_listf7 as its report id.
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Object customParam = formShowParameter.getCustomParam("reportformid");
		if (null != customParam && !SWCStringUtils.isEmpty(customParam.toString())) {
			return String.valueOf(customParam);
		}
		return formShowParameter.getParentFormId();
	}

	@Override
	public void registerListener(EventObject eventObject) {
		// Scheme tree clicks switch schemes, left tree checks are read later from the tree state,
		// and Enter in either search box runs search.
		super.registerListener(eventObject);

		TreeView schmTreeView = this.getView().getControl("schmtreeview");
		schmTreeView.addTreeNodeClickListener(this);

		TreeView treeView = this.getView().getControl("treeviewap");
		treeView.addTreeNodeCheckListener(this);

		Search treeColumnSearch = this.getView().getControl("treesearchap");
		treeColumnSearch.addEnterListener(this);

		Search listColumnSearch = this.getView().getControl("columnsearchap");
		listColumnSearch.addEnterListener(this);

		this.addItemClickListeners(new String[] { "advcontoolbarap" });

		// All these keys arrive in click; keys with no case there do nothing beyond super.click.
		this.addClickListeners(new String[] { "btnedit", "btndelete", "btncopy", "btnimportscheme" });
		this.addClickListeners(new String[] { "btncancel", "btnsave" });
		this.addClickListeners(new String[] { "btn_addcolumn", "btn_removecolumn" });
		// These five controls all start the same add flow.
		this.addClickListeners(new String[] { "flexadd", "flexaddleft", "vectoradd", "flexaddright", "labeladd" });
	}

	/**
	 * The left tree is built only when a scheme pk is present; the scheme tree then decides which
	 * scheme to load.
	 */
	@Override
	public void beforeBindData(EventObject eventObject) {
		// 构建左侧树
		buildLeftTree();

		// 构建中间树
		buildSchmTree();

	}

	private void buildSchmTree() {
		// Personal schemes of this entity for the current report id, as returned by
		// ReportTplHelper.
		DynamicObject[] userSchms = ReportTplHelper.queryPersonalScheme(getCurrentRptDisplayFormId(),
				getReportFormId());
		// 非查看状态并且当前用户没有可用方案，提示新建或导入方案
		TreeView schmTreeView = this.getView().getControl("schmtreeview");
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		OperationStatus status = formShowParameter.getStatus();
		BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		Object pkId = showParameter.getPkId();

		// In any status other than view, having no scheme empties the page and opens the
		// add-or-import prompt instead of building nodes.
		if (!OperationStatus.VIEW.equals(status) && (userSchms == null || userSchms.length == 0)) {
			// 清除树和分录数据
			clearPageData();
			openConfirmPage();
			return;
		}

		// 需要选中的节点，优先使用新增修改后的
		String waitSelectNodeId = this.getPageCache().get("CACHE_SELECTED_NODE");
		// Example: with no cached selection and no pk, the first scheme in the query result
		// becomes the target, since the check runs only while waitSelectNodeId is still null.
		List<TreeNode> schmNodes = new ArrayList<>(userSchms.length);
		for (DynamicObject schm : userSchms) {
			Long id = schm.getLong("id");
			String name = schm.getString("name");
			TreeNode rootNode = new TreeNode("", String.valueOf(id), name);
			schmNodes.add(rootNode);
			if (waitSelectNodeId == null && pkId == null) {
				waitSelectNodeId = rootNode.getId();
			}
		}
		// The tree is replaced wholesale, and the serialized node list is kept under schmNodes so
		// setCacheForDisplayInfo can pass it to the scheme info form.
		schmTreeView.deleteAllNodes();
		schmTreeView.addNodes(schmNodes);
		this.getPageCache().put("schmNodes", SerializationUtils.serializeToBase64(schmNodes));
		// Reload only when there is a target and it is not the key already loaded, which avoids
		// reloading the page onto itself.
		if (waitSelectNodeId != null && !waitSelectNodeId.equals(pkId)) {
			refreshDisplaySchm(waitSelectNodeId);
		}
	}

	private void openConfirmPage() {
		// Opens hsbp_rptconfirm modally with the message; its return data comes back under
		// CALLBACK_ADD_OR_IMPORT and is handled by tipAddOrImport.
		String confirmTip = ResManager.loadKDString("当前没有可用方案，请新建方案或者导入方案。", "AbstractRptDisplayFormPlugin_29",
				"swc-hsbp-formplugin", new Object[0]);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hsbp_rptconfirm");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParam("message", confirmTip);
		CloseCallBack callBack = new CloseCallBack(this, "CALLBACK_ADD_OR_IMPORT");
		showParameter.setCloseCallBack(callBack);
		this.getView().showForm(showParameter);
	}

	private void tipAddOrImport(Map<String, Object> returnData) {
		// Null return data means the prompt closed without a choice, so nothing happens.
		if (returnData == null) {
			return;
		}
		// "add" opens the new-scheme form, "import" opens the shared-scheme list; any other option
		// does nothing.
		String result = MapUtils.getString(returnData, "option");
		switch (result) {
		case "add":
			addDisplayScheme();
			break;
		case "import":
			importSchemeF7();
			break;
		default:
			break;
		}
	}

	/**
	 * Empties both trees, unchecks checked nodes, deletes every entry row, resets search state and
	 * drops the cached scheme node list, leaving the page blank before the prompt.
	 */
	private void clearPageData() {
		TreeView schmTreeView = this.getView().getControl("schmtreeview");
		TreeView treeView = this.getView().getControl("treeviewap");
		schmTreeView.deleteAllNodes();
		treeView.deleteAllNodes();
		treeView.uncheckNodes(treeView.getTreeState().getCheckedNodeIds());
		this.getModel().deleteEntryData("entryentity");
		clearSearchKey();
		getPageCache().remove("schmNodes");
	}

	@Override
	public void afterBindData(EventObject eventObject) {
		// 从列表F7打开时，隐藏左侧拆分面板
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String parentFormId = formShowParameter.getParentFormId();
		// When the parent is the list F7, the left split panel is hidden.
		if (BOS_LISTF7.equals(parentFormId)) {
			SplitContainer splitContainer = this.getView().getControl("splitcontainerap");
			splitContainer.hidePanel(SplitDirection.left, true);
		}
		TreeView treeView = this.getView().getControl("schmtreeview");
		BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		Object pkId = showParameter.getPkId();
		// With a loaded scheme, its node is focused in the scheme tree and missing default columns
		// are appended to the grid.
		if (pkId != null) {
			TreeNode focusNode = new TreeNode("", String.valueOf(pkId), null);
			treeView.focusNode(focusNode);
			checkSpecialColumn();
		}
		// Runs on every bind, with or without a loaded scheme.
		ReportTplHelper.refreshSecondaryHeaderByFreeze(this.getView());
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		EntryGrid entryGrid = this.getView().getControl("entryentity");
		int[] rows = entryGrid.getSelectRows();
		// These four actions need at least one selected row; lblsort does not, because it sorts
		// the whole grid.
		List<String> entryOps = Arrays.asList("lbldelete", "lblmoveup", "lblmovedown", "lblmoveto");
		if (entryOps.contains(key) && rows.length < 1) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。",
					"AbstractRptDisplayFormPlugin_1", "swc-hsbp-formplugin", new Object[0]));
			return;
		}
		switch (key) {
		case "lblmoveup":
			// 上移操作
			moveUp(rows);
			break;
		case "lblmoveto":
			// 移动到操作
			moveTo(rows);
			break;
		case "lblmovedown":
			// 下移操作
			moveDown(rows);
			break;
		case "lblsort":
			// 排序操作
			sort(rows);
			break;
		default:
			break;
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		OperationResult operationResult = args.getOperationResult();
		// A null result leaves nothing to react to.
		if (operationResult == null) {
			return;
		}
		if (operationResult.isSuccess()) {
			switch (args.getOperateKey()) {
			case "save":
				// After a successful save of a scheme marked as default, the default flag is
				// cleared on the other schemes of the same entity and report.
				Long id = (Long) this.getModel().getValue("id");
				Boolean isDefaultScheme = (Boolean) this.getModel().getValue("defaultscheme");
				if (Boolean.TRUE.equals(isDefaultScheme)) {
					ReportTplHelper.cancelOtherDefaultScheme(this.getCurrentRptDisplayFormId(), getReportFormId(), id);
				}
				// 保存后将缓存节点的isAddNew缓存取消
				getPageCache().remove(CACHE_IS_ADDNEW);
				break;
			case "do_addcolumn":
				// The subclass veto runs first, then a scheme must be loaded; either failing adds
				// nothing.
				if (checkBeforeAddColumns() && checkSelectedSchm(this.getView())) {
					addColumn(this.getView());
				}
				break;
			case "do_removecolumn":
				if (beforeRemoveColumns()) {
					ReportTplHelper.removeColumn(this.getView());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Collects the entities behind the checked left-tree node ids for the beforeAddColumns hook.
	 */
	private boolean checkBeforeAddColumns() {
		TreeView treeView = getControl("treeviewap");
		List<String> checkedNodeIds = treeView.getTreeState().getCheckedNodeIds();
		return beforeAddColumns(getTreeDataByIds(checkedNodeIds));
	}

	/**
	 * Appends one entry row for each checked node that is in the cached node map, is not already
	 * in the grid, and is either a leaf or an itemtag_ node.
	 */
	public void addColumn(IFormView formView) {
		TreeView treeView = formView.getControl("treeviewap");
		List<String> selectNodeIds = treeView.getTreeState().getCheckedNodeIds();
		if (CollectionUtils.isEmpty(selectNodeIds)) {
			formView.showTipNotification(
					ResManager.loadKDString("请先选中数据。", "AbstractRptDisplayFormPlugin_2", "swc-hsbp-formplugin", new Object[0]));
			return;
		}

		SWCPageCache pageCache = new SWCPageCache(formView);
		// Node map cached by buildBillTreeNodes, keyed by fieldValue.
		String cacheTreeNodeStr = pageCache.get("CACHE_TREE_DATA", String.class);
		Map<String, TreeNode> nodeMap = SerializationUtils.deSerializeFromBase64(cacheTreeNodeStr);
		// 当前已绑定的表格数据
		Map<String, Integer> treeNodeTableRowMap = ReportTplHelper.geTreeNodeBindTableRowMap(formView);
		IDataModel model = formView.getModel();
		// Field values of disabled items; their tree names carry the localized disabled mark,
		// which is cut off before the name is written.
		String disableItemIdsStr = formView.getPageCache().get("DISABLEITEMIDS");
		Set<String> disableItemIds = new HashSet<>(0);
		if (!StringUtils.isEmpty(disableItemIdsStr)) {
			disableItemIds = SerializationUtils.deSerializeFromBase64(disableItemIdsStr);
		}
		String disableStr = ResManager.loadKDString("（已禁用）", "AbstractRptDisplayFormPlugin_27",
				"swc-hsbp-formplugin", new Object[0]);
		for (String selectNodeId : selectNodeIds) {
			TreeNode selectNode = nodeMap.get(selectNodeId);
			if (selectNode == null) {
				continue;
			}
			// 已添加到表格的节点不再重复添加
			if (treeNodeTableRowMap.containsKey(selectNodeId)) {
				continue;
			}
			// Group nodes are skipped unless their id starts with itemtag_.
			if (!selectNode.isLeaf() && !selectNodeId.startsWith("itemtag_")) {
				continue;
			}
			RptDisplayColumnEntity rowData = (RptDisplayColumnEntity) selectNode.getData();
			// 检查当前节点，是否是薪酬福利项目以及下面的辅助项
			// 如果不允许选择，或者允许选择但是不存在子节点以及特殊的数据（列值之类的），不显示
			if (noSelectNodes.contains(selectNodeId)
					&& (CollectionUtils.isEmpty(rowData.getChildren()) || selectNodeId.startsWith("itemtag_"))) {
				continue;
			}
			// createNewEntryRow returns the new row index, which every setValue below targets.
			int i = model.createNewEntryRow("entryentity");
			String fieldValue = rowData.getFieldValue();
			String fieldName = rowData.getFieldName();
			if (disableItemIds.contains(fieldValue)) {
				// 去掉名称末尾的禁用标识
				fieldName = fieldName.substring(0, fieldName.lastIndexOf(disableStr));
			}
			model.setValue("displayname", rowData.getDisplayName(), i);
			model.setValue("fieldname", fieldName, i);
			model.setValue("fieldvalue", fieldValue, i);
			model.setValue("columnwidth", rowData.getColumnWidth(), i);
			model.setValue("alignment", rowData.getAlignment(), i);
			model.setValue("fieldalias", rowData.getFieldAlias(), i);
			model.setValue("fieldtype", rowData.getFieldType(), i);
			model.setValue("secondaryheader", rowData.getSecondaryHeader(), i);
			// The entry stores the default flag as the string "1" or "0".
			model.setValue("isdefault", rowData.getIsDefault() ? "1" : "0", i);
			setExetendFieldValue(model, rowData, i);
			treeNodeTableRowMap.put(selectNodeId, i);
		}
	}

	/**
	 * Writes each subclass extra value into row i; does nothing when the map is null or empty or
	 * the model is null.
	 */
	private void setExetendFieldValue(IDataModel model, RptDisplayColumnEntity rowData, int i) {
		Map<String, Object> extendFieldValue = getExtendFieldValue(rowData);
		if (extendFieldValue != null && !extendFieldValue.isEmpty() && model != null) {
			// 设置扩展字段值
			extendFieldValue.forEach((key, value) -> {
				model.setValue(key, value, i);
			});
		}
	}

	/**
	 * Same check as the no-argument checkSelectedSchm, but for a given view, so addColumn callers
	 * and save validation share it.
	 */
	private boolean checkSelectedSchm(IFormView formView) {
		BaseShowParameter showParameter = (BaseShowParameter) formView.getFormShowParameter();
		Object pkId = showParameter.getPkId();
		if (pkId == null) {
			formView.showTipNotification(ResManager.loadKDString("请选择方案或者新增方案后再操作。",
					"AbstractRptDisplayFormPlugin_3", "swc-hsbp-formplugin", new Object[0]));
			return false;
		}
		return true;
	}

	@Override
	public void search(SearchEnterEvent searchEnterEvent) {
		// The source search box decides the action: the left tree box filters tree nodes, the
		// column box searches field names in the grid.
		String searchText = searchEnterEvent.getText();
		Search search = (Search) searchEnterEvent.getSource();
		String key = search.getKey();
		if ("treesearchap".equals(key)) {
			ReportTplHelper.dimSearchTreeNode(searchText, this.getView());
		} else if ("columnsearchap".equals(key)) {
			ReportTplHelper.searchFieldName(searchText, this.getView());
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		// Only changes to the freeze field are handled.
		String fieldKey = args.getProperty().getName();
		switch (fieldKey) {
		case "freeze":
			columnFreeze(args);
			break;
		default:
			break;
		}
	}

	private void columnFreeze(PropertyChangedArgs args) {
		DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
		// Only the first change is read; its new value picks freeze or unfreeze at its row index.
		ChangeData changeData = args.getChangeSet()[0];
		boolean isFreeze = (boolean) changeData.getNewValue();
		int rowIndex = changeData.getRowIndex();
		if (isFreeze) {
			ReportTplHelper.freeze(entryEntities, rowIndex, this.getView());
		} else {
			ReportTplHelper.unFreeze(entryEntities, rowIndex, this.getView());
		}
	}

	/**
	 * Without a loaded scheme there is no left tree; after building it the change flag is reset so
	 * tree building does not count as an edit.
	 */
	private void buildLeftTree() {
		BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		if (showParameter.getPkId() == null) {
			return;
		}
		TreeView treeView = this.getView().getControl("treeviewap");
		buildBillTreeNodes(treeView);
		this.getModel().setDataChanged(false);
	}

	private void buildBillTreeNodes(TreeView treeView) {
		// Validates uniqueness, converts entities to nodes, caches them and adds them to the tree;
		// on a duplicate only the error is shown and nothing is cached.
		List<RptDisplayColumnEntity> treeData = getLeftTreeDataList();
		if (!validTreeDataList(treeData)) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("由于存在同名节点，不能正常展示左树节点信息，请联系管理员查看日志。", "AbstractRptDisplayFormPlugin_28",
							"swc-hsbp-formplugin", new Object[0]));
			return;
		}
		List<TreeNode> rootNodes = convertToTreeNode(treeData, null);
		SWCPageCache pageCache = new SWCPageCache(this.getView());
		Map<String, TreeNode> treeNodeMap = getTreeNodeMap(rootNodes);
		// Two forms are cached: the flat map for lookup by id in addColumn, and the root list for
		// restoring the tree after a search and for finding default columns.
		pageCache.put("CACHE_TREE_DATA", SerializationUtils.serializeToBase64(treeNodeMap));
		pageCache.put("CACHE_ROOT_NODE", SerializationUtils.serializeToBase64(rootNodes));
		treeView.addNodes(rootNodes);
	}

	private boolean validTreeDataList(List<RptDisplayColumnEntity> treeData) {
		// One set shared through the whole recursion, so uniqueness holds across levels: two
		// children under different parents with the same fieldValue also fail.
		Set<String> validSet = new HashSet<>();
		return doCheckTreeDataList(treeData, validSet);
	}

	private boolean doCheckTreeDataList(List<RptDisplayColumnEntity> treeData, Set<String> validSet) {
		if (CollectionUtils.isEmpty(treeData)) {
			return true;
		}
		for (RptDisplayColumnEntity data : treeData) {
			// add returns false on a repeat; each level on the way back up logs its own entity as
			// well.
			if (!validSet.add(data.getFieldValue())) {
				logger.info("AbstractRptDisplayFormPlugin doCheckTreeDataList fieldValue repeat:{}", data);
				return false;
			}
			if (!doCheckTreeDataList(data.getChildren(), validSet)) {
				logger.info("AbstractRptDisplayFormPlugin doCheckTreeDataList fieldValue repeat:{}", data);
				return false;
			}
		}
		return true;
	}

	// 将实体数据转换成树节点
	private List<TreeNode> convertToTreeNode(List<RptDisplayColumnEntity> treeData, String parentId) {
		// Empty input gives null, so leaf nodes get null rather than empty children.
		if (CollectionUtils.isEmpty(treeData)) {
			return null;
		}
		List<TreeNode> treeNodeList = new ArrayList<>(10);
		for (RptDisplayColumnEntity entity : treeData) {
			TreeNode treeNode = new TreeNode();
			treeNode.setData(entity);
			// The node id is the fieldValue, which is why validation requires it to be unique;
			// parentid is set only below the root level, where parentId is non-empty.
			treeNode.setId(entity.getFieldValue());
			treeNode.setText(entity.getFieldName());
			// Leaf status comes from hasChild, not from the size of the children list.
			treeNode.setLeaf(!entity.hasChild());
			treeNode.setChildren(convertToTreeNode(entity.getChildren(), entity.getFieldValue()));
			if (!SWCStringUtils.isEmpty(parentId)) {
				treeNode.setParentid(parentId);
			}
			treeNodeList.add(treeNode);
		}
		return treeNodeList;
	}

	/**
	 * Flattens the node forest into an id to node map by recursing into non-empty child lists.
	 */
	private Map<String, TreeNode> getTreeNodeMap(List<TreeNode> rootNodes) {
		Map<String, TreeNode> result = new HashMap<>(16);
		if (CollectionUtils.isEmpty(rootNodes)) {
			return result;
		}

		for (TreeNode treeNode : rootNodes) {
			result.put(treeNode.getId(), treeNode);

			List<TreeNode> children = treeNode.getChildren();
			if (CollectionUtils.isEmpty(children)) {
				continue;
			}
			result.putAll(getTreeNodeMap(treeNode.getChildren()));
		}
		return result;
	}

	/**
	 * Left intentionally empty; checked ids are read from the tree state when columns are added.
	 */
	@Override
	public void treeNodeCheck(TreeNodeCheckEvent evt) {

	}

	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		BaseView view = (BaseView) this.getView();
		BaseShowParameter showParameter = (BaseShowParameter) view.getFormShowParameter();
		String nodeId = (String) evt.getNodeId();
		TreeView treeView = (TreeView) evt.getSource();
		// Only the scheme tree is handled here; an empty id or the already loaded scheme does
		// nothing.
		if (SWCStringUtils.equals(treeView.getKey(), "schmtreeview")) {
			if (StringUtils.isEmpty(nodeId) || nodeId.equals(showParameter.getPkId())) {
				return;
			}
			// The clicked id is parked under waitNodeId so the confirm callback can load it, and
			// any pending CACHE_SELECTED_NODE is dropped so the click takes priority.
			getPageCache().remove("CACHE_SELECTED_NODE");
			getPageCache().put("waitNodeId", nodeId);
			// With no unsaved changes the scheme loads at once; otherwise the prompt's Yes branch
			// loads it.
			if (!checkDataChange("CALLBACK_CHECK_DATA_CHANGE_TREE")) {
				refreshDisplaySchm(nodeId);
			}
		}
	}

	/**
	 * Points the show parameter at the new key in edit status, caches it so later requests see the
	 * same key, then reloads the page data for that scheme.
	 */
	private void refreshDisplaySchm(String schmId) {
		BaseView view = (BaseView) this.getView();
		BaseShowParameter showParameter = (BaseShowParameter) view.getFormShowParameter();
		showParameter.setPkId(schmId);
		showParameter.setStatus(OperationStatus.EDIT);
		showParameter.setBillStatus(BillOperationStatus.EDIT);
		view.cacheFormShowParameter();
		// 重新加载
		view.load(schmId);
		// Search state is cleared after every scheme switch.
		clearSearchKey();
	}

	/**
	 * Empties both search boxes, rebuilds the left tree from the full cached root list, and drops
	 * the column-search state stored under keys prefixed with the page id.
	 */
	private void clearSearchKey() {
		Search treeSearch = this.getView().getControl("treesearchap");
		treeSearch.setSearchKey("");
		SWCPageCache pageCache = new SWCPageCache(this.getView());
		// 左树全量数据
		String rootNode = pageCache.get("CACHE_ROOT_NODE", String.class);
		// Absent when no left tree was ever built, in which case the tree is left as is.
		if (rootNode != null) {
			List<TreeNode> rootNodes = SerializationUtils.deSerializeFromBase64(rootNode);
			TreeView treeView = this.getView().getControl("treeviewap");
			treeView.deleteAllNodes();
			treeView.addNodes(rootNodes);
		}

		Search columnSearch = this.getView().getControl("columnsearchap");
		columnSearch.setSearchKey("");
		pageCache.remove(this.getView().getPageId() + "_matchNodes");
		pageCache.remove(this.getView().getPageId() + "_oldSearchText");
	}

	/**
	 * Appends every default column whose fieldvalue is not yet in the grid; in view status the
	 * change flag is then reset so these rows are not seen as edits.
	 */
	private void checkSpecialColumn() {
		DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
		Set<String> entityDataSet = new HashSet<>();
		for (DynamicObject entity : entryEntities) {
			entityDataSet.add(entity.getString("fieldvalue"));
		}
		List<RptDisplayColumnEntity> specailList = getAllDefaultColumns();
		if (CollectionUtils.isEmpty(specailList)) {
			return;
		}
		IDataModel model = this.getModel();
		for (RptDisplayColumnEntity rowData : specailList) {
			if (entityDataSet.contains(rowData.getFieldValue())) {
				continue;
			}
			int i = model.createNewEntryRow("entryentity");
			model.setValue("displayname", rowData.getDisplayName(), i);
			model.setValue("fieldname", rowData.getFieldName(), i);
			model.setValue("fieldvalue", rowData.getFieldValue(), i);
			model.setValue("columnwidth", rowData.getColumnWidth(), i);
			model.setValue("alignment", rowData.getAlignment(), i);
			model.setValue("fieldalias", rowData.getFieldAlias(), i);
			model.setValue("fieldtype", rowData.getFieldType(), i);
			model.setValue("secondaryheader", rowData.getSecondaryHeader(), i);
			// Default columns are always marked "1", unlike tree-added rows which copy the entity
			// flag.
			model.setValue("isdefault", "1", i);
			setExetendFieldValue(model, rowData, i);
		}
		if (OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
			this.getModel().setDataChanged(false);
		}
		this.getView().updateView("entryentity");
	}

	/**
	 * Null when no root list is cached, which also means the subclass defaults are not used;
	 * otherwise tree entries flagged as default come first, followed by getDefaultColumns.
	 */
	private List<RptDisplayColumnEntity> getAllDefaultColumns() {
		List<TreeNode> rootNodes = getTreeRootNodeList();
		if (rootNodes == null || rootNodes.isEmpty()) {
			return null;
		}
		List<RptDisplayColumnEntity> collect = rootNodes.stream().map(node -> (RptDisplayColumnEntity) node.getData())
				.collect(Collectors.toList());
		List<RptDisplayColumnEntity> specailList = getSpecialDataList(collect);
		// Relies on getSpecialDataList always returning a new mutable list.
		specailList.addAll(getDefaultColumns());
		return specailList;
	}

	/**
	 * Deserializes the cached root node list, or null when the cache entry is empty.
	 */
	private List<TreeNode> getTreeRootNodeList() {
		SWCPageCache swcPageCache = new SWCPageCache(this.getView());
		String rootNodeStr = swcPageCache.get("CACHE_ROOT_NODE", String.class);
		if (SWCStringUtils.isEmpty(rootNodeStr)) {
			return null;
		}
		return SerializationUtils.deSerializeFromBase64(rootNodeStr);
	}

	/**
	 * Null when there is no cached tree; otherwise a flat id to entity map.
	 */
	private Map<String, RptDisplayColumnEntity> getTreeMap() {
		List<TreeNode> treeRootNodeList = getTreeRootNodeList();
		if (CollectionUtils.isEmpty(treeRootNodeList)) {
			return null;
		}
		return flatTreeListToMap(treeRootNodeList);
	}

	/**
	 * Maps each node id to its entity, recursing into non-empty children.
	 */
	private Map<String, RptDisplayColumnEntity> flatTreeListToMap(List<TreeNode> treeRootNodeList) {
		Map<String, RptDisplayColumnEntity> treeNodeMap = new HashMap<>(16);
		for (TreeNode treeNode : treeRootNodeList) {
			List<TreeNode> children = treeNode.getChildren();
			treeNodeMap.put(treeNode.getId(), (RptDisplayColumnEntity) treeNode.getData());
			if (CollectionUtils.isEmpty(children)) {
				continue;
			}
			treeNodeMap.putAll(flatTreeListToMap(children));
		}
		return treeNodeMap;
	}

	/**
	 * Null when no ids are given or no tree is cached; ids missing from the tree are dropped.
	 */
	private List<RptDisplayColumnEntity> getTreeDataByIds(List<String> ids) {
		Map<String, RptDisplayColumnEntity> treeMap = getTreeMap();
		boolean isEmpty = (treeMap == null || treeMap.isEmpty());
		if (CollectionUtils.isEmpty(ids) || isEmpty) {
			return null;
		}
		List<RptDisplayColumnEntity> resultList = new ArrayList<RptDisplayColumnEntity>();
		for (String id : ids) {
			RptDisplayColumnEntity rptDisplayColumnEntity = treeMap.get(id);
			if (null != rptDisplayColumnEntity) {
				resultList.add(rptDisplayColumnEntity);
			}
		}
		return resultList;
	}

	/**
	 * Walks depth-first, adding a flagged entity before its descendants; empty input gives a new
	 * empty list, never null.
	 */
	private List<RptDisplayColumnEntity> getSpecialDataList(List<RptDisplayColumnEntity> collect) {
		if (CollectionUtils.isEmpty(collect)) {
			return new ArrayList<>();
		}

		List<RptDisplayColumnEntity> result = new ArrayList<>();
		for (RptDisplayColumnEntity rptDisplayColumnEntity : collect) {
			if (rptDisplayColumnEntity.getIsDefault()) {
				result.add(rptDisplayColumnEntity);

			}
			result.addAll(getSpecialDataList(rptDisplayColumnEntity.getChildren()));
		}
		return result;
	}

	// 上移
	private boolean moveUp(int[] rows) {

		// The selection is read as ascending, so a first row of 0 means the block is already at
		// the top.
		if (rows[0] == 0) {
			this.getView().showTipNotification(
					ResManager.loadKDString("已到达顶部。", "AbstractRptDisplayFormPlugin_4", "swc-hsbp-formplugin", new Object[0]));
			return false;
		}

		this.getModel().moveEntryRowsUp("entryentity", rows);
		DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
		// After the move the frozen block must stay contiguous from the top, so the last frozen
		// row by seq is found and every row up to it is frozen.
		DynamicObject lastFreezedCol = entryEntities.stream()
				.filter(entryEntity -> Boolean.TRUE.equals(entryEntity.getBoolean("freeze")))
				.sorted(Comparator.comparingInt((DynamicObject entity) -> entity.getInt("seq")).reversed()).findFirst()
				.orElse(null);
		if (lastFreezedCol == null) {
			return true;
		}
		// seq is 1-based. Example: frozen rows at seq 1 to 3 and the row at seq 4 moved up leaves
		// frozen rows at seq 1, 2 and 4, so index 3 and rows 0 to 3, including the moved row, are
		// frozen.
		int index = lastFreezedCol.getInt("seq") - 1;
		this.getModel().beginInit();
		for (int i = 0; i <= index; i++) {
			entryEntities.get(i).set("freeze", Boolean.TRUE);
			entryEntities.get(i).set("secondaryheader", null);
			this.getView().setEnable(Boolean.FALSE, i, new String[] { "secondaryheader" });
			this.getView().updateView("freeze", i);
			this.getView().updateView("secondaryheader", i);
		}
		this.getModel().endInit();

		return true;
	}

	// 下移
	private boolean moveDown(int[] rows) {

		int size = this.getModel().getEntryRowCount("entryentity");

		// A last selected row already at the last index means the block cannot go lower.
		if (rows[rows.length - 1] == size - 1) {
			this.getView().showTipNotification(
					ResManager.loadKDString("已到达底部。", "AbstractRptDisplayFormPlugin_5", "swc-hsbp-formplugin", new Object[0]));
			return false;
		}
		this.getModel().moveEntryRowsDown("entryentity", rows);
		DynamicObjectCollection movedEntryEntities = this.getModel().getEntryEntity("entryentity");
		// The first unfrozen row by seq marks where the frozen block must end; every row from it
		// down is unfrozen.
		DynamicObject firstUnFreezedCol = movedEntryEntities.stream()
				.filter(entryEntity -> Boolean.FALSE.equals(entryEntity.getBoolean("freeze")))
				.sorted(Comparator.comparingInt(entity -> entity.getInt("seq"))).findFirst().orElse(null);
		if (firstUnFreezedCol == null) {
			return true;
		}

		// Example: rows at seq 1 and 2 frozen and row 2 moved down puts the unfrozen row at seq 2,
		// so index 1 and everything below, including the moved row, become unfrozen and have the
		// header cell enabled again.
		int index = firstUnFreezedCol.getInt("seq") - 1;
		this.getModel().beginInit();
		for (int i = index; i < size; i++) {
			DynamicObject entryObj = movedEntryEntities.get(i);
			if (entryObj.getBoolean("freeze")) {
				entryObj.set("freeze", Boolean.FALSE);
				this.getView().setEnable(Boolean.TRUE, i, new String[] { "secondaryheader" });
				this.getView().updateView("freeze", i);
			}
		}
		this.getModel().endInit();

		return true;
	}

	private boolean isSelectedData(int[] rowIndexs) {

		// An empty selection shows a tip and stops the action.
		if (rowIndexs.length == 0) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择操作的数据。", "AbstractRptDisplayFormPlugin_6", "swc-hsbp-formplugin", new Object[0]));
			return false;
		}
		return true;
	}

	// 移动到指定位置
	private boolean moveTo(int[] rows) {

		boolean isSelected = isSelectedData(rows);
		if (!isSelected) {
			return false;
		}

		// Only one row may be moved at a time; the target position comes back from
		// hsbp_rptdisplaymove under handleMoveToCallback.
		if (rows.length > 1) {
			this.getView().showTipNotification(
					ResManager.loadKDString("只能选择一条记录。", "AbstractRptDisplayFormPlugin_7", "swc-hsbp-formplugin", new Object[0]));
			return false;
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hsbp_rptdisplaymove");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCaption(ResManager.loadKDString("报表显示方案移动弹框",
				"AbstractRptDisplayFormPlugin_8", "swc-hsbp-formplugin", new Object[0]));
		CloseCallBack closeCallBack = new CloseCallBack(this, "handleMoveToCallback");
		showParameter.setCloseCallBack(closeCallBack);
		this.getView().showForm(showParameter);

		return true;
	}

	// 排序
	private boolean sort(int[] rows) {
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
		// An empty grid cannot be sorted; the dialog result is applied by
		// ReportTplHelper.setSortColumn under handleSortCallback.
		if (entryEntity.size() == 0) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请添加数据。", "AbstractRptDisplayFormPlugin_9", "swc-hsbp-formplugin", new Object[0]));
			return false;
		}

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setCustomParam("MAX_SORT_FIELD_COUNT", getMaxSortFieldCount());
		showParameter.setFormId("hsbp_rptdisplaysort");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		CloseCallBack closeCallBack = new CloseCallBack(this, "handleSortCallback");
		showParameter.setCloseCallBack(closeCallBack);
		this.getView().showForm(showParameter);

		return true;
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Dispatches on the action id of the closed child form, then always calls
		// afterClosedCallBack, except when the move case returns early on missing data.
		String actionId = evt.getActionId();
		switch (actionId) {
		case "handleMoveToCallback":
			IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
			// The selected row is read again from the client state at callback time; only rows[0]
			// is moved.
			int[] rows = proxy.getEntryState("entryentity").getSelectedRows();
			@SuppressWarnings("unchecked")
			Map<String, Object> returnData = (Map<String, Object>) evt.getReturnData();

			if (CollectionUtils.isEmpty(returnData)) {
				return;
			}
			Object rowNumber = returnData.get("rownumber");
			if (null == rowNumber) {
				return;
			}
			// The dialog returns a 1-based row number, so a value of 1 moves the row to index 0.
			Integer row = Integer.parseInt(rowNumber.toString());
			moveToSpecLocation(rows[0], row - 1);
			break;

		case "handleSortCallback":
			ReportTplHelper.setSortColumn((Map<String, Object>) evt.getReturnData(), this.getView());
			break;

		case "CALLBACK_IMPORT_RPT_DISPLAY_SCHEMA":
			// The list F7 returns the rows picked from shared schemes.
			setShareSchemeAfterSelectedOne((ListSelectedRowCollection) evt.getReturnData());
			break;
		case "addSchemeNameAndDesc":
			setDisplaySchemeBaseInfoAfterAdd((Map<String, Object>) evt.getReturnData());
			break;
		case "editDisplayScheme":
			setDisplaySchemeBaseInfoAfterEdit((Map<String, Object>) evt.getReturnData());
			break;
		case "copyDisplayScheme":
			copyDisplayScheme((Map<String, Object>) evt.getReturnData());
			break;
		case "importDisplayScheme":
			importShareSchemeAfterSetName((Map<String, Object>) evt.getReturnData());
			break;
		case "CALLBACK_ADD_OR_IMPORT":
			tipAddOrImport((Map<String, Object>) evt.getReturnData());
			break;
		default:
			break;
		}
		afterClosedCallBack(evt);
	}

	/**
	 * Subclass hook run after every handled or unhandled closed callback.
	 */
	protected void afterClosedCallBack(ClosedCallBackEvent evt) {

	}

	private void moveToSpecLocation(Integer from, Integer to) {
		// Null, negative or equal positions do nothing; from and to are 0-based indexes.
		if (from == null || to == null || from < 0 || to < 0 || from.equals(to)) {
			return;
		}
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
		Integer toIndex = to;
		// to可以等于entryEntity.size()
		if (to >= entryEntity.size()) {
			toIndex = entryEntity.size() - 1;
		}
		IDataModel model = this.getModel();
		model.beginInit();

		DynamicObject fromObject = this.getModel().getEntryRowEntity("entryentity", from);
		// The old row is deleted before the new one is inserted, so toIndex refers to positions
		// after the deletion.
		model.deleteEntryRow("entryentity", from);
		DataEntityPropertyCollection properties = fromObject.getDataEntityType().getProperties();
		model.insertEntryRow("entryentity", toIndex);
		for (IDataEntityProperty property : properties) {
			// seq and id are skipped so the new row keeps its own position and identity while
			// every other value is copied.
			if (property.getName().equals("seq") || property.getName().equals("id")) {
				continue;
			}
			model.setValue(property.getName(), fromObject.get(property), toIndex);
		}
		model.endInit();
		this.getView().updateView("entryentity");
		// The unclamped target is passed; the helper clamps it itself.
		refreshSecondaryHeaderByFreezeData(to);
		this.getModel().setDataChanged(false);
		EntryGrid control = this.getControl("entryentity");
		control.selectRows(toIndex);
	}

	/**
	 * Re-derives the freeze flags after a move: the moved row is briefly unfrozen, every row above
	 * the lowest frozen row is frozen with its header cleared, and the moved row gets its old flag
	 * back only when it sits on or just below that row.
	 */
	private void refreshSecondaryHeaderByFreezeData(Integer movedIndex) {
		if (movedIndex == null) {
			return;
		}
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
		if (CollectionUtils.isEmpty(entryEntity)) {
			return;
		}
		Integer index = movedIndex;
		if (movedIndex >= entryEntity.size()) {
			index = entryEntity.size() - 1;
		}
		IDataModel model = this.getModel();
		model.beginInit();
		String lastValue = entryEntity.get(index).getString("freeze");
		entryEntity.get(index).set("freeze", "0");
		boolean isFreeze = false;
		Integer freezeNo = null;
		// Scans bottom-up; once a frozen row is met, every row above it is frozen too, and
		// freezeNo keeps the first, which is the lowest, frozen index.
		for (int i = entryEntity.size() - 1; i >= 0; i--) {
			DynamicObject dynamicObject = entryEntity.get(i);
			if (dynamicObject.getBoolean("freeze")) {
				isFreeze = true;
				if (null == freezeNo) {
					freezeNo = i;
				}
			}
			if (isFreeze) {
				dynamicObject.set("secondaryheader", null);
				dynamicObject.set("freeze", isFreeze);
			}
		}
		// Example: rows 0 and 1 frozen and a row moved to index 2 gives freezeNo 1 and 2 - 1 = 1,
		// so its old value returns; moved to index 4 it stays unfrozen.
		if (isFreeze && (index - freezeNo == 1 || index - freezeNo == 0)) {
			entryEntity.get(index).set("freeze", lastValue);
		}
		model.endInit();
		this.getView().updateView("entryentity");
		ReportTplHelper.refreshSecondaryHeaderByFreeze(this.getView());
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		switch (key) {
		case "flexadd":
		case "flexaddleft":
		case "vectoradd":
		case "flexaddright":
		case "labeladd":
			// Add and import first check for unsaved changes; if a prompt is shown, the matching
			// confirm callback continues the action. Edit and delete skip this check, and copy
			// does its own.
			if (!checkDataChange("CALLBACK_CHECK_DATA_CHANGE_ADD")) {
				addDisplayScheme();
			}
			break;
		case "btnedit":
			editDisplayScheme();
			break;
		case "btndelete":
			deleteDisplayScheme();
			break;
		case "btncopy":
			copyDisplaySchemeShowForm();
			break;
		case "btnimportscheme":
			if (!checkDataChange("CALLBACK_CHECK_DATA_CHANGE_IMPORT")) {
				importSchemeF7();
			}
			break;
		default:
			break;
		}
	}

	private void deleteDisplayScheme() {
		if (!checkSelectedSchm()) {
			return;
		}
		BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		String pkId = String.valueOf(showParameter.getPkId());
		DynamicObject dyObj = ReportTplHelper.queryRptDisplayScheme(this.getCurrentRptDisplayFormId(), Long.parseLong(pkId));
		// A default or shared scheme cannot be deleted.
		if (dyObj != null && (dyObj.getBoolean("defaultscheme") || dyObj.getBoolean("sharescheme"))) {
			String warnTip = ResManager.loadKDString("该显示方案为默认方案或共享方案，不允许删除。", "AbstractRptDisplayFormPlugin_10",
							"swc-hsbp-formplugin", new Object[0]);
			this.getView().showTipNotification(warnTip);
			return;
		}
		// The id is kept in the page cache because the delete itself runs in the confirm callback,
		// in a later request.
		getPageCache().put("CACHE_DELETE_DISPLAY_SCHEMA_ID", pkId);
		ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("CALLBACK_DELETE", this);
		String confirmTip = ResManager.loadKDString("删除选中后的1条方案后将无法恢复 确定要删除该方案吗？",
				"AbstractRptDisplayFormPlugin_11", "swc-hsbp-formplugin", new Object[0]);
		this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
	}

	private boolean checkSelectedSchm() {
		BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		Object pkId = showParameter.getPkId();
		if (pkId == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择方案或者新增方案后再操作。",
					"AbstractRptDisplayFormPlugin_3", "swc-hsbp-formplugin", new Object[0]));
			return false;
		}
		return true;
	}

	/**
	 * Same test as checkSelectedSchm without showing a tip.
	 */
	private boolean checkSelectedSchmNoTip() {
		BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		Object pkId = showParameter.getPkId();
		if (pkId == null) {
			return false;
		}
		return true;
	}

	private void copyDisplaySchemeShowForm() {
		if (!checkSelectedSchm()) {
			return;
		}
		// With unsaved changes a confirm is shown; its Yes branch discards a never-saved new
		// scheme, clears the change flag and calls this method again.
		if (this.getModel().getDataChanged()) {
			this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接复制并切换方案？若不保存，将丢失这些更改。",
					"AbstractRptDisplayFormPlugin_12", "swc-hsbp-formplugin", new Object[0]),
					MessageBoxOptions.OKCancel, new ConfirmCallBackListener("copyDisplaySchemeDataChanged"));
			return;
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hsbp_rptdisplayinfo");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setCloseCallBack(new CloseCallBack(this, "copyDisplayScheme"));
		IBillModel dataModel = (IBillModel) this.getModel();
		// The scheme is read again from the database; if it no longer exists the scheme tree is
		// rebuilt so the page moves to a remaining scheme.
		long pkId = Long.parseLong(String.valueOf(dataModel.getPKValue()));
		DynamicObject schmObj = queryRptDisplaySchemeObj(pkId);
		if (schmObj == null) {
			this.getView().showTipNotification(
					ResManager.loadKDString("原方案不存在，请选择方案或者新增方案后再操作。", "AbstractRptDisplayFormPlugin_13",
							"swc-hsbp-formplugin", new Object[0]));
			buildSchmTree();
			return;
		}
		String schmName = schmObj.getLocaleString("name").getLocaleValue();
		// The new name is the source name placed into the localized copy pattern at {0}.
		showParameter.setCustomParam("name", ResManager.loadKDString("{0}(复制)", "AbstractRptDisplayFormPlugin_26",
				"swc-hsbp-formplugin", new Object[] { schmName }));
		showParameter.setCustomParam("schemedesc", schmObj.get("schemedesc"));
		showParameter.setCaption(ResManager.loadKDString("复制显示方案", "AbstractRptDisplayFormPlugin_14",
				"swc-hsbp-formplugin", new Object[0]));
		this.getView().showForm(showParameter);
		// The scheme node list is cached under the child page id after the form is shown.
		setCacheForDisplayInfo(showParameter);
	}

	/**
	 * Opens the scheme info form for naming an imported scheme; its result returns under
	 * importDisplayScheme.
	 */
	private void importDisplaySchemeShowForm() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hsbp_rptdisplayinfo");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setCloseCallBack(new CloseCallBack(this, "importDisplayScheme"));
		showParameter.setCaption(ResManager.loadKDString("导入显示方案", "AbstractRptDisplayFormPlugin_30",
				"swc-hsbp-formplugin", new Object[0]));
		this.getView().showForm(showParameter);
	}

	private void copyDisplayScheme(Map<String, Object> returnData) {
		if (returnData == null) {
			return;
		}
		BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		String pkId = String.valueOf(showParameter.getPkId());
		// Copies the loaded scheme using the name and description returned by the info form.
		DynamicObject result = ReportTplHelper.copyDisplayScheme(this.getCurrentRptDisplayFormId(), pkId,
				returnData);
		if (result != null) {
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("PERM_IGNORE_CHECKAPP", "true");
			new OperationServiceImpl().localInvokeOperation(option_donothing_copy,
					new DynamicObject[] { this.getModel().getDataEntity() }, operateOption);
			getPageCache().put("CACHE_SELECTED_NODE", result.getString("id"));
			// The copy is marked as new and unsaved, so leaving it through a data-change prompt
			// deletes it in checkNewDisplaySchm; buildSchmTree then loads it because of
			// CACHE_SELECTED_NODE.
			getPageCache().put(CACHE_IS_ADDNEW, String.valueOf(Boolean.TRUE));
			buildSchmTree();
		}
	}

	private void setShareSchemeAfterSelectedOne(ListSelectedRowCollection returnData) {
		// Unlike copy, the imported scheme is not marked as new, so leaving without saving keeps
		// it.
		DynamicObject result = ReportTplHelper.setShareSchemeAfterSelectedOne(this.getCurrentRptDisplayFormId(),
				returnData, this.getView());
		if (result != null) {
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue("PERM_IGNORE_CHECKAPP", "true");
			new OperationServiceImpl().localInvokeOperation(option_donothing_importscheme,
					new DynamicObject[] { this.getModel().getDataEntity() }, operateOption);
			getPageCache().put("CACHE_SELECTED_NODE", result.getString("id"));
			buildSchmTree();
		}
	}

	private void importShareSchemeAfterSetName(Map<String, Object> returnData) {
		if (returnData == null) {
			return;
		}
		// The source scheme id is read from waitImportSchmId in the page cache.
		String pkId = this.getView().getPageCache().get("waitImportSchmId");
		DynamicObject result = ReportTplHelper.copyDisplayScheme(this.getCurrentRptDisplayFormId(), pkId,
				returnData);

		if (result != null) {
			getPageCache().put("CACHE_SELECTED_NODE", result.getString("id"));
			getPageCache().put(CACHE_IS_ADDNEW, String.valueOf(Boolean.TRUE));
			buildSchmTree();
		}
	}

	private void setDisplaySchemeBaseInfoAfterAdd(Map<String, Object> returnData) {
		if (returnData == null) {
			return;
		}
		// Creates the scheme from the returned name and description, then selects it as a new,
		// unsaved scheme.
		DynamicObject result = ReportTplHelper.addDisplayScheme(getCurrentRptDisplayFormId(), getReportFormId(), returnData);
		getPageCache().put("CACHE_SELECTED_NODE", result.getString("id"));
		getPageCache().put(CACHE_IS_ADDNEW, String.valueOf(Boolean.TRUE));
		buildSchmTree();
	}

	/**
	 * Gets the value of the current bill entity name
	 * 
	 * @return
	 */
	private String getCurrentRptDisplayFormId() {
		// The model's entity name, used as the entity id for every scheme query and write here.
		return this.getModel().getDataEntityType().getName();
	}

	private void setDisplaySchemeBaseInfoAfterEdit(Map<String, Object> returnData) {
		if (returnData == null) {
			return;
		}
		BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		String pkId = String.valueOf(showParameter.getPkId());
		// Updates the name and description, then refreshes the node text in place without
		// rebuilding the tree.
		DynamicObject schmObj = ReportTplHelper.updateDisplayScheme(getCurrentRptDisplayFormId(), pkId, returnData);
		OperateOption operateOption = OperateOption.create();
		operateOption.setVariableValue("PERM_IGNORE_CHECKAPP", "true");
		new OperationServiceImpl().localInvokeOperation(option_donothing_update,
				new DynamicObject[] { this.getModel().getDataEntity() }, operateOption);

		TreeView schmTreeView = this.getView().getControl("schmtreeview");
		OrmLocaleValue name = (OrmLocaleValue) schmObj.get("name");
		TreeNode currNode = new TreeNode("", String.valueOf(showParameter.getPkId()), name.getLocaleValue());
		schmTreeView.updateNode(currNode);
		schmTreeView.focusNode(currNode);
	}

	private void importSchemeF7() {
		// Sets an importing flag in the page cache before the list opens.
		SWCPageCache pageCache = new SWCPageCache(this.getView());
		pageCache.put("importShareScheme", "importing");
		ListShowParameter form = ShowFormHelper.createShowListForm(this.getCurrentRptDisplayFormId(), false);
		List<QFilter> filters = new ArrayList<>();
		// Only shared schemes of this entity are listed, narrowed to the current report when its
		// id is not empty.
		QFilter qFilter = new QFilter("sharescheme", "=", "1");
		filters.add(qFilter);
		String reportFormId = getReportFormId();
		if (SWCStringUtils.isNotEmpty(reportFormId)) {
			filters.add(new QFilter("reportformid", "=", reportFormId));
		}
		form.getListFilterParameter().setQFilters(filters);
		form.setCloseCallBack(new CloseCallBack(this, "CALLBACK_IMPORT_RPT_DISPLAY_SCHEMA"));
		form.setFormId(BOS_LISTF7);
		this.getView().showForm(form);
	}

	private void addDisplayScheme() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hsbp_rptdisplayinfo");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setCloseCallBack(new CloseCallBack(this, "addSchemeNameAndDesc"));
		// type "new" tells the info form this is a new scheme; edit sends id instead.
		showParameter.setCustomParam("type", "new");
		showParameter.setCaption(ResManager.loadKDString("新增显示方案", "AbstractRptDisplayFormPlugin_16",
				"swc-hsbp-formplugin", new Object[0]));
		this.getView().showForm(showParameter);
		setCacheForDisplayInfo(showParameter);
	}

	private void setCacheForDisplayInfo(FormShowParameter showParameter) {
		ISWCAppCache cache = SWCAppCache.get("hsbp");
		// Stored in the application cache under the child form's page id plus "_schmNodes", with
		// the value the page cache holds at that moment.
		cache.put(showParameter.getPageId() + "_schmNodes", this.getView().getPageCache().get("schmNodes"));
	}

	private void editDisplayScheme() {
		if (!checkSelectedSchm()) {
			return;
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hsbp_rptdisplayinfo");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setCloseCallBack(new CloseCallBack(this, "editDisplayScheme"));
		IBillModel dataModel = (IBillModel) this.getModel();
		long pkId = Long.parseLong(String.valueOf(dataModel.getPKValue()));
		DynamicObject schmObj = queryRptDisplaySchemeObj(pkId);
		if (schmObj == null) {
			this.getView().showTipNotification(
					ResManager.loadKDString("原方案不存在，请选择方案或者新增方案后再操作。", "AbstractRptDisplayFormPlugin_13",
							"swc-hsbp-formplugin", new Object[0]));
			buildSchmTree();
			return;
		}
		// The pk comes from the bill model; name, id and description are read from the database.
		showParameter.setCustomParam("name", schmObj.getLocaleString("name").getLocaleValue());
		showParameter.setCustomParam("id", schmObj.get("id"));
		showParameter.setCustomParam("schemedesc", schmObj.get("schemedesc"));
		showParameter.setCaption(ResManager.loadKDString("显示方案", "AbstractRptDisplayFormPlugin_17",
				"swc-hsbp-formplugin", new Object[0]));
		this.getView().showForm(showParameter);
		setCacheForDisplayInfo(showParameter);
	}

	private boolean validSecondaryHeaderContinuous() {
		DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
		Set<String> secondaryHeaderSets = new HashSet<String>(entryEntities.size());
		// Frozen rows are ignored; the first unfrozen row seeds the previous-row value.
		DynamicObject preEntryObj = entryEntities.stream()
				.filter(entryObj1 -> !entryObj1.getBoolean("freeze"))
				.findFirst().orElse(null);
		if(preEntryObj == null){
			return true;
		}
		for (DynamicObject entryObj : entryEntities) {
			if(entryObj.getBoolean("freeze") == false){
				String preSecondaryHeader = preEntryObj.getString("secondaryheader");
				String secondaryHeader = entryObj.getString("secondaryheader");
				// A header already seen must match the previous unfrozen row. Example: headers A,
				// A, B, B pass; A, B, A fail at the second A. Empty headers are never recorded.
				if(secondaryHeaderSets.contains(secondaryHeader) && !secondaryHeader.equals(preSecondaryHeader)){
					String tipMsg = ResManager.loadKDString("相同二级表头数据排列不连续。", "AbstractRptDisplayFormPlugin_18",
							"swc-hsbp-formplugin", new Object[0]);
					this.getView().showTipNotification(tipMsg);
					return false;
				}
				if(SWCStringUtils.isNotEmpty(secondaryHeader)){
					secondaryHeaderSets.add(secondaryHeader);
				}
			preEntryObj = entryObj;
			}
		}
		return true;
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String opKey = formOperate.getOperateKey();
		switch (opKey) {
		case "save":
			// When SAVE_AFTERCONFIRM is anything other than the default "0", validation is skipped
			// and only the default-scheme check runs.
			String afterConfirm = (String) formOperate.getOption().getVariableValue("SAVE_AFTERCONFIRM", "0");
			if ("0".equals(afterConfirm) && !doValidBeforSave()) {
				args.setCancel(true);
				return;
			}
			confirmResetDefaultScheme(args, formOperate);
			break;
		default:
			break;
		}
	}

	private boolean doValidBeforSave() {
		// Checks run in this order and stop at the first failure, each showing its own tip.
		return checkSelectedSchm(this.getView()) && validSecondaryHeaderContinuous()
				&& validDisplayName() && beforeDoSaveOperation();	
	}

	private boolean validDisplayName() {
		DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
		if (CollectionUtils.isEmpty(entryEntities)) {
			return true;
		}
		Set<String> displayNameSet = new HashSet<String>();
		Set<String> repeatDisplayNameSet = new HashSet<String>();
		for (DynamicObject dynamicObject : entryEntities) {
			String displayName = dynamicObject.getString("displayname");
			// Blank names are ignored; every repeated name is collected, so Pay, Pay, Tax reports
			// the set [Pay].
			if (SWCStringUtils.isEmpty(displayName)) {
				continue;
			}
			if (!displayNameSet.add(displayName)) {
				repeatDisplayNameSet.add(displayName);
			}
		}
		// 显示名称重复
		if (!CollectionUtils.isEmpty(repeatDisplayNameSet)) {
			String repeatNameTip = ResManager.loadKDString("显示名称%s重复。", "AbstractRptDisplayFormPlugin_19",
					"swc-hsbp-formplugin", new Object[0]);
			this.getView().showTipNotification(String.format(Locale.ROOT, repeatNameTip, repeatDisplayNameSet));
			return false;
		}
		return true;
	}

	private void confirmResetDefaultScheme(BeforeDoOperationEventArgs args, FormOperate formOperate) {
		// confirm becomes true once the option is present, which is the case when the save is
		// re-run from the resetDefaultScheme callback.
		boolean confirm = formOperate.getOption().tryGetVariableValue("confirm", new RefObject());
		DynamicObject defaultSchemeObj = ReportTplHelper.queryDefaultScheme(this.getCurrentRptDisplayFormId(),
				getReportFormId());
		if (defaultSchemeObj != null && !confirm) {
			DynamicObject dataEntity = this.getModel().getDataEntity();
			boolean isDefaultScheme = dataEntity.getBoolean("defaultscheme");
			// Saving a scheme marked as default while another scheme is already default cancels
			// the save and asks; Yes runs save again, and afterDoOperation then clears the other
			// default.
			if (isDefaultScheme && dataEntity.getLong("id") != defaultSchemeObj.getLong("id")) {
				this.getView().showConfirm(ResManager.loadKDString("您已有默认方案，是否要取消之前的默认方案？",
						"AbstractRptDisplayFormPlugin_20", "swc-hsbp-formplugin", new Object[0]),
						MessageBoxOptions.YesNo, new ConfirmCallBackListener("resetDefaultScheme"));
				args.setCancel(true);
			}
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		// Callback ids route each prompt to its continuation; only the scheme tree prompt acts on
		// an answer other than Yes.
		String callBackId = evt.getCallBackId();
		if (MessageBoxResult.Yes.equals(evt.getResult())) {
			switch (callBackId) {
			case "resetDefaultScheme":
				OperateOption operateOption = OperateOption.create();
				operateOption.setVariableValue("confirm", "true");
				this.getView().invokeOperation("save", operateOption);
				break;
			case "CALLBACK_DELETE":
				OperateOption deleteOption = OperateOption.create();
				deleteOption.setVariableValue("PERM_IGNORE_CHECKAPP", "true");
				new OperationServiceImpl().localInvokeOperation(option_donothing_delete,
						new DynamicObject[] { this.getModel().getDataEntity() }, deleteOption);
				// The id stored by deleteDisplayScheme before the prompt was shown.
				String pkId = getPageCache().get("CACHE_DELETE_DISPLAY_SCHEMA_ID");
				ReportTplHelper.deleteRptDisplaySchemeById(this.getCurrentRptDisplayFormId(), Long.valueOf(pkId));
				this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。",
						"AbstractRptDisplayFormPlugin_21", "swc-hsbp-formplugin", new Object[0]));
				BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
				// Clearing the pk and the cached selection makes buildSchmTree load the first
				// remaining scheme, or show the add-or-import prompt when none remain.
				showParameter.setPkId(null);
				this.getView().cacheFormShowParameter();
				getPageCache().remove("CACHE_SELECTED_NODE");
				getPageCache().remove(CACHE_IS_ADDNEW);
				buildSchmTree();
				afterDeleteDisplaySchema(pkId);
				break;
			case "copyDisplaySchemeDataChanged":
				// Discard a never-saved new scheme, clear the change flag, then run the copy
				// again, which now skips its change check.
				checkNewDisplaySchm();
				this.getView().getModel().setDataChanged(false);
				copyDisplaySchemeShowForm();
				break;
			case "CALLBACK_CHECK_DATA_CHANGE_TREE":
				checkNewDisplaySchm();
				// Loads the node parked by treeNodeClick.
				refreshDisplaySchm(getPageCache().get("waitNodeId"));
				break;
			case "CALLBACK_CHECK_DATA_CHANGE_CLOSE":
				checkNewDisplaySchm();
				this.getView().getModel().setDataChanged(false);
				this.getView().invokeOperation("close");
				break;
			case "CALLBACK_CHECK_DATA_CHANGE_ADD":
				checkNewDisplaySchm();
				addDisplayScheme();
				break;
			case "CALLBACK_CHECK_DATA_CHANGE_IMPORT":
				// As for add, a never-saved new scheme is discarded before importing.
				checkNewDisplaySchm();
				importSchemeF7();
				break;
			case "importShareSchemeCheckNameExists":
				importDisplaySchemeShowForm();
				break;
			default:
				break;
			}
		} else {
			switch (callBackId) {
			case "CALLBACK_CHECK_DATA_CHANGE_TREE":
				// On any other answer the loaded scheme's node is focused again, so the tree
				// matches the page.
				TreeView treeView = this.getView().getControl("schmtreeview");
				BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
				Object pkId = showParameter.getPkId();
				TreeNode focusNode = new TreeNode("", String.valueOf(pkId), null);
				treeView.focusNode(focusNode);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Deletes the loaded scheme from the database when it was created or copied and never saved,
	 * then clears the mark; does nothing without a pk.
	 */
	private void checkNewDisplaySchm() {
		BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		long pkId = 0;
		if (showParameter.getPkId() != null) {
			pkId = Long.parseLong(String.valueOf(showParameter.getPkId()));
		}
		if (pkId == 0) {
			return;
		}
		String isAddNew = getPageCache().get(CACHE_IS_ADDNEW);
		// 如果之前是新建的节点，删除之前的节点，防止有脏数据
		if (Boolean.TRUE.toString().equals(isAddNew)) {
			ReportTplHelper.deleteRptDisplaySchemeById(this.getCurrentRptDisplayFormId(), pkId);
			getPageCache().remove(CACHE_IS_ADDNEW);
		}
	}

	// 检查是已否编辑，下一步的操作由专门的callbackId处理
	private boolean checkDataChange(String callBackId) {
		// Decides whether leaving the current scheme needs a prompt and, if so, shows it with the
		// given callback id; returns true when the caller must wait for the answer.
		String isAddNew = getPageCache().get(CACHE_IS_ADDNEW);
		IDataModel model = this.getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		String changeDesc = model.getChangeDesc();
		boolean isChange = false;
		// 有变更描述且分录非空时视为有更改
		if (!StringUtils.isEmpty(changeDesc) && dataEntity != null
				&& dataEntity.getDynamicObjectCollection("entryentity").size() != 0) {
			isChange = true;
		}
		// 新增后尚未保存的方案也视为有更改
		if (checkSelectedSchmNoTip() && String.valueOf(Boolean.TRUE).equals(isAddNew) && StringUtils.isEmpty(changeDesc)) {
			isChange = true;
		}
		String dataChangeContinue = (String) this.getView().getFormShowParameter().getCustomParam("dataChangeContinue");
		// Any dataChangeContinue custom parameter turns the check off for the whole page.
		if (dataChangeContinue != null) {
			isChange = false;
		}
		if (isChange) {
			Map<Integer, String> btnNameMaps = new HashMap<>(16);
			// The prompt buttons are renamed, and the Yes value carries the
			// continue-without-saving choice into confirmCallBack.
			btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
					ResManager.loadKDString("返回编辑", "AbstractRptDisplayFormPlugin_22", "swc-hsbp-formplugin", new Object[0]));
			btnNameMaps.put(MessageBoxResult.Yes.getValue(),
					ResManager.loadKDString("直接退出", "AbstractRptDisplayFormPlugin_23", "swc-hsbp-formplugin", new Object[0]));
			String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "AbstractRptDisplayFormPlugin_24",
					"swc-hsbp-formplugin", new Object[0]);
			// Turns a literal backslash-r backslash-n sequence in the loaded text into a real line
			// break.
			msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackId, this);
			MessageBoxOptions options = MessageBoxOptions.OKCancel;
			this.getView().showConfirm(msg, changeDesc, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
		}
		return isChange;
	}

	@Override
	public void beforeClosed(BeforeClosedEvent event) {
		// A page with no scheme clears its change flag first.
		BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		long pkId = 0;
		if (showParameter.getPkId() != null) {
			pkId = Long.parseLong(String.valueOf(showParameter.getPkId()));
		}
		if (pkId == 0) {
			this.getView().getModel().setDataChanged(false);
		}
		// 检查是否需要编辑
		if (checkDataChange("CALLBACK_CHECK_DATA_CHANGE_CLOSE")) {
			event.setCancel(true);
		}
	}

	/**
	 * Loads one scheme by id with all entity properties plus the entry seq; the result may be null
	 * when the id is gone.
	 */
	private DynamicObject queryRptDisplaySchemeObj(Long pkId) {
		String name = this.getModel().getDataEntityType().getName();
		String selectProperties = SWCEntityServiceHelper.getSelectProperties(name);
		selectProperties += ", entryentity.seq";
		QFilter qFilter = new QFilter("id", "=", pkId);
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(this.getCurrentRptDisplayFormId());
		return serviceHelper.queryOne(selectProperties, new QFilter[] { qFilter });
	}
}
