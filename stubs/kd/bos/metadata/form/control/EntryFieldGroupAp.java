/* Stand-in for the platform's column group design item of an entry grid: a caption over its columns. */
package kd.bos.metadata.form.control;

public class EntryFieldGroupAp extends EntryAp {

    @Override
    protected String getType() {
        return "EntryFieldGroup";
    }
}
