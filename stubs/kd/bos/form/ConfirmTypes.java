/* Stand-in for the platform's kinds of confirmation box. */
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
