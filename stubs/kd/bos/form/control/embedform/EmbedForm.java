/*
 * Stand-in for the platform's embedded form control: a panel that shows another form inside a page,
 * the form named by formId in the control's metadata.
 */
package kd.bos.form.control.embedform;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class EmbedForm extends Control {

    /** Shows the panel's form in the panel again. */
    public void showForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(((FormView) getView()).getMeta().control(getKey()).getString("formId"));
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(getKey());
        getView().showForm(parameter);
    }
}
