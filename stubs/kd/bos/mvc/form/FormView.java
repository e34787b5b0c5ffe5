/*
 * Stand-in for the platform's form view: built by the stand-in host from a form's metadata, it
 * attaches the plugins the metadata lists, runs their lifecycle in the host's order, creates the
 * controls that the code looks up, runs operations by their type in the metadata and records what
 * the page shows on its PageState.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.EntryState;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.SessionManager;
import standin.DataStore;
import standin.FormMeta;
import standin.PageState;

public class FormView implements IFormView {

    protected final FormShowParameter parameter;
    protected final FormMeta meta;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    protected FormDataModel model;
    private final PageState state = new PageState();
    private final Map<String, Control> controls = new HashMap<>();
    private final JSONArray customControlMetas = new JSONArray();
    private Container root;
    /**
     * This cache lasts only as long as this view object here; the platform keeps a page's cache in
     * the distributed cache under its page id, where later requests find it.
     */
    private final IPageCache pageCache = new PageCache();
    private OperationStatus status;
    private Object returnData;

    public FormView(FormShowParameter parameter, FormMeta meta) {
        this.parameter = parameter;
        this.meta = meta;
    }

    /** Opens the page: plugins, lifecycle, data and binding, in the host's order. */
    public void open() {
        status = parameter.getStatus();
        SessionManager.getCurrent().put(this);
        for (String className : pluginClassNames()) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + className, e);
            }
        }
        fire(IFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        fire(p -> p.loadCustomControlMetas(metas));
        customControlMetas.addAll(metas.getItems());
        state.getCustomControls().addAll(metas.getItems());
        fire(p -> p.preOpenForm(new PreOpenFormEventArgs(parameter)));
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(meta.getEntityType());
        fire(p -> p.getEntityType(typeArgs));
        MainEntityType type = typeArgs.getNewEntityType() == null ? meta.getEntityType() : typeArgs.getNewEntityType();
        model = new FormDataModel(type, this);
        loadData();
        bindData();
    }

    protected List<String> pluginClassNames() {
        return meta.plugins();
    }

    /** Creates new data or loads the record the parameter names, then tells the plugins. */
    protected void loadData() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pk != null) {
            model.load(pk);
        } else {
            model.createNewData();
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        }
    }

    protected void bindData() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /** Calls an event on every plugin in the order the metadata lists them. */
    public void fire(Consumer<IFormPlugin> event) {
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    public void firePropertyChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    public PageState getState() {
        return state;
    }

    public FormMeta getMeta() {
        return meta;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return meta.entity();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control != null) {
            return (T) control;
        }
        JSONObject controlMeta = findControlMeta(key);
        Control created = controlMeta != null ? createControl(controlMeta) : isField(key) ? newControl(new Control(), key, null) : null;
        OnGetControlArgs args = new OnGetControlArgs(this, key, created);
        fire(p -> p.onGetControl(args));
        control = args.getControl();
        if (control != null) {
            controls.put(key, control);
        }
        return (T) control;
    }

    private boolean isField(String key) {
        MainEntityType type = model == null ? meta.getEntityType() : model.getDataEntityType();
        return type.getProperty(key) != null || type.findEntryOf(key) != null;
    }

    private JSONObject findControlMeta(String key) {
        JSONObject found = meta.control(key);
        if (found == null) {
            for (int i = 0; i < customControlMetas.size(); i++) {
                JSONObject custom = customControlMetas.getJSONObject(i);
                if (key.equals(custom.getString("key"))) {
                    return custom;
                }
            }
        }
        return found;
    }

    /** Packages in which a control's type, the simple name of its class, is looked up. */
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control", "kd.bos.form.container",
        "kd.bos.form.control.embedform", "kd.bos.form.field", "kd.bos.list", "kd.bos.filter", "kd.bos.ext.form.control"};

    /** Builds a control and its children from a control's metadata; its type names its class. */
    protected Control createControl(JSONObject controlMeta) {
        String type = controlMeta.getString("type");
        Control control = null;
        for (String controlPackage : CONTROL_PACKAGES) {
            try {
                control = (Control) Class.forName(controlPackage + "." + (type == null ? "Control" : type))
                    .getDeclaredConstructor().newInstance();
                break;
            } catch (ClassNotFoundException e) {
                // look in the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create control " + type, e);
            }
        }
        if (control == null) {
            throw new IllegalArgumentException("Unknown control type " + type);
        }
        newControl(control, controlMeta.getString("key"), controlMeta.getString("name"));
        JSONArray items = controlMeta.getJSONArray("items");
        if (control instanceof Container && items != null) {
            for (int i = 0; i < items.size(); i++) {
                ((Container) control).getItems().add(createControl(items.getJSONObject(i)));
            }
        }
        return control;
    }

    private Control newControl(Control control, String key, String name) {
        control.setKey(key);
        control.setName(name);
        control.setView(this);
        return control;
    }

    @Override
    public Control getRootControl() {
        if (root == null) {
            root = (Container) newControl(new Container(), parameter.getFormId(), meta.name());
            JSONArray items = meta.controls();
            for (int i = 0; i < items.size(); i++) {
                root.getItems().add(createControl(items.getJSONObject(i)));
            }
        }
        return root;
    }

    @Override
    public IFormView getParentView() {
        return SessionManager.getCurrent().getView(parameter.getParentPageId());
    }

    /** The top page of the chain of parents, or this page when it has no parent. */
    @Override
    public IFormView getMainView() {
        IFormView main = this;
        while (main.getParentView() != null) {
            main = main.getParentView();
        }
        return main;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /** The stand-in keeps the live parameter object, so there is nothing more to cache. */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            // This is recorded on the page state only, as are the other display calls below; the
            // platform sends them to the browser.
            state.setVisible(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            state.setEnabled(key, enable);
        }
    }

    /** Enables or locks the cells of one entry row, recorded under "<key>#<row>". */
    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            state.setEnabled(key + "#" + row, enable);
        }
    }

    @Override
    public void updateView(String key, int row) {
        state.getUpdatedKeys().add(key + "#" + row);
    }

    @Override
    public void updateView() {
        // A refresh of the whole page is recorded as the empty key.
        state.getUpdatedKeys().add("");
    }

    @Override
    public void updateView(String key) {
        state.getUpdatedKeys().add(key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> props) {
        state.getControlMetadata().computeIfAbsent(key, k -> new HashMap<>()).putAll(props);
    }

    @Override
    public void showTipNotification(String message) {
        state.notify("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        state.notify("error", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        state.notify("success", message);
    }

    @Override
    public void showForm(FormShowParameter shown) {
        if (shown.getParentPageId() == null) {
            shown.setParentPageId(getPageId());
        }
        if (shown.getParentFormId() == null) {
            shown.setParentFormId(parameter.getFormId());
        }
        // The form is only recorded here; the platform opens it in the browser.
        state.getShownForms().add(shown);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        state.setConfirm(message, listener, buttons(options));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        state.setConfirm(message, listener, buttons(options));
    }

    /**
     * The detail, confirm types and button names are dropped here, though the platform shows them
     * in the box.
     */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        state.setConfirm(message, listener, buttons(options));
    }

    /** The buttons of a box, by its options; an OKCancel box's OK button answers Yes. */
    private static Set<MessageBoxResult> buttons(MessageBoxOptions options) {
        String offered = options == MessageBoxOptions.OKCancel ? "YesCancel" : options.name();
        Set<MessageBoxResult> buttons = EnumSet.noneOf(MessageBoxResult.class);
        for (MessageBoxResult result : MessageBoxResult.values()) {
            if (offered.contains(result.name())) {
                buttons.add(result);
            }
        }
        return buttons;
    }

    @Override
    public void showOperationResult(OperationResult result, String operateName) {
        state.notify("result", operateName + (result.isSuccess() ? " " : " failed: ")
            + (result.getMessage() == null ? "" : result.getMessage()));
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return runOperation(operateKey, OperateOption.create(), new ListSelectedRowCollection());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return runOperation(operateKey, option, new ListSelectedRowCollection());
    }

    /**
     * Runs an operation as the host does: beforeDoOperation on every plugin (a cancel stops it),
     * then the operation by its type in the metadata, then afterDoOperation with the result.
     */
    public OperationResult runOperation(String operateKey, OperateOption option, ListSelectedRowCollection rows) {
        FormOperate operate = new FormOperate(operateKey, meta.operationType(operateKey), this, rows, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.beforeDoOperation(before);
            if (before.isCancel()) {
                OperationResult cancelled = new OperationResult();
                cancelled.setSuccess(false);
                return cancelled;
            }
        }
        OperationResult result = doOperation(operate);
        state.notify("operation", operateKey + (result.isSuccess() ? " succeeded" : " failed"));
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, result)));
        return result;
    }

    /** The work of an operation by its type: save, delete, refresh, close; others change nothing. */
    protected OperationResult doOperation(FormOperate operate) {
        OperationResult result = new OperationResult();
        switch (operate.getType()) {
            // Save and delete write straight to the DataStore here, with none of the validators or
            // operation plugins that the platform's operation service runs.
            case "save":
                result.getSuccessPkIds().add(DataStore.get().save(model.getDataEntity()));
                model.setDataChanged(false);
                break;
            case "delete":
                DataStore.get().delete(getEntityId(), model.getDataEntity().getPkValue());
                result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
                break;
            case "refresh":
                Object pk = model.getDataEntity().getPkValue();
                if (pk != null && DataStore.get().load(model.getDataEntityType().getName(), pk) != null) {
                    model.load(pk);
                }
                bindData();
                break;
            case "close":
                close();
                break;
            default:
                break;
        }
        return result;
    }

    /** The page's proxy to the browser: actions are recorded, entry selections read from the page. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceType) {
        if (FormViewPluginProxy.class.equals(serviceType)) {
            return (T) new FormViewPluginProxy(plugins);
        }
        // Only these two service types are served here and any other throws, whereas the
        // platform's view supplies more services.
        if (!IClientViewProxy.class.equals(serviceType)) {
            throw new IllegalArgumentException("No service " + serviceType);
        }
        return (T) new IClientViewProxy() {
            @Override
            public void addAction(String action, Object value) {
                state.getClientActions().add(new Object[] {action, value});
            }

            @Override
            public EntryState getEntryState(String entryKey) {
                return new EntryState(state.getEntrySelection(entryKey));
            }
        };
    }

    /** The stand-in records each page's actions on its own state as they happen; nothing is left to push. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** The browser downloads the file: recorded as a "download" client action. */
    @Override
    public void download(String url) {
        state.getClientActions().add(new Object[] {"download", url});
    }

    /** A loading mask: recorded as "showLoading" with its tip, then "hideLoading". */
    @Override
    public void showLoading(LocaleString tip, int delay) {
        // The delay is dropped here; the platform waits that long before showing the mask.
        state.getClientActions().add(new Object[] {"showLoading", tip.getLocaleValue()});
    }

    @Override
    public void hideLoading() {
        state.getClientActions().add(new Object[] {"hideLoading", null});
    }

    /**
     * Closes the page: beforeClosed on every plugin (a cancel keeps it open), pageRelease, then the
     * parent's close callback (its plugin, or the plugin of the class it names) with the data the page returned.
     */
    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        state.setClosed(true);
        fire(p -> p.pageRelease(new EventObject(this)));
        SessionManager.getCurrent().remove(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        IFormView parent = getParentView();
        if (callBack != null && parent instanceof FormView) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
            ((FormView) parent).fire(p -> {
                if (p == callBack.getPlugin() || p.getClass().getName().equals(callBack.getPlugin())) {
                    p.closedCallBack(event);
                }
            });
        }
    }
}
