/*
 * Stand-in for the platform's tree control: the nodes it shows (a node added with an id already
 * shown replaces it), the checked and focused nodes, and the listeners told of clicks and checks.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private String focusNodeId;
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        checkListeners.add(listener);
    }

    /** The root nodes the tree shows. */
    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void addNodes(List<TreeNode> added) {
        for (TreeNode node : added) {
            nodes.removeIf(shown -> shown.getId().equals(node.getId()));
            nodes.add(node);
        }
    }

    public void deleteAllNodes() {
        nodes.clear();
    }

    /** Sets the text of the shown node with the same id. */
    public void updateNode(TreeNode node) {
        TreeNode shown = find(nodes, node.getId());
        if (shown != null) {
            shown.setText(node.getText());
        }
    }

    private static TreeNode find(List<TreeNode> list, String id) {
        for (TreeNode node : list == null ? new ArrayList<TreeNode>() : list) {
            TreeNode found = id.equals(node.getId()) ? node : find(node.getChildren(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void focusNode(TreeNode node) {
        focusNodeId = node.getId();
    }

    public String getFocusNodeId() {
        return focusNodeId;
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public void uncheckNodes(List<String> ids) {
        treeState.getCheckedNodeIds().removeAll(new ArrayList<>(ids));
    }

    /** Called by the stand-in host when the user clicks a node: it takes the focus, then listeners hear. */
    public void fireClick(String nodeId) {
        focusNodeId = nodeId;
        for (TreeNodeClickListener listener : new ArrayList<>(clickListeners)) {
            listener.treeNodeClick(new TreeNodeEvent(this, nodeId));
        }
    }

    /** Called by the stand-in host when the user ticks nodes. */
    public void fireCheck(String... nodeIds) {
        treeState.getCheckedNodeIds().addAll(Arrays.asList(nodeIds));
        for (String nodeId : nodeIds) {
            for (TreeNodeCheckListener listener : new ArrayList<>(checkListeners)) {
                listener.treeNodeCheck(new TreeNodeCheckEvent(this, nodeId));
            }
        }
    }
}
