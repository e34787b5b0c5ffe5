/*
 * Builds the show parameters for the shared empty placeholder form and applies them to that form's
 * controls once it is open. A caller creates an instance with a page-type enum, a target container
 * and a show type, may call setShowMessage, then shows getFormShowParameter(). initPage reads the
 * same custom parameter keys (page type, card name, prompt text) back from the opened view and
 * sets up labels, image and visibility. buildCardNameValue is a separate helper that builds the
 * message text from a record status and a page number by reading the file detail display setting.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 档案界面 默认空页面
 * 
 *
 */
public class FileDefaultEmptyPage {

    /**
     * pagenumber
     */
    private static final String PAGE_NUMBER = "hsas_defaultemptypage";

    /**
     * 页面标识
     */
    public static final String PAGE_TYPE_PARAM = "pageTypeParam";

    /**
     * 空页面提示文本控件key
     */
    public static final String LBL_CONTENT = "nodatalblcontent";

    /**
     * 空页面 图片控件key
     */
    public static final String IMAGE = "image";

    /**
     * 卡片名称
     */
    public static final String CARD_NAME = "cardname";

    /**
     * 新增标签key
     */
    public static final String NEW_LABEL = "newlabel";

    /**
     * 点标签key
     */
    public static final String DOT_LABEL = "dotlabel";

    /**
     * 新增面板控件key
     */
    public static final String NEW_FLEX_PANEL_AP = "flexpanelap";

    /**
     * Created once per instance and changed by the constructor and setShowMessage;
     * getFormShowParameter returns this same object, so changes made after it is handed out still
     * reach the caller.
     */
    private FormShowParameter formShowParameter = new FormShowParameter();

    /**
     * The form id is always the fixed empty page. A blank target key is skipped so the open style
     * keeps its default. The enum's page type value is stored so that setShowMessage and initPage
     * can map it back to the enum.
     */
    public FileDefaultEmptyPage(FileDefaultEmptyPageEnum defaultEmptyPageEnum, final String targetKey,
        final ShowType showType) {
        this.formShowParameter.setFormId(PAGE_NUMBER);
        this.formShowParameter.getOpenStyle().setShowType(showType);
        if (SWCStringUtils.isNotEmpty(targetKey)) {
            this.formShowParameter.getOpenStyle().setTargetKey(targetKey);
        }
        this.formShowParameter.setCustomParam(PAGE_TYPE_PARAM, defaultEmptyPageEnum.getPageType());
    }

    /**
     * 设置 提示信息
     * 
     * @param showMessage
     */
    public void setShowMessage(String showMessage) {
        // The stored page type decides where the message goes: the view type writes the prompt
        // label text and the new type writes the card name. Any other type drops the message.
        Object customParam = this.formShowParameter.getCustomParam(PAGE_TYPE_PARAM);
        FileDefaultEmptyPageEnum defaultEmptyPageEnum = FileDefaultEmptyPageEnum.getPageType((int)customParam);
        if (FileDefaultEmptyPageEnum.VIEW_DATA_PAGE_TYPE == defaultEmptyPageEnum) {
            this.setNoDataLabelContent(showMessage);
        } else if (FileDefaultEmptyPageEnum.NEW_DATA_PAGE_TYPE == defaultEmptyPageEnum) {
            this.setCardNameValue(showMessage);
        }
    }

    /**
     * 设置卡片名称
     * 
     * @param cardNameValue
     */
    private void setCardNameValue(String cardNameValue) {
        this.formShowParameter.setCustomParam(CARD_NAME, cardNameValue);
    }

    /**
     * 设置 空页面提示文本
     * 
     * @param noDataLabelContentValue
     */
    private void setNoDataLabelContent(String noDataLabelContentValue) {
        this.formShowParameter.setCustomParam(LBL_CONTENT, noDataLabelContentValue);
    }

    /**
     * Exposes the live custom parameter map of the show parameter, including any message already
     * set.
     */
    public Map<String, Object> getCustomParams() {
        return this.formShowParameter.getCustomParams();
    }

    public FormShowParameter getFormShowParameter() {
        return this.formShowParameter;
    }

    /**
     * 页面控件 初始化
     * 
     * @param view
     */
    public static void initPage(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam(PAGE_TYPE_PARAM);
        // An unmapped page type throws a KDException with a localized message before any control
        // is touched.
        FileDefaultEmptyPageEnum defaultEmptyPageEnum = FileDefaultEmptyPageEnum.getPageType((Integer)customParam);
        if (defaultEmptyPageEnum == null) {
            throw new KDException(
                new ErrorCode("", ResManager.loadKDString("薪资档案页面异常，请联系管理员。", "FileDefaultEmptyPage_1",
                    "swc-hsbp-formplugin", new Object[0])),
                new Object[0]);
        }
        // 设置 标签文本
        String cardNameLabelValue = (String)formShowParameter.getCustomParam(CARD_NAME);
        // Each label is set only when its parameter is non-empty, so the form's designed text
        // stays otherwise. Normally only one of the two is present, depending on which branch
        // setShowMessage took.
        if (SWCStringUtils.isNotEmpty(cardNameLabelValue)) {
            Label label = view.getControl(CARD_NAME);
            label.setText(cardNameLabelValue);
        }
        String noDataLabelValue = (String)formShowParameter.getCustomParam(LBL_CONTENT);
        if (SWCStringUtils.isNotEmpty(noDataLabelValue)) {
            Label label = view.getControl(LBL_CONTENT);
            label.setText(noDataLabelValue);
        }
        // The image URL comes from the enum for every valid type. After that, the view type hides
        // the new-entry panel and the new type hides the prompt label, so each type shows only one
        // of the two areas.
        Image image = view.getControl(IMAGE);
        image.setUrl(defaultEmptyPageEnum.getImageUrl());
        // 显示隐藏 空标签
        if (defaultEmptyPageEnum == FileDefaultEmptyPageEnum.VIEW_DATA_PAGE_TYPE) {
            // 查看 的空页面
            view.setVisible(Boolean.FALSE, NEW_FLEX_PANEL_AP);
        } else if (defaultEmptyPageEnum == FileDefaultEmptyPageEnum.NEW_DATA_PAGE_TYPE) {
            // 新增 的空页面
            view.setVisible(Boolean.FALSE, LBL_CONTENT);
        }
    }

    /**
     * 构造卡片标题名称
     * 
     * @param dynamicObjectStatus
     * @param pageNumber
     * @return
     */
    public static String buildCardNameValue(final String dynamicObjectStatus, final String pageNumber) {
        String pre;
        // Status "E" selects the "无%s" pattern. Any other status, null included, selects "暂无%s".
        if (SWCStringUtils.equals(dynamicObjectStatus, "E")) {
            pre = ResManager.loadKDString("无%s", "DefaultEmptyPage_1", "swc-hsas-business", new Object[0]);
        } else {
            pre = ResManager.loadKDString("暂无%s", "DefaultEmptyPage_0", "swc-hsas-business", new Object[0]);
        }
        String pageName = null;
        // Loads only the pageembedflexname field of the display setting whose pagenumber matches.
        // When no row is found, pageName stays null.
        QFilter filter = new QFilter("pagenumber", "=", pageNumber);
        // 查出 页面名称
        DynamicObject setDy = BusinessDataServiceHelper.loadSingle("hsbs_filedetaildisplayset",
            "pageembedflexname", new QFilter[] {filter});
        if (setDy != null) {
            pageName = setDy.getString("pageembedflexname");
        }
        // Locale.ROOT keeps the formatting independent of the server locale, and the page name
        // fills the single %s. For example, "暂无%s" with name X gives "暂无X".
        return String.format(Locale.ROOT, pre, pageName);
    }
}
