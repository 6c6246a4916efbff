/*
 * Lists the roles available for staff, each opening its employee detail, and also handles logout
 * and the refresh of the stored permission marks. initView binds the views, sets the listeners and
 * calls init, which sets the hint and loads the roles. Each onStart queries the auth mark and
 * writes it into the user info held by LocalStore. submitAuth, also reached through the confirm
 * dialog listener, logs out and opens the login page. It does so at once when there is no network,
 * otherwise half a second after the logout task begins.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.AuthMarkQueryTask;
import app.task2.LogoutTask;
import app.task2.RoleListTask;
import app.util3.NetworkUtils;
import permission.LocalStore;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.QueryAuthMarkResult;
import com.jalvonex.supercarstore.model.Role;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.List;

/**
 * 角色列表的Fragment
 */
public class RoleAuthFragment extends BaseProgressFragment {
    private static final String TAG = RoleAuthFragment.class.getSimpleName();
    // 所在的activity
    private Activity activity;

    // ------------------ 加载等待视图 ------------------
    // 加载中
    private LinearLayout loadingLayout;
    // 空
    private LinearLayout emptyLayout;
    // 内容
    private LinearLayout contentLayout;
    // 列表
    private PullToRefreshListView listView;
    // 提示文本
    private TextView hintText;

    @Override
    protected int getContentView() {
        return R.layout.role_auth_fragment;
    }

    /**
     * 初始化或重新加载
     */
    private void init() {
        hintText.setText("所属角色可以控制员工访问的页面，在\"网页版-基础设置-权限管理\"调整");

        // 列表展现角色
        loadRoles();
    }

    /**
     * 绑定角色列表
     *
     * @param roleList List<Role>
     */
    private void bindRoleList(List<Role> roleList) {
        // A new adapter is built on every successful load, so the list is replaced rather than
        // appended to.
        ViewHolderAdapter<Role> adapter = new ViewHolderAdapter<Role>(activity, roleList, R.layout.role_auth_role_list_item) {
            @Override
            public void convert(ViewHolder helper, Role role, int position) {
                TextView roleNameText = (TextView) helper.findView(R.id.nameText);
                if (role != null) {
                    roleNameText.setText(role.name);
                } else {
                    roleNameText.setText("");
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The role is read from the list view's own adapter at the clicked position and passed
            // to the employee detail page.
            Role entity = (Role) parent.getAdapter().getItem(position);
            // 跳转详情页
            ActivityNavigator.openAuthEmployeesDetail(activity, entity);
        }
    };

    // 确认后退出登录
    private ConfirmDialog.ConfirmListener<Void> confirmListener = new ConfirmDialog.ConfirmListener<Void>() {
        @Override
        public void onConfirm(Void... params) {
            // Confirming in the dialog runs the logout flow; cancelling leaves the page unchanged.
            submitAuth();
        }

        @Override
        public void onCancelClick() {
        }
    };

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        // 查找view
        findViews(rootView);
        // 设置监听器
        setListener();
        // 初始化
        init();
    }

    /**
     * 查找view
     *
     * @param rootView View
     */
    private void findViews(View rootView) {
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        emptyLayout = rootView.findViewById(R.id.emptyViewLayout);
        contentLayout = rootView.findViewById(R.id.contentLayout);
        // 列表视图
        listView = rootView.findViewById(R.id.pullRefreshListView);
        hintText = rootView.findViewById(R.id.hintText);
    }

    /**
     * 获取到查询权限标记
     */
    private void fetchAuthMark() {
        // Only a successful response changes anything: the stored user info gets the new auth mark
        // and is saved back. If there is no stored user info or the call fails, the old mark is
        // kept and no message is shown.
        AuthMarkQueryTask queryAuthMarkTask = new AuthMarkQueryTask(activity, new TaskListener<ResponseResult<QueryAuthMarkResult>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<QueryAuthMarkResult> responseResult) {
                String errorString = activity.getString(R.string.getDataFailed);
                if (responseResult != null && responseResult.success) {
                    // 保存登录用户信息
                    UserInfo userInfo = LocalStore.getUserInfo();
                    if (userInfo != null) {
                        userInfo.authMark = responseResult.resultObject;
                        LocalStore.setUserInfo(userInfo);
                    }
                }
            }

            @Override
            public void onProgressUpdate(String... strings) {
            }
        });
        queryAuthMarkTask.execute();
    }

    /**
     * 查询角色列表
     */
    private void loadRoles() {
        TaskListener taskListener = new TaskListener<ResponseResult<List<Role>>>() {
            @Override
            public void onPreExecute() {
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<List<Role>> responseResult) {
                // Stays false for a failed call and for an empty role list alike, so both end in
                // the empty view, which can be tapped to retry through init.
                boolean isSuccess = false;
                listView.onRefreshComplete();
                String errorString = activity.getString(R.string.getDataFailed);
                if (responseResult != null && responseResult.success) {
                    List<Role> empList = responseResult.resultObject;
                    if (empList != null && empList.size() > 0) {
                        isSuccess = true;
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        // 角色列表
                        bindRoleList(empList);
                    }
                }
                if (!isSuccess) {
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressUpdate(String... strings) {
            }
        };
        RoleListTask roleListTask = new RoleListTask(activity, taskListener);
        roleListTask.execute();
    }

    /**
     * 延迟跳转到登录界面
     */
    private void openPageDelayed() {
        // The no-argument Handler posts to the looper of the thread that creates it, so the
        // navigation runs on that thread about 500 ms later.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                //跳转到登录界面
                ActivityNavigator.logoutAndOpenLogin(activity);
            }
        };
        handler.postDelayed(runnable, 500);// 打开定时器，500ms后执行runnable操作
    }

    private void setListener() {
        // 点击空View
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
        // listView关闭刷新
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }


    // 退出登录
    public void submitAuth() {
        // Without a network the logout request is skipped, and the local logout and login page
        // open immediately.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ActivityNavigator.logoutAndOpenLogin(activity);
            return;
        }
        TaskListener taskListener = new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                //一段时间后跳转到登录界面
                openPageDelayed();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> responseResult) {

            }

            @Override
            public void onProgressUpdate(String... strings) {
            }
        };

        LogoutTask logoutTask = new LogoutTask(activity, taskListener) {
        };

        logoutTask.execute();
    }

    @Override
    public void onStart() {
        // Runs each time the fragment starts again, so permission changes made elsewhere are
        // picked up when the user returns to this page.
        super.onStart();
        // 重新获取用户权限标记，更新到用户信息中
        fetchAuthMark();
    }
}
