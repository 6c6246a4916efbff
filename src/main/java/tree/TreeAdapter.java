/*
 * List adapter that shows a tree as an indented flat list and expands or collapses nodes on click.
 * The constructor links the given nodes through TreeUtils, flattens them depth-first into allNodes
 * and derives visibleNodes, which then drives the adapter methods. Each click toggles a node's
 * checked flag, rebuilds visibleNodes from allNodes and refreshes the list. Selection is separate
 * from expansion: setNodeSelected pushes a selected state down to descendants and up to ancestors.
 * Subclasses supply each row through getItemView.
 */
package tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 树适配器
 * 
 */
public abstract class TreeAdapter extends BaseAdapter {
	private NodeVisitor clickListener;

	protected List<TreeNode> visibleNodes = new ArrayList<TreeNode>();

	protected List<TreeNode> allNodes = new ArrayList<TreeNode>();

	protected LayoutInflater inflater;

	private int rootLevel = 0;

	private int expandedIndex = -1;

	private int collapsedIndex = -1;

	protected Context context;

	public TreeAdapter(ListView listView, Context contex, List<TreeNode> items,int rootLevel,int expandedIndex,int collapsedIndex) {
		this.expandedIndex = expandedIndex;
		this.collapsedIndex = collapsedIndex;
		//所有节点清除下级节点设置展开收缩索引
		for (TreeNode node:items){
			// Children are cleared first because linking appends to each node's child list, so
			// nodes reused from an earlier adapter would otherwise get duplicate children.
			node.getChildren().clear();
			node.expandedIndex = expandedIndex;
			node.collapsedIndex = collapsedIndex;
		}

		this.rootLevel = rootLevel;

		this.context = contex;
		// rootLevel doubles as the expand depth for nodes with autoExpand set. Roots count as
		// level 1, so a value of 1 opens the roots and shows their children, while 0 shows roots
		// only.
		this.allNodes = TreeUtils.flattenTree(items,rootLevel);
		visibleNodes = TreeUtils.selectRoots(allNodes);
		this.inflater = LayoutInflater.from(contex);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long arg3) {
				// 展开与折叠
				toggleNode(index);
				// 调用外部实现的click实现
				if (clickListener != null) {
					// Toggling only changes entries after index, because children follow their
					// parent in the depth-first list, so get(index) still returns the clicked
					// node.
					clickListener.visit(visibleNodes.get(index), index);
				}
			}

		});
	}

	/**
	 * Selecting marks every ancestor as selected. Deselecting clears a node only when none of its
	 * children is still selected, then walks on upward. For example, a parent with selected
	 * children A and B stays selected when A is cleared.
	 */
	private void  propagateSelection(TreeNode child,boolean value){


		if (value) {
			child.setSelected(value);
			if (child.getParent() != null) {
				propagateSelection(child.getParent(), value);
			}
		} else {
			boolean valid = false;
			List<TreeNode> children = child.getChildren();
			for (TreeNode childNode : children) {
				if (childNode.isSelected()) {
					valid = true;
				}
			}
			if (!valid) {
				child.setSelected(value);
			}
			if (child.getParent() != null) {
				propagateSelection(child.getParent(), value);
			}
		}
	}

	public void toggleNode(int index) {
		TreeNode node = visibleNodes.get(index);
		// Leaves have nothing to expand and are ignored.
		if(node==null||node.isLeaf())
			return;

		node.setChecked(!node.isChecked());

		visibleNodes = TreeUtils.selectRoots(allNodes);

		notifyDataSetChanged();
	}

	public List<TreeNode> getAllNodes() {
		if (allNodes == null)
			allNodes = new ArrayList<TreeNode>();
		return allNodes;
	}

	protected void setNodeSelected(TreeNode node, boolean value) {
		node.setSelected(value);
		setSelectedRecursive(node,value);
		if (node.getParent() != null) {
			propagateSelection(node.getParent(), value);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 递归设置下级节点的状态
	 */
	public <T> void setSelectedRecursive(TreeNode<T> node, boolean value) {
		// Both branches set the node itself; non-leaves then recurse so the whole subtree ends up
		// with the same value.
		if (!node.isLeaf()) {
			node.setSelected(value);
			List<TreeNode> children = node.getChildren();
			for (TreeNode childNode : children) {
				setSelectedRecursive(childNode, value);
			}
			return;
		}
		node.setSelected(value);
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
		TreeNode node = visibleNodes.get(position);

		View view = getItemView(node, position, convertView, parent);

		// Indents 30 pixels per depth level, replacing any padding getItemView set; roots get
		// none.
		view.setPadding(node.getDepth()*30,3,3,3);
		
		
		return view;
	}

	public abstract View getItemView(TreeNode node, int position, View convertView, ViewGroup parent);

}
