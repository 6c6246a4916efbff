/*
 * Lists revenue subtypes handed in through setData and lets the user edit or delete one by
 * long-pressing its row. subtypes is the one list shared by the adapter and the delete callback.
 * Both setData and a successful delete change that list in place and then refresh the adapter. The
 * long-press path runs showOptions, which offers only the actions the session ACL allows, then
 * confirmDelete, then deleteSubtype, which removes the row locally once the server reports
 * success. showEmpty needs initView to have bound the views. Calling setData before initView only
 * fills the list, and init's adapter then reads that list.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.DeleteRevenueSubtypeRequest;
import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import permission.UserSession;
import app.task2.DeleteRevenueSubtypeTask;

public class IncomeSubtypeFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = IncomeSubtypeFragment.class.getSimpleName();
    private Activity activity;

    // View
    private LinearLayout progressLayout;
    private LinearLayout emptyLayout;
    private ListView listView;

    // Adapter
    private ViewHolderAdapter<FindRevenueSubTypeDetail> adapter;

    // Data
    private List<FindRevenueSubTypeDetail> subtypes = new ArrayList<FindRevenueSubTypeDetail>();

    // Dialog
    private StateSelectDialog optionsDialog;

    /**
     * 查找控件
     *
     * @param rootView
     */
    private void findViews(View rootView) {
        progressLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        listView = (ListView) rootView.findViewById(R.id.lv_json);
    }

    private void init() {
        // Rows are drawn straight from subtypes, so list changes appear after
        // notifyDataSetChanged. The last row hides its divider and shows the bottom spacer. With 3
        // items, positions 0 and 1 keep the divider and position 2 gets the bottom view.
        adapter = new ViewHolderAdapter<FindRevenueSubTypeDetail>(activity, subtypes, R.layout.item_revenue_subtype) {
            @Override
            public void convert(ViewHolder holder, FindRevenueSubTypeDetail item, int position) {
                TextView nameTextView = (TextView) holder.findView(R.id.tv_name);
                View dividerView = holder.findView(R.id.view_divider);
                View itemBottomView = holder.findView(R.id.view_item_bottom);
                nameTextView.setText(item.revenueSubtypeName);
                if (position == subtypes.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                    itemBottomView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                    itemBottomView.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 删除收入小类
     */
    private void deleteSubtype(String id, final int position) {
        // position is the row index captured at long-press time. It is used only after the server
        // call returns, to drop that row from subtypes.
        DeleteRevenueSubtypeRequest request = new DeleteRevenueSubtypeRequest();
        request.id = id;
        DeleteRevenueSubtypeTask task = new DeleteRevenueSubtypeTask(activity, new TaskCallback<ResponseResult<Void>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                // Closed before any branching, so the progress dialog opened in onPreExecute goes
                // away on success and on failure alike.
                dismissProgressDialog();
                String failReason = activity.getString(R.string.load_failed);
                boolean isSuccess = false;
                if (result != null) {
                    failReason = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // The size check skips removal on an empty list. On success the row is
                        // removed locally rather than reloading the whole list from the server.
                        if (subtypes != null && subtypes.size() > 0) {
                            subtypes.remove(position);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, failReason, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 删除确认对话框
     */
    private void confirmDelete(final FindRevenueSubTypeDetail subtype, final int position) {
        // Confirming hands the subtype id and its row index to deleteSubtype; cancelling does
        // nothing.
        ConfirmDialog<Void> deleteDialog = new ConfirmDialog<Void>(getActivity(), null, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                deleteSubtype(subtype.revenueSubtypeId, position);
            }

            @Override
            public void onCancelClick() {
            }
        });
        // For a subtype named Fuel the prompt reads 删除Fuel?.
        deleteDialog.setMessage("删除" + subtype.revenueSubtypeName + "?");
        deleteDialog.show();
    }

    /**
     * 显示操作对话框
     *
     * @param subtype
     */
    private void showOptions(final FindRevenueSubTypeDetail subtype, final int position) {
        // Option values map entries to actions in onStateSelected: 0 opens the editor and 1 asks
        // to delete. Each option is added only when the session ACL set holds its code, so a user
        // with neither code gets a dialog with no entries.
        ArrayList<State> options = new ArrayList<State>();
        State edit = new State();
        edit.value = "0";
        edit.desc = "编辑";
        State delete = new State();
        delete.value = "1";
        delete.desc = "删除";
        Set<String> acls = UserSession.getAclSet();
        if (acls.contains("158")) {
            options.add(edit);
        }
        if (acls.contains("168")) {
            options.add(delete);
        }

        optionsDialog = new StateSelectDialog(activity, options, new StateSelectListener() {
            @Override
            public void onStateSelected(State state) {
                // A null selection returns before dismiss, so the dialog stays open.
                if (state == null)
                    return;
                if (state.getValue().equals("1")) {
                    confirmDelete(subtype, position);
                } else if (state.getValue().equals("0")) {
                    ActivityNavigator.openEditRevenueSubtype(activity, subtype, "0");
                }
                // Dismissed after either action starts, leaving the confirm dialog or the editor
                // in front.
                optionsDialog.dismiss();
            }
        });
        optionsDialog.setTitle("请选择");
        optionsDialog.show();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // Returning true consumes the long press, so no normal item click follows. A null item
        // opens nothing but still consumes it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                FindRevenueSubTypeDetail subtype = adapter.getItem(position);
                if (subtype != null) {
                    showOptions(subtype, position);
                }
                return true;
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_listview_progressbar;
    }

    @Override
    protected void initView(View view) {
        // Captured before init, because the adapter, dialogs and delete task all need this
        // activity.
        activity = this.getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * 设置数据
     *
     * @param data
     */
    public void setData(List<FindRevenueSubTypeDetail> data) {
        // Refills the existing list instead of swapping it, so the adapter keeps reading subtypes.
        // data must be non-null, since ArrayList.addAll throws on null. Before initView the
        // adapter is null and only the list is filled.
        subtypes.clear();
        subtypes.addAll(data);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 无数据时显示
     */
    public void showEmpty() {
        // Hides the list and shows ll_empty; setData does not change either visibility.
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
