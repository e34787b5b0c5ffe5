/*
 * Checks view permission for the open form and resolves which application those checks run under.
 * The check first requires function permission on the form's entity. Then, only for bill pages
 * with a primary key when data checking is asked for, it requires that the row passes the user's
 * data rule. The application comes from the checkRightAppId open parameter when set, else the
 * entity's own app. The other helpers turn an app number into an id and wrap a data rule as a
 * filter list.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.app.AppInfo;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 薪酬权限服务帮助类
 */
public final class SWCPermissionServiceHelper {

    /**
     * 查看权限项
     */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private SWCPermissionServiceHelper() {
    }

    /**
     * 校验当前表单的功能权限（查看），isCheckData 为 true 时同时校验打开的数据是否在用户的数据权限内，无权限时抛出异常
     */
    public static void checkCancelDataAndFunctionRightWithException(IFormView view, boolean isCheckData) {
        FormShowParameter parameter = view.getFormShowParameter();
        String entityNumber = view.getEntityId();
        // The app is resolved before any check, so a checkRightAppId open parameter redirects both
        // the function and the data check.
        String appId = getCheckRightAppId(parameter, EntityMetadataCache.getDataEntityType(entityNumber).getAppId());
        long userId = RequestContext.get().getCurrUserId();
        // Any result other than 1 counts as no permission.
        if (PermissionServiceHelper.checkFunctionPermission(userId, appId, entityNumber, PERM_ITEM_VIEW) != 1) {
            throw new KDBizException(ResManager.loadKDString("无“{0}”的查看权限，请联系管理员。",
                "SWCPermissionServiceHelper_0", "swc-hsbp-business", entityNumber));
        }
        // Only bill pages carry a primary key; for other pages the data check is skipped.
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (!isCheckData || pkId == null) {
            return;
        }
        QFilter dataRule = PermissionServiceHelper.getDataRule(userId, appId, entityNumber, PERM_ITEM_VIEW);
        // A null data rule means no restriction. Otherwise the row must be found with both the id
        // condition and the rule applied.
        if (dataRule != null && !QueryServiceHelper.exists(entityNumber, new QFilter[] {new QFilter("id", "=", pkId), dataRule})) {
            throw new KDBizException(ResManager.loadKDString("无该数据的查看权限，请联系管理员。",
                "SWCPermissionServiceHelper_1", "swc-hsbp-business"));
        }
    }

    /**
     * 权限校验应用：打开参数 checkRightAppId 优先，否则为默认应用
     */
    public static String getCheckRightAppId(FormShowParameter parameter, String defaultAppId) {
        // The parameter is cast to String, and both null and empty fall back to the default app.
        String checkRightAppId = (String) parameter.getCustomParam("checkRightAppId");
        return SWCStringUtils.isEmpty(checkRightAppId) ? defaultAppId : checkRightAppId;
    }

    /**
     * 权限校验应用：页面打开参数 checkRightAppId 优先，否则为默认应用
     */
    public static String getCheckRightAppId(IFormView view, String defaultAppId) {
        return getCheckRightAppId(view.getFormShowParameter(), defaultAppId);
    }

    /**
     * 应用id：传入的是应用编码时转换为该应用的id，否则原样返回
     */
    public static String getAppIdByAppIdOrAppNumber(String appIdOrNumber) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appIdOrNumber);
        // When the cache knows no app for the value, it is treated as already being an id and
        // returned as given.
        return appInfo == null ? appIdOrNumber : appInfo.getId();
    }

    /**
     * 当前用户在应用、实体、权限项上的数据规则过滤条件；无数据规则时为空列表，即不限制
     */
    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entityNumber, String permItemId) {
        // The list holds zero or one filter, so callers can pass it straight into query filters.
        List<QFilter> filters = new ArrayList<>(1);
        QFilter dataRule = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), appId, entityNumber, permItemId);
        if (dataRule != null) {
            filters.add(dataRule);
        }
        return filters;
    }
}
