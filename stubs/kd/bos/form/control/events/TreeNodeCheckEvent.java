/* Stand-in for the platform's event of a tree node being checked. */
package kd.bos.form.control.events;

public class TreeNodeCheckEvent extends TreeNodeEvent {

    public TreeNodeCheckEvent(Object source, Object nodeId) {
        super(source, nodeId);
    }
}
