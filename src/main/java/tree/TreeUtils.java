/*
 * Helpers that turn a flat list of nodes with ids and parent ids into linked trees, flatten them
 * depth-first and pick the entries to show. flattenTree links the nodes, finds the roots and
 * collects each subtree in preorder, checking shallow nodes along the way. selectRoots then keeps
 * roots and children of checked nodes, stamping each with its display index.
 */
package tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TreeUtils {
	private static <T> void collectNodes(List<TreeNode> result,
                                            TreeNode<T> from, int expandLevel, int level) {
		result.add(from);
		if(from.autoExpand) {
			// Roots are at level 1, so an expandLevel of 2 opens roots and their children; a node
			// is only ever checked here, never unchecked.
			if(expandLevel>=level)
				from.setChecked(true);
		}
		if(from.isLeaf()){
			return;
		}
		int count = from.getChildren().size();
		for (int i = 0; i < count; i++) {
			collectNodes(result, from.getChildren().get(i),expandLevel,level+1);
		}
	}

	// 建立树形结构

	/**
	 * 连接节点列表
	 */
	private static List<TreeNode> linkNodes(List<TreeNode> nodes) {
		for (int i = 0; i < nodes.size(); i++) {
			TreeNode parent = nodes.get(i);
			// Each pair is seen once with i < j, so both directions are tested in order to link a
			// child that appears in the list before its parent.
			for (int j = i + 1; j < nodes.size(); j++) {
				TreeNode child = nodes.get(j);
				// getParentId returns a String, so this test fails only for a null parent id, and
				// that case compares with == and Objects.equals instead. Here child.getId() is
				// dereferenced, so a node with a parent id needs a non-null id.
				if(child.getParentId() instanceof String) {
					if (child.getParentId().equals(parent.getId())) {
						// parent --> child
						parent.getChildren().add(child);
						child.setParent(parent);
					} else if (child.getId().equals(parent.getParentId())) {
						// child --> parent
						child.getChildren().add(parent);
						parent.setParent(child);
					}
				}
				else{
					if (child.getParentId()==parent.getId()) {
						// parent --> child
						parent.getChildren().add(child);
						child.setParent(parent);
					} else if (Objects.equals(child.getId(), parent.getParentId())) {
						// child --> parent
						child.getChildren().add(parent);
						parent.setParent(child);
					}
				}
			}
		}
		// The input list is linked in place and returned as is. With duplicate ids, a child is
		// added to every match, and setParent keeps only the last one processed.
		return nodes;
	}

	public static List<TreeNode> selectRoots(List<TreeNode> nodes) {
		List<TreeNode> result = new ArrayList<>();
		for (TreeNode treeNode : nodes) {
			// Only the direct parent is tested; grandchildren drop out on collapse because
			// setChecked(false) also unchecks the children.
			if (treeNode.isRoot() || treeNode.isParentChecked()) {
				updateDisplayIndex(treeNode);
				result.add(treeNode);
			}
		}
		return result;
	}

	/**
	 * 获取所有的根节点
	 */
	private static List<TreeNode> getRootNodes(List<TreeNode> nodes) {
		List<TreeNode> result = new ArrayList<TreeNode>();
		for (TreeNode node : nodes) {
			if (node.isRoot())
				result.add(node);
		}
		return result;
	}

	/**
	 * 将树行结构展开到列表
	 */
	public static List<TreeNode> flattenTree(List<TreeNode> nodes,int expandLevel) {
		List<TreeNode> result = null;
		ArrayList<TreeNode> items = new ArrayList<TreeNode>();

		nodes = linkNodes(nodes);

		result = getRootNodes(nodes);
		for (TreeNode from : result) {
			collectNodes(items, from,expandLevel,1);
		}

		return items;
	}

	private static void updateDisplayIndex(TreeNode treeNode) {
		if(treeNode.getChildren().size()>0&&treeNode.isChecked())
			treeNode.setDisplayIndex(treeNode.expandedIndex);
		else if(treeNode.getChildren().size()>0&&!treeNode.isChecked())
			treeNode.setDisplayIndex(treeNode.collapsedIndex);
		else
			treeNode.setDisplayIndex(-1);
	}
}
