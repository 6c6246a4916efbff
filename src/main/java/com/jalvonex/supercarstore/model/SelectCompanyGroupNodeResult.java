/*
 * Wraps a list of TreeNode entries from the tree package.
 */
package com.jalvonex.supercarstore.model;

import tree.TreeNode;

import java.io.Serializable;
import java.util.List;

public class SelectCompanyGroupNodeResult implements Serializable {
	public List<TreeNode> nodeList;
}
