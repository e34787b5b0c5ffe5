/*
 * Decides from the show parameters whether a view belongs to a history page and, for list views,
 * whether it is the history list or the current list.
 */
package kd.swc.hsbp.business.historynew;

import org.apache.commons.collections.MapUtils;

import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 历史版本页面判断：页面参数 isHistoryPage 非空即为从历史记录打开的页面
 */
public final class BaseDataHisHelper {

    private static final String IS_HISTORY_PAGE = "isHistoryPage";

    private BaseDataHisHelper() {
    }

    /**
     * 是否历史版本页面（编辑页或列表）
     */
    public static boolean isHisPage(IFormView view) {
        // MapUtils supplies empty text when the parameter is absent. Any non-empty value, even the
        // text false, marks a history page.
        return SWCStringUtils.isNotEmpty(MapUtils.getString(view.getFormShowParameter().getCustomParams(), IS_HISTORY_PAGE, ""));
    }

    /**
     * 是否历史版本列表
     */
    public static boolean isHisList(IFormView view) {
        return view instanceof IListView && isHisPage(view);
    }

    /**
     * 是否当前版本列表
     */
    public static boolean isCurrList(IFormView view) {
        // A view that is not a list returns false both here and in isHisList.
        return view instanceof IListView && !isHisPage(view);
    }
}
