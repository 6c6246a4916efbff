/*
 * Tree node that carries an id and a parent id used for linking, the links themselves (a parent
 * and a live child list), an expansion flag (checked) and a separate selection flag. TreeUtils
 * builds the links and reads checked to decide visibility; TreeAdapter toggles checked and
 * selected.
 */
package tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeNode<T> implements Serializable{
    public boolean visible;
    public String label;
    private String id;

    private String parentId;

    public int expandedIndex = -1;

    public int collapsedIndex = -1;

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    private String code;

    public void setCode(String code) {
		this.code = code;
	}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean enabled;

	public void setLocked(boolean locked) {
		this.locked = locked;
	}



    /**
     * Returns the live list, not a copy; linking and the adapter add to it and clear it directly.
     */
    public List<TreeNode> getChildren() {
        return children;
    }

    private boolean selected;

    private boolean checked = false;

    /**
     * Stays -1 until TreeUtils.selectRoots sets it to expandedIndex, collapsedIndex, or -1 for a
     * leaf.
     */
    private int displayIndex = -1;

    private List<TreeNode> children = new ArrayList<TreeNode>();

    private String name;

    private TreeNode parent;

    /**
     * Read by TreeUtils.collectNodes: only nodes with this flag are opened during the initial
     * flatten.
     */
    public boolean autoExpand = true;

    public String getId() {
        return id;
    }

    public int getDisplayIndex() {
        return displayIndex;
    }

    /**
     * Counts parent links recursively: a root is 0, its child 1, a grandchild 2.
     */
    public int getDepth(){
        if(parent ==null)
            return 0;
        else{
            return parent.getDepth()+1;
        }
    }

    public String getLabel(){
        return label;
    }

    public String getName() {
        return name;
    }

    public TreeNode getParent() {
        return parent;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    public boolean isParentChecked() {
        if (parent == null) {
            return false;
        }
        return parent.isChecked();
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isEnabled() {
        return enabled;
    }
	public boolean locked = false;

	public boolean isLocked() {
		return locked;
	}

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Unchecking cascades to every descendant, while checking touches only this node. Collapsing a
     * node therefore collapses its whole subtree, and reopening it shows only its direct children.
     */
    public void setChecked(boolean checked){
        this.checked = checked;
        if(!checked)
            for(TreeNode treeNode: this.children){
                treeNode.setChecked(checked);
            }
    }

    public void setDisplayIndex(int displayIndex) {
        this.displayIndex = displayIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label){
        this.label=label;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }
}
