/*
 * Shows a side panel for choosing a parent company group from a tree. onCreate runs
 * ListParentCompanyGroupTask with an empty request. Each top-level group becomes a TreeNode with
 * parent id "0" and a lock flag taken from isSystemCreate. collectNodes flattens nested subGroups
 * into the same nodes list, which TreeAdapter then renders. The checked state lives on the
 * TreeNode objects, so the buttons work by scanning nodes: cancel unchecks everything, and confirm
 * returns the first checked node.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CompanyGroupDetail;
import com.jalvonex.supercarstore.model.NothingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.task2.ListParentCompanyGroupTask;

import adapter.TreeAdapter;

/**
 * 公司组别列表-选择上级组别
 */
public class CompanyGroupListParentGroupAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = CompanyGroupListParentGroupAct.class.getSimpleName();

    private Activity activity;
    private TextView titleView;
    private ListView listView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private Button clearButton;
    private Button confirmButton;

    /**
     * Flat list of every group at every depth; the hierarchy is kept only through each node's
     * parentId.
     */
    private List<TreeNode> nodes = new ArrayList<TreeNode>();
    private TreeAdapter adapter;
    /**
     * Set only by confirm from a checked node, or reset to null by clear.
     */
    private TreeNode selectedNode;

    private void findViews() {
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.listView_list);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        clearButton = (Button) findViewById(R.id.cancel_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }


    /**
     * Recurses once per nesting level and adds each child only after its own descendants. Example:
     * A with child B and grandchild C ends up ordered A, C, B. Sub-group nodes never get
     * setLocked.
     */
    private void collectNodes(CompanyGroupDetail detail, String parentId) {
        if (detail.subGroups != null && detail.subGroups.size() > 0) {
            for (int j = 0; j < detail.subGroups.size(); j++) {
                CompanyGroupDetail subGroups = detail.subGroups.get(j);
                TreeNode node = new TreeNode();
                node.setId(subGroups.id);
                node.setParentId(parentId);
                node.setName(subGroups.name);
                collectNodes(subGroups, subGroups.id);
                nodes.add(node);
            }
        }
    }

    private void setupAdapter(final List<CompanyGroupDetail> list) {
        for (int i = 0; i < list.size(); i++) {
            CompanyGroupDetail detail = list.get(i);
            TreeNode node = new TreeNode();
            node.setId(detail.id);
            // Parent id "0" marks a node as a top-level group.
            node.setParentId("0");
            node.setName(detail.name);
            node.setLocked(detail.isSystemCreate);
            nodes.add(node);
            // The top-level node is added before its subtree, unlike children in collectNodes.
            collectNodes(detail, detail.id);
        }

        adapter = new TreeAdapter(listView, activity, nodes, 0, R.drawable.tree_ex, R.drawable.tree_ec);
        listView.setAdapter(adapter);
    }

    private void loadGroups() {
        requestGroups();
    }

    private void requestGroups() {
        NothingRequest request = new NothingRequest();
        ListParentCompanyGroupTask task = new ListParentCompanyGroupTask(activity, new TaskListener<ResponseResult<List<CompanyGroupDetail>>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<List<CompanyGroupDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                String errorMsg = activity.getString(R.string.system_error_msg);
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;

                        // Only a non-empty list builds the tree; a null or empty list shows the
                        // empty layout.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            setupAdapter(result.resultObject);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!isSuccess) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                selectedNode = null;
                // Clearing unchecks every node in the tree but leaves the panel open for a new
                // choice.
                for (int j = 0; j < nodes.size(); j++) {
                    TreeNode node = nodes.get(j);
                    node.setChecked(false);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.confirm_button:
                // Takes the first checked node in list order, which follows collectNodes'
                // ordering. If none is checked, selectedNode stays null and the "Node" extra is
                // null.
                if (nodes.size() > 0) {
                    for (int i = 0; i < nodes.size(); i++) {
                        TreeNode node = nodes.get(i);
                        if (node.isChecked()) {
                            selectedNode = node;
                            break;
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("Node", selectedNode);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.act_company_group_list);
        super.onCreate(savedInstanceState);
        activity = this;

        findViews();
        bindListeners();
        loadGroups();
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }
}
