/*
 * Changes the given show parameter in place so the bill opens as a drawer whose parent page is the
 * given view's page.
 */
package kd.swc.hsbp.business.calstep;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 计算步骤页面帮助类
 */
public final class CalStepHelper {

    private CalStepHelper() {
    }

    /**
     * 从步骤列表打开的单据以抽屉方式显示在步骤页面上
     */
    public static void setPageDrawer(IFormView view, BillShowParameter parameter) {
        parameter.getOpenStyle().setShowType(ShowType.Drawer);
        parameter.setParentPageId(view.getPageId());
    }
}
