/* Stand-in for the platform's listener of clicks on tree nodes. */
package kd.bos.form.control.events;

public interface TreeNodeClickListener {

    void treeNodeClick(TreeNodeEvent evt);
}
