/*
 * Shows a right-side sliding panel where the user checks any number of roles for a company and
 * returns the checked ones to the caller. onCreate binds views and buttons, reads the earlier
 * chosen roles, a row position and the company id from the intent, then loads that company's roles
 * from the server. When roles arrive the adapter is built and roles from the earlier choice are
 * marked. Each RoleDetail's isSelect flag holds the selection: row taps toggle it, reset clears
 * it, and confirm collects the flagged roles into a result that goes back with the unchanged
 * position.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.RoleDetail;
import com.jalvonex.supercarstore.model.SelectRoleListResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.RoleDetailListTask;

/**
 * 选择角色
 * 
 * @ClassName SelectRoleListAct.java
 */
public class SelectRoleListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectRoleListAct.class.getSimpleName();

    private Activity activity;
    // 列表
    private ListView listView;
    // 处理中
    private LinearLayout loadingLayout;
    // 数据为空
    private LinearLayout emptyLayout;
    // 重置按钮
    private Button resetButton;
    // 确认按钮
    private Button confirmButton;

    // 已选中的角色
    private SelectRoleListResult selectedResult;
    /**
     * Stays empty until a non-empty load succeeds, so reset and confirm before that see no roles
     * and confirm returns an empty selection.
     */
    private List<RoleDetail> roles = new ArrayList<RoleDetail>();
    private ViewHolderAdapter<RoleDetail> adapter;
    /**
     * Carried from the caller's intent to the result unchanged, so the caller can tell which of
     * its entries the returned roles belong to.
     */
    private int position;
    private String companyId;

    /**
     * 初始化组件
     * 
     * @Title: findViews
     */
    private void findViews() {
        listView = (ListView) findViewById(R.id.lv_small_task_list);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        resetButton = (Button) findViewById(R.id.btn_reset);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * 初始化列表
     * 
     * @Title: initList
     */
    private void initList() {
        // The adapter wraps the loaded list itself, so isSelect changes made by taps, marking and
        // reset land on the same objects that confirm later reads.
        adapter = new ViewHolderAdapter<RoleDetail>(activity, roles,
                R.layout.item_adapter_select_role_list) {

            @Override
            public void convert(ViewHolder holder, final RoleDetail role, final int position) {
                LinearLayout rootLayout = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
                TextView nameTextView = (TextView) holder.findView(R.id.tv_small_task_name);
                ImageView checkImageView = (ImageView) holder.findView(R.id.iv_small_task_check);
                nameTextView.setText(role.roleName);
                if (role.isSelect) {
                    checkImageView.setImageResource(R.drawable.ic_checkbox_select);
                } else {
                    checkImageView.setImageResource(R.drawable.ic_checkbox_unselect);
                }
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the role's flag, so rows act as independent checkboxes
                        // rather than a single choice.
                        if (role.isSelect) {
                            role.isSelect = false;
                        } else {
                            role.isSelect = true;
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // Marking runs after setAdapter; since convert reads isSelect on every bind, marked rows
        // show checked once the list draws.
        markSelectedRoles();
    }

    /**
     * Copies references to every role whose isSelect is true into a fresh result, keeping list
     * order; with none checked the result holds an empty list, not null.
     */
    private SelectRoleListResult buildSelectedResult() {
        SelectRoleListResult result = new SelectRoleListResult();
        result.roleDetailList = new ArrayList<RoleDetail>();
        for (RoleDetail detail : roles) {
            if (detail.isSelect) {
                result.roleDetailList.add(detail);
            }
        }
        return result;
    }

    private void loadRoles() {
        RoleDetailListTask task = new RoleDetailListTask(activity,
                new TaskListener<ResponseResult<List<RoleDetail>>>() {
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
                        // Starts as the generic network message and is replaced by the server's
                        // msg whenever a response exists, so a failed response shows the server's
                        // reason.
                        String error = activity.getString(R.string.net_error);
                        boolean netSuccess = false;
                        if (result != null) {
                            error = result.msg;
                            netSuccess = result.success;
                        }
                        if (netSuccess) {
                            // A success with a null or empty list shows the empty view and leaves
                            // roles and the adapter as they were.
                            if (result.resultObject == null || result.resultObject.size() <= 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                roles = result.resultObject;
                                initList();
                            }
                        }

                        if (!netSuccess) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Only the company id is filled in; the task receives this Company as its request.
        Company company = new Company();
        company.companyId = companyId;
        task.setCompany(company);
        task.execute();
    }

    private void readIntentExtras() {
        selectedResult = (SelectRoleListResult) activity.getIntent().getSerializableExtra(
                "SelectRoleListResult");
        // Defaults to 0 when the caller sent no position.
        position = activity.getIntent().getIntExtra("position", 0);
        companyId = activity.getIntent().getStringExtra("companyId");
    }

    /**
     * 标记用户已选择过的角色
     * 
     * @Title: markSelectedRoles
     */
    private void markSelectedRoles() {
        // Compares each earlier chosen role with every loaded role by roleId and sets isSelect on
        // matches, e.g. an earlier choice of ids A and C against loaded A, B, C checks A and C and
        // leaves B. Earlier roles absent from the new list are not carried forward, since confirm
        // only collects from the loaded list.
        if (selectedResult != null) {
            List<RoleDetail> roleDetailList = selectedResult.roleDetailList;
            if (roleDetailList != null && roleDetailList.size() > 0) {
                for (int i = 0; i < selectedResult.roleDetailList.size(); i++) {
                    RoleDetail detail = selectedResult.roleDetailList.get(i);
                    for (int j = 0; j < roles.size(); j++) {
                        RoleDetail role = roles.get(j);
                        if (detail.roleId.equals(role.roleId)) {
                            role.isSelect = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * 绑定监听器
     * 
     * @Title: bindClickListeners
     */
    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            Intent intent = new Intent();
            // The result holds the same RoleDetail objects shown in the list, each with isSelect
            // true.
            intent.putExtra("SelectRoleListResult", buildSelectedResult());
            intent.putExtra("position", position);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            break;
        case R.id.btn_reset:
            // Reset only clears the checks; the panel stays open until confirm.
            for (int i = 0; i < roles.size(); i++) {
                RoleDetail service = roles.get(i);
                service.isSelect = false;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_role_list);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindClickListeners();
        readIntentExtras();
        loadRoles();
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }
}
