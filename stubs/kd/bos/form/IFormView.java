/* Stand-in for the platform's view of an open form, as plugins see it. */
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    Control getRootControl();

    IFormView getParentView();

    IFormView getMainView();

    IPageCache getPageCache();

    void cacheFormShowParameter();

    OperationStatus getStatus();

    void setStatus(OperationStatus status);

    IFormView getViewNoPlugin(String pageId);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    void setEnable(Boolean enable, int row, String... keys);

    void updateView(String key, int row);

    void updateControlMetadata(String key, Map<String, Object> props);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showForm(FormShowParameter parameter);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showOperationResult(OperationResult result, String operateName);

    void returnDataToParent(Object data);

    <T> T getService(Class<T> serviceType);

    void close();

    void sendFormAction(IFormView view);

    void download(String url);

    void showLoading(LocaleString tip, int delay);

    void hideLoading();
}
