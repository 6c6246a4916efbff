/*
 * Edits a role: its name, the shared companies it covers and the authorization codes it grants. In
 * initView it reads the role from the intent, requests the share-company list and the
 * authorization tree, flattens that tree into the nodes list of TreeNode entries linked by parent
 * id, and gives that list to a TreeListAdapter. The "all" row and the adapter's selection callback
 * keep allChecked and the check icon in step, and the company row opens a picker. save checks the
 * name and then sends the name, the comma-joined company ids and the selected codes, finishing the
 * activity with RESULT_OK on success.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AuthNode;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ListAuthDefinitionRequest;
import com.jalvonex.supercarstore.model.ParentRequest;
import com.jalvonex.supercarstore.model.RoleDetail;
import com.jalvonex.supercarstore.model.SaveOrUpdateRoleRequest;
import com.jalvonex.supercarstore.model.SelectShareCompanyResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import adapter.TreeListAdapter;
import app.task2.ShareCompanyListTask;
import app.task2.ListAuthDefinitionTask;
import app.task2.RoleSaveTask;
import tree.TreeNode;
import app.util3.CompanyUtils;

import java.util.ArrayList;
import java.util.List;

public class RoleEditFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = RoleEditFragment.class.getSimpleName();
	private EditText roleNameInput;
	private LinearLayout companyLayout;
	private TextView companyText;
	private LinearLayout allLayout;
	private ImageView checkIcon;
	private ListView authList;
	private boolean allChecked;
	private Activity activity;
	private TreeListAdapter adapter;
	private SelectShareCompanyResult selectResult;
	private RoleDetail roleDetail;
	
	/**
	 * Flat list of every authorization node, each top-level entry followed by its subtree in
	 * depth-first order; only bindAuthNodes and buildNodes add to it.
	 */
	private List<TreeNode<AuthNode>> nodes = new ArrayList<TreeNode<AuthNode>>();
	/**
	 * Scratch list for updateCheckState; refreshSelectedNodes clears it before each top-level
	 * walk.
	 */
	private List<TreeNode<AuthNode>> selectedNodes;
	/**
	 * Scratch list filled by collectDescendants, which never clears it, so callers clear it before
	 * each use.
	 */
	private List<TreeNode<AuthNode>> descendants;
	
	public RoleEditFragment() {
		selectedNodes = new ArrayList<TreeNode<AuthNode>>();
		descendants = new ArrayList<TreeNode<AuthNode>>();
	}
	
	private void findViews(View view) {
		roleNameInput = (EditText) view.findViewById(R.id.roleNameInput);
		companyLayout = (LinearLayout) view.findViewById(R.id.companyLayout);
		companyText = (TextView) view.findViewById(R.id.companyText);
		allLayout = (LinearLayout) view.findViewById(R.id.allLayout);
		checkIcon = (ImageView) view.findViewById(R.id.checkIcon);
		authList = (ListView) view.findViewById(R.id.authList);
	}

	/**
	 * A null RoleDetail means a new role, so neither request carries an id and no name is
	 * prefilled; the company row is visible only when CompanyUtils.isCentralCompany() is true.
	 */
	private void init() {
		roleDetail = (RoleDetail) activity.getIntent().getSerializableExtra("RoleDetail");
		loadShareCompanies();
		if(CompanyUtils.isCentralCompany()){
			companyLayout.setVisibility(View.VISIBLE);
		}
		else{
			companyLayout.setVisibility(View.GONE);
		}
		if(roleDetail != null){
			roleNameInput.setText(roleDetail.roleName);
			roleNameInput.setSelection(roleNameInput.length());
		}
		ListAuthDefinitionRequest request = new ListAuthDefinitionRequest();
		if(roleDetail != null){
			request.id = roleDetail.roleId;
		}
		ListAuthDefinitionTask task = new ListAuthDefinitionTask(activity, new TaskCallback<ResponseResult<List<AuthNode>>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {
				
			}

			@Override
			public void onPostExecute(ResponseResult<List<AuthNode>> result) {
				dismissProgressDialog();
				boolean success = false;
				String text = activity.getString(R.string.error_wrong_service);
				if(result != null){
					text = result.msg;
					if(result.success){
						success = true;
						// A null or empty list still counts as success but leaves the tree
						// unbound, so adapter stays null and save sends no codes.
						if(result.resultObject != null && result.resultObject.size() > 0){
							bindAuthNodes(result.resultObject);
						}
					}
				}
				if(!success){
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}
	
	/**
	 * Recursively adds every child of data as a TreeNode whose parent id is its own parent's code;
	 * pName, the top-level name, is passed unchanged to every level and stored as each node's
	 * code. For root A with child B and grandchild C, nodes gets B (parent A) and then C (parent
	 * B).
	 */
	private void buildNodes(AuthNode data, String pId, String pName) {
		if (data.children != null && data.children.size() > 0) {
			int childSize = data.children.size();
			TreeNode<AuthNode> node = null;
			AuthNode authNode = null;
			for (int i = 0; i < childSize; i++) {
				authNode = data.children.get(i);
				node = new TreeNode<AuthNode>();
				node.setId(authNode.code);
				node.setParentId(pId);
				node.setCode(pName);
				node.setName(authNode.name);
				node.setSelected(authNode.selected);
				nodes.add(node);
				buildNodes(authNode, authNode.code, pName);
			}
		}
	}
	
	/**
	 * Calls updateCheckState once per node and clears selectedNodes before each call, so the list
	 * holds only what that node's walk gathers.
	 */
	private void refreshSelectedNodes(){
		TreeNode<AuthNode> node = null;
		for(int i = 0; i < nodes.size(); i++){
			node = nodes.get(i);
			selectedNodes.clear();
			updateCheckState(node);
		}
	}
	
	/**
	 * Top-level items get parent id "0" and no code, and each is followed in nodes by its subtree
	 * from buildNodes; check states are adjusted before the adapter is built.
	 */
	private void bindAuthNodes(List<AuthNode> objects){
		int size = objects.size();
		AuthNode objectA = null;
		TreeNode<AuthNode> nodeA = null;
		for(int i = 0; i < size; i++){
			objectA = objects.get(i);
			nodeA = new TreeNode<AuthNode>();
			nodeA.setId(objectA.code);
			nodeA.setParentId("0");
			nodeA.setName(objectA.name);
			nodeA.setSelected(objectA.selected);
			nodes.add(nodeA);
			buildNodes(objectA, objectA.code, objectA.name);
		}
		refreshSelectedNodes();
		
		// The adapter's selection callback recomputes the all-selected icon after every change.
		adapter = new TreeListAdapter(authList, activity, nodes, 0, R.drawable.default_trv, R.drawable.closed_trv, new TreeListAdapter.OnSelectionChangedListener() {
			
			@Override
			public void onSelectionChanged() {
				updateAllCheckIcon();
			}
		});
		authList.setAdapter(adapter);
	}
	
	/**
	 * Scans the whole list for children of root and recurses into each one; nodes whose parent id
	 * is "0" are never gathered, and a root without children adds nothing.
	 */
	private void collectDescendants(TreeNode<AuthNode> root){
		if(root != null){
			String rootId = root.getId();
			TreeNode<AuthNode> node = null;
			for(int i=0; i < nodes.size(); i++){
				node = nodes.get(i);
				if(rootId.equals(node.getParentId()) && !"0".equals(node.getParentId())){
					descendants.add(node);
					collectDescendants(node);
				}
			}
		}
	}
	
	// A selected parent with an unselected child of root gets setEnabled(true)
	// when not all of the parent's descendants are selected.
	private void updateCheckState(final TreeNode<AuthNode> root){
		if(root != null){
			TreeNode<AuthNode> parent = null;
			TreeNode<AuthNode> node = null;
			String rootId = root.getId();
			// Adds each descendant of root to selectedNodes and recurses, so the list grows with
			// every level below root, and each recursive call also runs the check below on its own
			// subtree.
			for(int i=0; i < nodes.size(); i++){
				node = nodes.get(i);
				if(rootId.equals(node.getParentId()) && !"0".equals(node.getParentId())){
					selectedNodes.add(node);
					updateCheckState(node);
				}
			}
			parent = findParent(root);
			if(selectedNodes != null && selectedNodes.size() > 0){
				int size = selectedNodes.size();
				TreeNode<AuthNode> selectedNode = null;
				for(int j = 0; j < size; j++){
					selectedNode = selectedNodes.get(j);
					// parent is root's parent, not selectedNode's; only the first unselected node
					// that meets this test is handled, because the outer break then ends the scan.
					if(parent != null && !selectedNode.isSelected() && parent.isSelected()){
						for(TreeNode<AuthNode> treeNode : nodes){
							// Cleared for every node scanned, so collectDescendants starts from an
							// empty list once the parent's entry is reached.
							descendants.clear();
							if(treeNode.getId().equals(parent.getId())){
								collectDescendants(treeNode);
								boolean allSelected = true;
								for(TreeNode<AuthNode> target : descendants){
									if(!target.isSelected()){
										allSelected = false;
										break;
									}
								}
								if(!allSelected){
									treeNode.setEnabled(true);
								}
								break;
							}
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Linear search returning the first node whose id equals node's parent id, or null when none
	 * matches, as for top-level nodes unless some node has id "0".
	 */
	private TreeNode<AuthNode> findParent(final TreeNode<AuthNode> node){
		TreeNode<AuthNode> parentNode = null;
		for (TreeNode<AuthNode> treeNode : nodes) {
			if (node.getParentId().equals(treeNode.getId())) {
				parentNode = treeNode;
				break;
			}
		}
		return parentNode;
	}
	
	/**
	 * roleId and isShareAll are copied only when editing an existing role. Company ids are joined
	 * with commas and no trailing one, so ids 3, 7 and 9 give "3,7,9"; with no selection
	 * companyIds is left unset.
	 */
	private SaveOrUpdateRoleRequest buildSaveRequest(){
		SaveOrUpdateRoleRequest request = new SaveOrUpdateRoleRequest();
		if(roleDetail != null){
			request.roleId = roleDetail.roleId;
			request.isShareAll = roleDetail.isShareAll;
		}
		request.roleName = roleNameInput.getText().toString();
		if(selectResult != null){
			if(selectResult.selectCompanyList != null && selectResult.selectCompanyList.size() >0){
				StringBuilder companyIds = new StringBuilder();
				for(int i = 0; i < selectResult.selectCompanyList.size(); i++){
					if(i != (selectResult.selectCompanyList.size()-1)){
						companyIds.append(selectResult.selectCompanyList.get(i).companyId+",");
					}else{
						companyIds.append(selectResult.selectCompanyList.get(i).companyId);
					}
				}
				request.companyIds = companyIds.toString();
			}
		}
		// The local nodes here is the adapter's getAllNodes list, not the field. Selected ids are
		// joined with commas in list order, and if none is selected codes is an empty string.
		if(adapter != null && adapter.getCount() > 0){
			StringBuilder codes = new StringBuilder();
			List<TreeNode<AuthNode>> nodes = adapter.getAllNodes();
			int size = nodes.size();
			TreeNode<AuthNode> node = null;
			for(int i = 0; i < size; i++){
				node = nodes.get(i);
				if(node.isSelected()){
					if(codes.length() > 0){
						codes.append(",");
					}
					codes.append(nodes.get(i).getId());
				}
			}
			request.codes = codes.toString();
		}
		return request;
	}
	
	/**
	 * For a new role every returned company becomes the selection and the label shows the total.
	 * For an existing role only companies flagged selected are kept, and the label changes only if
	 * at least one is. A failed or empty response leaves selectResult unchanged.
	 */
	private void loadShareCompanies() {
		ParentRequest request = new ParentRequest();
		if(roleDetail != null){
			request.id = roleDetail.roleId;
		}
		ShareCompanyListTask task = new ShareCompanyListTask(activity, new TaskCallback<ResponseResult<List<Company>>>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<List<Company>> result) {
				activity.getString(R.string.error_wrong_service);
				if(result != null){
					if(result.success){
						if(result.resultObject != null && result.resultObject.size() > 0){
							selectResult = new SelectShareCompanyResult();
							selectResult.selectCompanyList = new ArrayList<Company>();
							if(roleDetail == null){
								selectResult.selectCompanyList = result.resultObject;
								companyText.setText("全部门店（" + selectResult.selectCompanyList.size()
										+ "）");
							}
							else{
								for(Company company : result.resultObject){
									if(company.selected){
										selectResult.selectCompanyList.add(company);
									}
								}
								if(selectResult.selectCompanyList.size() > 0){
									companyText.setText("已选门店（" + selectResult.selectCompanyList.size()
											+ "）");
								}
							}
							
						}
					}
				}
				
			}
		});
		task.setUrl("/role/listShareCompany");
		task.setRequest(request);
		task.execute();
	}
	
	private void setListener() {
		companyLayout.setOnClickListener(this);
		allLayout.setOnClickListener(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_role_edit;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.allLayout:
			// Flips allChecked and applies the new state to every node before swapping the icon.
			if (allChecked) {
				allChecked = false;
				setAllChecked(allChecked);
				checkIcon.setImageResource(R.drawable.check_box_unchecked);
			} else {
				allChecked = true;
				setAllChecked(allChecked);
				checkIcon.setImageResource(R.drawable.check_box_checked);
			}
			break;

		case R.id.companyLayout:
			// selectResult can still be null here if the company list has not loaded or came back
			// empty.
			ActivityNavigator.openSelectShareCompany(activity, selectResult, 2);
			break;
		}
	}

	/**
	 * Only an empty name blocks saving; the company and code selections may both be empty.
	 */
	public void save() {
		if(TextUtils.isEmpty(roleNameInput.getText().toString())){
			Toast.makeText(activity, "请输入角色名称", Toast.LENGTH_SHORT).show();
			return;
		}
		
		RoleSaveTask task = new RoleSaveTask(activity,
				new TaskCallback<ResponseResult<Void>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						dismissProgressDialog();

						boolean success = false;
						String text = activity.getString(R.string.error_wrong_service);
						if (result != null) {
							text = result.msg;
							if (result.success) {
								success = true;

								// RESULT_OK tells the calling activity that the role was stored
								// before this screen closes.
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
							}
						}
						if (!success) {
							Toast.makeText(activity, text,
									Toast.LENGTH_SHORT).show();
						}
					}

				});
		task.setRequest(buildSaveRequest());
		task.execute();
	}

	/**
	 * Sets every node to the given state and resets its enabled flag to false, which clears any
	 * marks set by updateCheckState, then redraws the list.
	 */
	private void setAllChecked(boolean allChecked) {
		if (nodes != null && nodes.size() > 0) {
			TreeNode<AuthNode> node = null;
			for(int i=0; i< nodes.size(); i++){
				node = nodes.get(i);
				node.setEnabled(false);
				node.setSelected(allChecked);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Looks only at the adapter's getCount items; with no adapter or no items, selectedAll stays
	 * true and the box shows as checked.
	 */
	private void updateAllCheckIcon() {
		boolean selectedAll = true;
		if (adapter != null && adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				TreeNode<AuthNode> node = (TreeNode<AuthNode>) adapter.getItem(i);
				if (!node.isSelected()) {
					selectedAll = false;
					break;
				}
			}
		}

		if (selectedAll) {
			allChecked = true;
			checkIcon.setImageResource(R.drawable.check_box_checked);
		} else {
			allChecked = false;
			checkIcon.setImageResource(R.drawable.check_box_unchecked);
		}
	}

	/**
	 * The result replaces selectResult even when it is null or empty; in that case the label keeps
	 * its old text, but save then sends no company ids.
	 */
	public void showSelectedCompanies(SelectShareCompanyResult result) {
		selectResult = result;
		if (result != null) {
			if (result.selectCompanyList != null
					&& result.selectCompanyList.size() > 0) {
				companyText.setText("已选门店（" + result.selectCompanyList.size()
						+ "）");
			}
		}
	}

}
