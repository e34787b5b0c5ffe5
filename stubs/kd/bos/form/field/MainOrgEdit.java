/* Stand-in for the platform's main organisation field editor. */
package kd.bos.form.field;

public class MainOrgEdit extends FieldEdit {
}
