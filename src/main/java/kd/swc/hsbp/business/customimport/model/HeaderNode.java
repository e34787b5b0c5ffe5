/*
 * Tree node for one header cell. Its name, full name and column index are fixed at construction,
 * while whoever builds the tree adds children through the list that getChildren returns.
 */
package kd.swc.hsbp.business.customimport.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Excel 表头节点：多行表头中的一个单元格（合并单元格算一个），子节点为其下一行覆盖的单元格；
 * 叶子节点对应一列数据，全名为从根到叶的名称以“/”连接
 */
public class HeaderNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String fullName;
    private final int colIndex;
    private final List<HeaderNode> children = new ArrayList<>();

    public HeaderNode(String name, String fullName, int colIndex) {
        this.name = name;
        this.fullName = fullName;
        this.colIndex = colIndex;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * 节点起始列下标（从0开始），叶子节点即数据列下标
     */
    public int getColIndex() {
        return colIndex;
    }

    public List<HeaderNode> getChildren() {
        return children;
    }

    public boolean isLeaf() {
        // A node stops being a leaf as soon as a child is added to the list from getChildren.
        return children.isEmpty();
    }
}
