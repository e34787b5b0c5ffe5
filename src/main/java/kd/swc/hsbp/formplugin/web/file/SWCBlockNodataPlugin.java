/*
 * Plugin for the empty placeholder form shown inside a parent's embedded panel when that panel has
 * no data. Before binding, it titles the "insertflex" area with the embedded control's name and
 * fills both the card and prompt labels with "暂无<name>". It also picks a view or new layout from
 * "status" and "isOnlyView". Clicking "newlabel" opens the form named by "embedform_refformid" in
 * the same parent panel, passing on all custom parameters. It then records the new page id in the
 * parent's page cache under "pageids", keyed by form id.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.cache.SWCPageCache;

/**
 * hsas档案界面，档案中嵌入页面的，空页面
 * 
 */
public final class SWCBlockNodataPlugin extends AbstractFormPlugin {

    /**
     * 标识新增页面实体名称 的控件key
     */
    public static final String NEW_FLEX_PANEL_AP = "flexpanelap";
    /**
     * 空页面 图片控件key
     */
    public static final String IMAGE = "image";
    /**
     * 卡片名称
     */
    public static final String CARD_NAME = "cardname";
    /**
     * 空页面提示文本控件key
     */
    public static final String LBL_CONTENT = "nodatalblcontent";

    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);

        // 获取参数
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = parameter.getCustomParams();
        String parentPageId = parameter.getParentPageId();
        // The parent view is fetched by parentPageId. embedForm is used without a null check, so
        // this form must be opened with "embedform_panel" naming an existing control in the
        // parent.
        EmbedForm embedForm = this.getView().getViewNoPlugin(parentPageId)
            .getControl(String.valueOf(customParams.get("embedform_panel")));
        // 修改ToolBar名称
        Map<String, Object> props = new HashMap<>(1);
        props.put("text", embedForm.getName());

        this.getView().updateControlMetadata("insertflex", props);
        String status = (String)customParams.get("status");
        String isOnlyView = (String)customParams.get("isOnlyView");

        String imageUrl = "/images/pc/emotion/pt_wsj_168_96.png";

        // The layout defaults to NEW. Status "E" or "B", or isOnlyView "true", switches it to
        // VIEW. For example, status "A" with no isOnlyView stays NEW.
        String pageType = "NEW";
        // 页面操作状态, 查看
        if ("E".equals(status) || "B".equals(status)
            || "true".equals(isOnlyView)) {
            // *****查看状态*****
            pageType = "VIEW";
            imageUrl = "/images/pc/emotion/pt_wsj_168_96.png";
        }
        Label label = this.getView().getControl(CARD_NAME);
        // One resource pattern, with the embedded control's name as its argument, supplies the
        // same text to both labels.
        String cardNameLabelValue = ResManager.loadKDString("暂无%s", "SWCBlockNodataPlugin_0", "swc-hsbp-formplugin",
            new Object[] {embedForm.getName().toString()});
        label.setText(cardNameLabelValue);

        Label labelContext = this.getView().getControl(LBL_CONTENT);
        labelContext.setText(cardNameLabelValue);

        Image image = this.getView().getControl(IMAGE);
        image.setUrl(imageUrl);

        // pageType only ever holds VIEW or NEW, so exactly one branch runs. VIEW hides the
        // new-entry panel and NEW hides the prompt label.
        if (isViewPage(pageType)) {
            // 显示 文字+标签
            this.getView().setVisible(Boolean.FALSE, NEW_FLEX_PANEL_AP);
        } else if ("NEW".equals(pageType)) {
            // 显示 空标签
            this.getView().setVisible(Boolean.FALSE, LBL_CONTENT);
        }
    }

    private static boolean isViewPage(String pageType) {
        return "VIEW".equals(pageType);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only "newlabel" gets a click listener, and it is the same key click tests against
        // FileDefaultEmptyPage.NEW_LABEL.
        this.addClickListeners("newlabel");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (FileDefaultEmptyPage.NEW_LABEL.equals(key)) {
            // 标签，公用的 弹框参数
            BaseShowParameter showParameter = new BaseShowParameter();
            // 获取 表单传递的参数
            FormShowParameter formShowParameterNoData = this.getView().getFormShowParameter();
            // 获取 关联的实体名称
            String formId = (String)formShowParameterNoData.getCustomParam("embedform_refformid");
            // 嵌入的 Id
            String embedKey = (String)formShowParameterNoData.getCustomParam("embedform_panel");
            // 设置 打开的实体
            showParameter.setFormId(formId);
            // 在容器中打开
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            // 指定 嵌入的容器
            showParameter.getOpenStyle().setTargetKey(embedKey);
            // 该参数 是 传递到 AbstractFormPlugin 中使用
            showParameter.getCustomParams().putAll(formShowParameterNoData.getCustomParams());

            // The show is issued on the parent view, whose container owns the target key.
            // sendFormAction then carries the parent's queued actions along with this click's
            // response.
            IFormView parentView = this.getView()
                .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            // 弹出 实体界面
            parentView.showForm(showParameter);
            this.getView().sendFormAction(parentView);

            // Records the embedded page id under the form id in the parent's cache. A repeated
            // click for the same form id overwrites the earlier entry.
            setEmbedFormPageIdToPageCache(parentView, formId, showParameter.getPageId());
        }
    }

    /**
     * 嵌入页面pageID  PageCache
     * 
     * @param view IFormView
     * @param pageNumber 嵌入的页面实体自定义标识
     * @param pageId 嵌入的页面的pageId
     */
    private void setEmbedFormPageIdToPageCache(final IFormView view, final String pageNumber, final String pageId) {
        SWCPageCache pageCache = new SWCPageCache(view);
        // Read-modify-write: a new map is created when none is cached, and the whole map is
        // written back with put so that the added entry is stored.
        Map<String, String> pageIds = pageCache.get("pageids", Map.class);
        if (pageIds == null) {
            pageIds = new HashMap<>(10);
        }
        pageIds.put(pageNumber, pageId);
        pageCache.put("pageids", pageIds);
    }
}
