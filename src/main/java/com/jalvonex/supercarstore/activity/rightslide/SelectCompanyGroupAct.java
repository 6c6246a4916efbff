/*
 * Lets the user pick company groups from a tree in a right-slide window. CompanyGroupListTask
 * returns top-level CompanyGroupDetail objects with nested subGroups. showGroups and collectNodes
 * flatten them into the nodes list of TreeNode entries linked by parent id, which TreeListAdapter
 * renders. Groups chosen earlier arrive in the "SelectCompanyGroupNodeResult" extra and are
 * matched by id onto the freshly built nodes once the tree exists. Confirm rebuilds a result from
 * the adapter's selected-node map and returns it under the same key with RESULT_OK; reset asks the
 * adapter to clear its selection.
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
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CompanyGroupDetail;
import com.jalvonex.supercarstore.model.NothingRequest;
import com.jalvonex.supercarstore.model.SelectCompanyGroupNodeResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import tree.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task2.CompanyGroupListTask;

import adapter.TreeListAdapter;

/**
 * 选择管辖门店
 */
public class SelectCompanyGroupAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectCompanyGroupAct.class.getSimpleName();

    private TextView titleText;
    private ListView groupListView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private Button resetButton;
    private Button confirmButton;

    private Activity activity;
    /**
     * Flat list of every tree node, shared by showGroups, collectNodes and markSelectedNodes;
     * entries are only ever appended, never removed.
     */
    private List<TreeNode> nodes = new ArrayList<>();
    private TreeListAdapter groupAdapter;
    // 已经选择好的节点集合
    private SelectCompanyGroupNodeResult selectedResult;

    private void findViews() {
        titleText = findViewById(R.id.titleText);
        groupListView = findViewById(R.id.companyListView);
        loadingLayout = findViewById(R.id.loadingLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        resetButton = findViewById(R.id.resetButton);
        confirmButton = findViewById(R.id.confirmButton);
    }

    /**
     * Recurses through subGroups, giving each child its parent's id as parent id. The recursive
     * call comes before nodes.add, so descendants land in the list ahead of their parent: for root
     * A with child B and grandchild C, nodes becomes A, C, B. Only top-level nodes get setLocked
     * from isSystemCreate.
     */
    private void collectNodes(CompanyGroupDetail groups, String pid) {
        if (groups.subGroups != null && groups.subGroups.size() > 0) {
            for (int i = 0; i < groups.subGroups.size(); i++) {
                CompanyGroupDetail group = groups.subGroups.get(i);
                TreeNode node = new TreeNode();
                node.setId(group.id);
                node.setParentId(pid);
                node.setName(group.name);
                collectNodes(group, group.id);
                nodes.add(node);
            }
        }
    }

    private void showGroups(List<CompanyGroupDetail> groups) {
        for (int i = 0; i < groups.size(); i++) {
            CompanyGroupDetail group = groups.get(i);
            TreeNode node = new TreeNode();
            node.setId(group.id);
            // Top-level groups all get the parent id "0"; the nodes in their subtrees point at
            // their own parents' ids.
            node.setParentId("0");
            node.setName(group.name);
            node.setLocked(group.isSystemCreate);
            nodes.add(node);
            collectNodes(group, group.id);
        }
        groupAdapter = new TreeListAdapter(groupListView, activity, nodes, 0,
                R.drawable.tree_ex, R.drawable.tree_ec);
        groupListView.setAdapter(groupAdapter);
        // Earlier selections are applied only now, after the adapter exists, because
        // markSelectedNodes hands them to groupAdapter.
        markSelectedNodes();
    }

    private SelectCompanyGroupNodeResult buildSelectionResult() {
        SelectCompanyGroupNodeResult result = new SelectCompanyGroupNodeResult();
        // If the tree never loaded, nodeList is not assigned here; otherwise it is a new list
        // holding every node in the adapter's selected map, empty when nothing is chosen, in the
        // map's iteration order.
        if (groupAdapter != null) {
            result.nodeList = new ArrayList<>();
            Map<String, TreeNode> selectedNodeMap = groupAdapter.getSelectedNodes();
            if (selectedNodeMap != null && selectedNodeMap.size() > 0) {
                for (Map.Entry<String, TreeNode> maps : selectedNodeMap.entrySet()) {
                    TreeNode selectNode = maps.getValue();
                    result.nodeList.add(selectNode);
                }
            }
        }
        return result;
    }

    private void loadSelectedResult() {
        titleText.setText("选择管辖门店");
        Intent intent = activity.getIntent();
        // Null when the caller passes no earlier selection; markSelectedNodes then gives the
        // adapter an empty map.
        selectedResult = (SelectCompanyGroupNodeResult) intent.getSerializableExtra("SelectCompanyGroupNodeResult");
        loadGroups();
    }

    private void markSelectedNodes() {
        Map<String, TreeNode> selectedNodeMap = new HashMap<>();
        // Compares every earlier node with every built node by id and stores the built node, not
        // the one from the extra, so the adapter's map holds the same objects it renders. Ids
        // become the map keys, so duplicate ids end up in one entry. Example: earlier ids "5" and
        // "9" with only "5" in the tree give a map with one entry, for "5".
        if (selectedResult != null && selectedResult.nodeList != null && selectedResult.nodeList.size() > 0) {
            for (int i = 0; i < selectedResult.nodeList.size(); i++) {
                TreeNode selectedNode = selectedResult.nodeList.get(i);
                for (int j = 0; j < nodes.size(); j++) {
                    TreeNode node = nodes.get(j);
                    if (selectedNode.getId().equals(node.getId())) {
                        selectedNodeMap.put(node.getId(), node);
                    }
                }
            }
        }
        if (groupAdapter != null) {
            groupAdapter.setSelectedNodes(selectedNodeMap);
            groupAdapter.notifyDataSetChanged();
        }
    }

    private void loadGroups() {
        NothingRequest request = new NothingRequest();
        CompanyGroupListTask companyGroupListTask = new CompanyGroupListTask(activity,
                new TaskListener<ResponseResult<List<CompanyGroupDetail>>>() {
                    @Override
                    public void onPreExecute() {
                        // The empty layout is hidden at the start of each load so it does not stay
                        // under the loading indicator.
                        loadingLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<List<CompanyGroupDetail>> result) {
                        loadingLayout.setVisibility(View.GONE);
                        boolean isSuccess = false;
                        String msg = activity.getString(R.string.netException);
                        // A null result keeps isSuccess false and toasts the netException string;
                        // otherwise the server's message and flag decide the outcome.
                        if (result != null) {
                            msg = result.msg;
                            isSuccess = result.success;
                            if (isSuccess) {
                                if (result.resultObject != null && result.resultObject.size() > 0) {
                                    showGroups(result.resultObject);
                                } else {
                                    // For an empty or failed load, both the empty layout and the
                                    // list are left visible.
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    groupListView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (!isSuccess) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            groupListView.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();//提示错误信息
                        }
                    }
                });
        companyGroupListTask.setRequest(request);
        companyGroupListTask.execute();
    }

    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 确定
            case R.id.confirmButton:
                Intent intent = new Intent();
                // The result is rebuilt from the adapter at confirm time, so selectedResult from
                // the extra is not sent back as it was.
                intent.putExtra("SelectCompanyGroupNodeResult", buildSelectionResult());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            // 重置
            case R.id.resetButton:
                if (groupAdapter != null) {
                    // Reset only clears the adapter's selection; the window stays open and nothing
                    // is returned until confirm.
                    groupAdapter.clearSelection();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_filter_group);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindClickListeners();
        loadSelectedResult();
    }
}
