/*
 * Shows company groups as a tree. init fetches the groups with CompanyGroupListTask. showGroups
 * then flattens each top-level group and its nested subGroups into the shared groups list of
 * TreeNodes and gives that list to a new TreeAdapter. Long-pressing an unlocked node opens an
 * action menu whose entries depend on the user's ACL set. Edit opens another screen. Delete goes
 * through a confirm dialog and then DeleteCompanyGroupTask, and a successful delete calls init
 * again so the whole list is reloaded from the server.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CompanyGroupDetail;
import com.jalvonex.supercarstore.model.DeleteCompanyGroupRequest;
import com.jalvonex.supercarstore.model.NothingRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import permission.UserSession;
import app.task2.CompanyGroupListTask;
import app.task2.DeleteCompanyGroupTask;
import adapter.TreeAdapter;
import tree.TreeNode;

/**
 * 用户组列表
 */
public class GroupListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = GroupListFragment.class.getSimpleName();

    private Activity activity;
    private LinearLayout loadingLayout, emptyLayout;
    private ListView groupListView;
    private TreeAdapter adapter;
    /**
     * Flat list of every node that is handed to TreeAdapter. showGroups and collectSubGroups both
     * append to it, and init clears it before refilling, so a reload does not duplicate rows.
     */
    private List<TreeNode> groups = new ArrayList<TreeNode>();
    private StateSelectDialog actionDialog;

    private void findViews(View v) {
        loadingLayout = (LinearLayout) v.findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) v.findViewById(R.id.refreshLayout);
        groupListView = (ListView) v.findViewById(R.id.pullRefreshListView);
    }

    /**
     * Walks subGroups recursively. Each child node gets its direct parent's id as parentId and the
     * parent's name as its code. Unlike top-level nodes, these nodes get no setLocked call.
     */
    private void collectSubGroups(CompanyGroupDetail group, String parentId, String parentName) {
        if (group.subGroups != null && group.subGroups.size() > 0) {
            for (int i = 0; i < group.subGroups.size(); i++) {
                CompanyGroupDetail childGroup = group.subGroups.get(i);
                TreeNode companyGroup = new TreeNode();
                companyGroup.setId(childGroup.id);
                companyGroup.setParentId(parentId);
                companyGroup.setCode(parentName);
                companyGroup.setName(childGroup.name);
                companyGroup.setLabel(childGroup.includedCompanyNum);
                // Recursing before the add puts a node's descendants ahead of the node itself. For
                // example, for A with child B and grandchild C, the list order is A, C, B.
                collectSubGroups(childGroup, childGroup.id, childGroup.name);
                groups.add(companyGroup);
            }
        }
    }

    private void deleteGroup(final TreeNode companyGroup, int position) {
        DeleteCompanyGroupRequest request = new DeleteCompanyGroupRequest();
        request.id = companyGroup.getId();
        DeleteCompanyGroupTask task = new DeleteCompanyGroupTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                // Closes the progress dialog that onPreExecute opened, on both success and
                // failure.
                dismissProgressDialog();
                boolean success = false;
                String msg = activity.getString(R.string.server_response_error);
                if (result != null) {
                    msg = result.msg;
                }
                if (result != null && result.success) {
                    success = true;
                    // The list is not edited locally. init refetches all groups, clears the groups
                    // list and builds a new adapter.
                    init();
                    ToastUtils.showSampleToast(activity, "删除成功");
                }
                if (!success) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Each top-level group becomes a root node with parentId "0", and its name is used as both
     * code and name. The groups list is expected to be empty on entry, which init ensures with its
     * clear call.
     */
    private void showGroups(List<CompanyGroupDetail> companyGroups) {
        for (int i = 0; i < companyGroups.size(); i++) {
            CompanyGroupDetail group = companyGroups.get(i);
            TreeNode companyGroup = new TreeNode();
            companyGroup.setId(group.id);
            companyGroup.setParentId("0");
            companyGroup.setCode(group.name);
            companyGroup.setName(group.name);
            companyGroup.setLabel(group.includedCompanyNum);
            // Locked nodes are skipped by the long-click listener, so they never get the action
            // menu.
            companyGroup.setLocked(group.isSystemCreate);//是否为系统预设的
            groups.add(companyGroup);
            collectSubGroups(group, group.id, group.name);
        }
        adapter = new TreeAdapter(groupListView, activity, groups, 0, R.drawable.account_group_level, R.drawable.account_group_parent);
        groupListView.setAdapter(adapter);
    }

    private void confirmDelete(final TreeNode companyGroup, final int position) {
        ConfirmDialog dialog = new ConfirmDialog<Void>(activity
                , null, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onConfirm(Void... object) {
                deleteGroup(companyGroup, position);
            }
        }, new Void[0]);
        dialog.setMessage("删除" + companyGroup.getName() + "?");
        dialog.show();
    }

    /**
     * The action values "0" for edit and "1" for delete are matched again in onStateSelected. If
     * the ACL set has neither code, the dialog still opens with no entries.
     */
    private void showActionMenu(final TreeNode companyGroup, final int position) {
        ArrayList<State> actions = new ArrayList<State>();
        final State editAction = new State();
        editAction.value = "0";
        editAction.desc = "编辑";

        final State deleteAction = new State();
        deleteAction.value = "1";
        deleteAction.desc = "删除";
        Set<String> aclSet = UserSession.getAclSet();
        //编辑用户组
        if (aclSet.contains("296")) {
            actions.add(editAction);
        }
        //删除用户组
        if (aclSet.contains("297")) {
            actions.add(deleteAction);
        }
        actionDialog = new StateSelectDialog(activity, actions, new StateSelectListener() {
            @Override
            public void onStateSelected(State selectedAction) {
                // A null selection returns before dismiss, so the dialog stays open.
                if (selectedAction == null) {
                    return;
                }
                if (selectedAction.getValue().equals("1")) {
                    confirmDelete(companyGroup, position);
                } else if (selectedAction.getValue().equals("0")) {
                    ActivityNavigator.openEditCompanyGroup(activity, companyGroup);
                }
                actionDialog.dismiss();
            }
        });
        actionDialog.setTitle("请选择");
        actionDialog.show();
    }

    private void setListener() {
        // Returning true consumes every long press, including one on a locked node, which then
        // gets no menu at all.
        groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly to an adapter item, because this list has no header
                // offset.
                TreeNode companyGroup = (TreeNode) adapter.getItem(position);
                if (!companyGroup.isLocked()) {
                    showActionMenu(companyGroup, position);
                }
                return true;
            }
        });
    }

    /**
     * Called from initView and again after a successful delete. Each call runs a new task and
     * redraws the list from the response.
     */
    public void init() {
        NothingRequest request = new NothingRequest();
        CompanyGroupListTask task = new CompanyGroupListTask(activity, new TaskListener<ResponseResult<List<CompanyGroupDetail>>>() {
            @Override
            public void onPostExecute(ResponseResult<List<CompanyGroupDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean success = true;
                String msg = activity.getString(R.string.server_response_error);
                if (result != null) {
                    msg = result.msg;
                }
                if (result == null || !result.success) {
                    success = false;
                } else {
                    success = true;
                }
                if (success) {
                    // An empty or null list drops the rows shown (a deleted last group's) and
                    // shows emptyLayout.
                    if (result.resultObject != null && result.resultObject.size() > 0) {
                        groups.clear();
                        showGroups(result.resultObject);
                    } else {
                        groupListView.setAdapter(null);
                        emptyLayout.setVisibility(View.VISIBLE);
                        groupListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On failure the previous adapter and rows stay in place. Only emptyLayout is
                    // shown and the message is toasted.
                    emptyLayout.setVisibility(View.VISIBLE);
                    groupListView.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                // emptyLayout is hidden for the duration of the load. onPostExecute shows it again
                // only when the result is empty or the call failed.
                emptyLayout.setVisibility(View.GONE);
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_group_list;
    }

    @Override
    protected void initView(View v) {
        activity = getActivity();
        findViews(v);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {

    }
}
