/* Stand-in for the platform's listener of checks on tree nodes. */
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {

    void treeNodeCheck(TreeNodeCheckEvent evt);
}
