/*
 * Callback that TreeAdapter invokes with the clicked visible node and its list position, after
 * that node has been toggled.
 */
package tree;

public interface NodeVisitor {
	public void visit(TreeNode node, int index);
}
