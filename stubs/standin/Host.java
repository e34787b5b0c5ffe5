/*
 * Part of the stand-in host: the host-side driver. It lets the example and the tests act as the
 * platform and its user: open a form (new, by primary key, with custom parameters, as a child of a
 * page), open a form that a page showed, open a list, set a field, select list rows, tabs, tree
 * nodes and entry rows, search, run an operation, upload a file, send a custom control event, open
 * a selection list and close a page.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;

public final class Host {

    private Host() {
    }

    /** Opens a form as the host does, choosing the view by the form's type in its metadata. */
    @SuppressWarnings("unchecked")
    public static <V extends FormView> V open(FormShowParameter parameter) {
        FormMeta meta = FormMeta.get(parameter.getFormId());
        FormView view;
        switch (meta.type()) {
            case "list":
                view = new ListView(parameter, meta);
                break;
            case "bill":
                view = new BillView(parameter, meta);
                break;
            case "base":
                view = new BaseView(parameter, meta);
                break;
            default:
                view = new FormView(parameter, meta);
                break;
        }
        view.open();
        return (V) view;
    }

    /** Opens a form for a new record with the given custom parameters. */
    public static <V extends FormView> V open(String formId, Map<String, Object> customParams) {
        FormShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(customParams);
        return open(parameter);
    }

    /**
     * Opens a base data page as a child of parent (none when null): the record with the primary key in
     * the given status, or a new record when the key is null.
     */
    public static <V extends FormView> V open(FormView parent, String formId, Object pkId, OperationStatus status,
        Map<String, Object> customParams) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        parameter.setCustomParams(customParams);
        parameter.setParentPageId(parent == null ? null : parent.getPageId());
        return open(parameter);
    }

    /** Opens a list form with the given custom parameters. */
    public static ListView openList(String listFormId, Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(listFormId);
        parameter.setCustomParams(customParams);
        return open(parameter);
    }

    /** Opens the form that the page showed last, as its child. */
    public static <V extends FormView> V openShown(FormView parent) {
        FormShowParameter shown = parent.getState().lastShownForm();
        if (shown == null) {
            throw new IllegalStateException("The page showed no form");
        }
        shown.setParentPageId(parent.getPageId());
        return open(shown);
    }

    /** The user ticks these rows in a list. */
    public static void selectRows(ListView list, Object... pks) {
        list.selectRows(pks);
    }

    /** The user types a value into a field. */
    public static void setValue(FormView view, String key, Object value) {
        view.getModel().setValue(key, value);
    }

    /** The user types a value into a cell of an entry row. */
    public static void setValue(FormView view, String key, Object value, int row) {
        view.getModel().setValue(key, value, row);
    }

    /** The user clicks a node of a tree. */
    public static void clickNode(FormView view, String treeKey, String nodeId) {
        TreeView tree = view.getControl(treeKey);
        tree.fireClick(nodeId);
    }

    /** The user ticks nodes of a tree. */
    public static void checkNodes(FormView view, String treeKey, String... nodeIds) {
        TreeView tree = view.getControl(treeKey);
        tree.fireCheck(nodeIds);
    }

    /** The user types a text into a search box and presses Enter. */
    public static void search(FormView view, String searchKey, String text) {
        Search search = view.getControl(searchKey);
        search.fireEnter(text);
    }

    /** The user selects rows of an entry grid. */
    public static void selectEntryRows(FormView view, String entryKey, int... rows) {
        view.getState().setEntrySelection(entryKey, rows);
    }

    /** The user runs an operation from the toolbar. */
    public static OperationResult invoke(FormView view, String operateKey) {
        return view.invokeOperation(operateKey);
    }

    /** An operation invoked with the list rows it acts on, such as one from a row's operation column. */
    public static OperationResult invoke(FormView view, String operateKey, Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk));
        }
        return view.runOperation(operateKey, OperateOption.create(), rows);
    }

    /** The user clicks a control such as a button or a label. */
    public static void click(FormView view, String key) {
        Control control = view.getControl(key);
        control.fireClick();
    }

    /** The user clicks an item of a toolbar; the item's operation key is its key unless given. */
    public static void itemClick(FormView view, String toolbarKey, String itemKey) {
        Toolbar toolbar = view.getControl(toolbarKey);
        toolbar.fireItemClick(new ItemClickEvent(toolbar, itemKey, itemKey));
    }

    /**
     * The user answers the confirmation box the page shows: the listener's plugin gets the answer,
     * or every plugin when the listener names none.
     */
    public static void answer(FormView view, MessageBoxResult result) {
        ConfirmCallBackListener listener = view.getState().getConfirmListener();
        if (listener == null) {
            throw new IllegalStateException("The page asks nothing");
        }
        if (!view.getState().getConfirmButtons().contains(result)) {
            throw new IllegalArgumentException("The box offers no " + result + " button");
        }
        view.getState().setConfirm(null, null, Set.of());
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(view, listener.getCallBackId(), result);
        view.fire(p -> {
            if (listener.getPlugin() == null || listener.getPlugin() == p) {
                p.confirmCallBack(event);
            }
        });
    }

    /** A child page hands data back to its parent and closes, as its OK button does. */
    public static void returnData(FormView child, Object data) {
        child.returnDataToParent(data);
        child.close();
    }

    /** One tick of the page's timer on a progress bar. */
    public static void tick(FormView view, String barKey) {
        ProgressBar bar = view.getControl(barKey);
        bar.fireProgress();
    }

    /** The user closes the page. */
    public static void close(FormView view) {
        view.close();
    }

    /** The user uploads a file to an attachment panel; its bytes go to the temp file cache. */
    public static void upload(FormView view, String panelKey, String fileName, byte[] content) {
        Map<String, Object> file = new HashMap<>();
        file.put("name", fileName);
        file.put("size", content.length);
        file.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache()
            .saveAsUrl(fileName, new ByteArrayInputStream(content), 3600));
        AttachmentPanel panel = view.getControl(panelKey);
        panel.fireUpload(file);
    }

    /** The user removes the uploaded file from an attachment panel. */
    public static void removeFile(FormView view, String panelKey) {
        AttachmentPanel panel = view.getControl(panelKey);
        panel.fireRemove((String) panel.getAttachmentData().get(0).get("url"));
    }

    /** The user selects a page of a tab control. */
    public static void selectTab(FormView view, String tabKey, String pageKey) {
        Tab tab = view.getControl(tabKey);
        tab.fireSelect(pageKey);
    }

    /** The user clicks a task in the floating ball of the main page. */
    public static void clickTask(FormView mainView, String taskId) {
        HRBackgroundTaskHelper.getInstance().click(mainView, taskId);
    }

    /** The front end of a custom control sends an event to the page's plugins. */
    public static void customEvent(FormView view, String controlKey, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(view.getControl(controlKey), controlKey, eventName, eventArgs);
        view.fire(p -> p.customEvent(args));
    }

    /** The user opens the selection list of a base data field; returns the records it lists. */
    public static List<DynamicObject> f7(FormView view, String fieldKey) {
        BasedataEdit edit = view.getControl(fieldKey);
        return edit.fireF7Select();
    }
}
