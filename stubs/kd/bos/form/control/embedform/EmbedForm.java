/* Stand-in for the platform's embedded form control: a panel that shows another form inside a page. */
package kd.bos.form.control.embedform;

import kd.bos.form.control.Control;

public class EmbedForm extends Control {
}
