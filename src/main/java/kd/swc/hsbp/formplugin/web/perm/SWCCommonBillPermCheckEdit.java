/*
 * Hooks listener registration to run a permission helper against the current view, raising an
 * exception on failure.
 */
package kd.swc.hsbp.formplugin.web.perm;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * swc/swb 通用的单据 Edit动态表单 权限校验插件，注册监听时校验撤回数据权限和功能权限
 */
public final class SWCCommonBillPermCheckEdit extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        // The base registration runs first, so the check follows the parent's setup.
        super.registerListener(e);
        SWCPermissionServiceHelper.checkCancelDataAndFunctionRightWithException(this.getView(), true);
    }
}
