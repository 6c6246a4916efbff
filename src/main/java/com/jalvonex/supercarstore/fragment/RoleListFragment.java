/*
 * Lists roles fetched by RoleDetailListTask and lets the user edit or delete them. init shows or
 * hides a hint based on FeatureFlags, then loads the list; a non-empty result replaces the roles
 * field and setupAdapter binds it to the ListView. A long press on a role that is neither a super
 * manager nor owned by the central company opens an action menu whose entries depend on the ACL
 * set from LocalStore. Choosing delete asks for confirmation, then deleteRole calls RoleDeleteTask
 * and, on success, removes the role at that row position from the shared list and refreshes the
 * adapter.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.DeleteRoleRequest;
import com.jalvonex.supercarstore.model.RoleDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import permission.LocalStore;
import app.task2.RoleDeleteTask;
import app.task2.RoleDetailListTask;
import util.FeatureFlags;

public class RoleListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = RoleListFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private TextView hintText;
    private LinearLayout emptyLayout;
    private ListView roleListView;

    private ViewHolderAdapter<RoleDetail> roleAdapter;
    /**
     * Backing list shared with roleAdapter. A successful load replaces it and deleteRole shrinks
     * it, relying on row positions matching this list.
     */
    private List<RoleDetail> roles = new ArrayList<RoleDetail>();
    /**
     * Kept as a field so onSelected can dismiss the same dialog it was created with.
     */
    private StateSelectDialog actionDialog;

    @Override
    protected int getContentView() {
        return R.layout.fragment_role_list2;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        loadingLayout = view.findViewById(R.id.ll_loading);
        emptyLayout = view.findViewById(R.id.ll_empty);
        hintText = view.findViewById(R.id.tv_hint);
        roleListView = view.findViewById(R.id.lv_role);
    }

    @Override
    public void onClick(View v) {
    }

    private void setListener() {
    }

    public void init() {
        // The hint follows the same flag that controls the share-type line in each row.
        if (FeatureFlags.isEnabled()) {
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }

        // An empty Company is passed to the task; nothing is set on it here.
        Company company = new Company();

        RoleDetailListTask task = new RoleDetailListTask(activity, new TaskListener<ResponseResult<List<RoleDetail>>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<List<RoleDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean success = false;
                String msg = activity.getString(R.string.failure_for_network);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // Only a non-empty list rebuilds the adapter; a null or empty list shows
                        // the empty layout and leaves any earlier adapter attached.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            roles.clear();
                            roles = result.resultObject;
                            // 更新列表
                            setupAdapter();
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            roleListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // On failure both the empty layout and the list are made visible, and the message
                // is toasted.
                if (!success) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    roleListView.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setCompany(company);
        task.execute();
    }

    /**
     * 角色列表
     */
    private void setupAdapter() {
        // A new adapter over the current roles list is created on each call.
        roleAdapter = new ViewHolderAdapter<RoleDetail>(activity, roles, R.layout.listitem_role) {
            @Override
            public void convert(ViewHolder helper, final RoleDetail role, final int position) {
                LinearLayout root = helper.findView(R.id.ll_root);
                TextView nameText = helper.findView(R.id.tv_name);
                TextView typeText = helper.findView(R.id.tv_shareType);

                nameText.setText(role.roleName);
                // With the flag on, the share text follows a fixed priority: super manager, then
                // central company, then share all, then partial. For example, isShareAll with
                // shareCompanyNum 3 shows "全部门店（3）".
                if (FeatureFlags.isEnabled()) {
                    typeText.setVisibility(View.VISIBLE);
                    if (role.isSuperManager) {
                        typeText.setText("系统默认，不允许编辑删除");
                    } else if (role.isBelongToCentralCompany) {
                        typeText.setText("由总店共享");
                    } else if (role.isShareAll) {
                        typeText.setText("全部门店（" + role.shareCompanyNum + "）");
                    } else {
                        typeText.setText("部分门店（" + role.shareCompanyNum + "）");
                    }
                } else {
                    typeText.setVisibility(View.GONE);
                }

                root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Protected roles get a toast instead of the menu; returning true consumes
                        // the long press in both cases.
                        if (role.isSuperManager || role.isBelongToCentralCompany) {
                            Toast.makeText(activity, "系统默认角色不允许删除编辑", Toast.LENGTH_SHORT).show();
                        } else {
                            openActionMenu(role, position);
                        }
                        return true;
                    }
                });
            }
        };
        roleListView.setAdapter(roleAdapter);
    }

    /**
     * Deletion runs only from the dialog's confirm action; cancelling does nothing.
     */
    private void promptDelete(final RoleDetail role, final int position) {
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<>(getActivity(), null, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... t) {
                deleteRole(role, position);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        confirmDialog.setMessage("删除" + role.roleName + "?");
        confirmDialog.show();
    }

    private void deleteRole(RoleDetail role, final int position) {
        DeleteRoleRequest deleteRoleRequest = new DeleteRoleRequest();
        deleteRoleRequest.id = role.roleId;

        RoleDeleteTask task = new RoleDeleteTask(activity, new TaskListener<ResponseResult<Void>>() {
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
                String msg = activity.getString(R.string.failure_for_network);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // Removes by the position captured when the row was bound, so roles must
                        // not have changed between the long press and this response.
                        roles.remove(position);
                        if (roleAdapter != null) {
                            roleAdapter.notifyDataSetChanged();
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(deleteRoleRequest);
        task.execute();
    }

    private void openActionMenu(final RoleDetail role, final int position) {
        final ArrayList<State> actionStates = new ArrayList<>();
        State updateState = new State();
        updateState.value = "0";
        updateState.desc = "编辑";

        State deleteState = new State();
        deleteState.value = "1";
        deleteState.desc = "删除";

        // ACL codes "16" and "198" gate the edit and delete entries; if neither is present, the
        // dialog opens with no entries.
        Set<String> acl = LocalStore.getAclSet();
        if (acl.contains("16")) {
            actionStates.add(updateState);
        }
        if (acl.contains("198")) {
            actionStates.add(deleteState);
        }

        actionDialog = new StateSelectDialog(activity, actionStates, new StateSelectListener() {
            @Override
            public void onSelected(State state) {
                if (state == null) {
                    return;
                }
                // "1" and "0" match the delete and edit states built above.
                if (state.getValue().equals("1")) {
                    promptDelete(role, position);
                } else if (state.getValue().equals("0")) {
                    ActivityNavigator.openEditRole(activity, role);
                }
                // The dialog is dismissed after any non-null selection; a null selection returns
                // early and leaves it open.
                actionDialog.dismiss();
            }
        });
        actionDialog.setTitle("请选择");
        actionDialog.show();
    }
}
