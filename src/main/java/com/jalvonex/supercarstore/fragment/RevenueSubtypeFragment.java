/*
 * Shows the revenue subtypes held in the subtypes list, which the host fills through setSubtypes.
 * A long press offers edit and delete, each only when the user's ACL set holds the matching code.
 * Delete goes through a confirm dialog, then a delete task. On success it removes the entry at the
 * pressed position from the same list the adapter reads, and refreshes the adapter. Edit hands the
 * subtype to ActivityNavigator, and showEmptyState lets the host swap the list for the empty view.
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

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import app.task2.DeleteRevenueSubtypeTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RevenueSubtypeFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = RevenueSubtypeFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout headerView, emptyView;
    private ListView listView;
    /**
     * The adapter is built over this list instance, so setSubtypes and a delete change it in place
     * instead of replacing it.
     */
    private List<FindRevenueSubTypeDetail> subtypes = new ArrayList<FindRevenueSubTypeDetail>();
    private ViewHolderAdapter<FindRevenueSubTypeDetail> adapter;
    /**
     * Kept in a field so the selection listener can dismiss the dialog after handling a choice.
     */
    private StateSelectDialog actionMenu;

    @Override
    protected int getContentView() {
        return R.layout.layout_revenue_subtype;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    private void findViews(View rootView) {
        headerView = (LinearLayout) rootView.findViewById(R.id.ll_room_loading);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty_content);
        listView = (ListView) rootView.findViewById(R.id.lv_list);
    }

    private void setListener() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no ordinary item click follows it.
                FindRevenueSubTypeDetail subtype = adapter.getItem(position);
                if (subtype != null) {
                    showActionMenu(subtype, position);
                }
                return true;
            }
        });
    }

    private void init() {
        adapter = new ViewHolderAdapter<FindRevenueSubTypeDetail>(activity, subtypes, R.layout.lv_item_revenue_subtype) {

            @Override
            public void convert(ViewHolder holder, FindRevenueSubTypeDetail t, int position) {
                TextView nameView = (TextView) holder.findView(R.id.tv_name);
                View normalLine = holder.findView(R.id.view_lv_divide);
                View bottomLine = holder.findView(R.id.view_lv_nomal);
                nameView.setText(t.revenueSubtypeName);
                // The last row gets the bottom line instead of the divider. With 3 items, position
                // 2 is last; positions 0 and 1 show the divider.
                if (position == subtypes.size() - 1) { // last
                    normalLine.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.VISIBLE);
                } else {
                    normalLine.setVisibility(View.VISIBLE);
                    bottomLine.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    private void showActionMenu(final FindRevenueSubTypeDetail subtype, final int position) {
        final ArrayList<State> states = new ArrayList<State>();
        State edit = new State();
        // The values "0" and "1" are what onStateSelected matches on, so they must stay in step
        // with the checks below.
        edit.value = "0";
        edit.desc = "编辑";
        State delete = new State();
        delete.value = "1";
        delete.desc = "删除";
        Set<String> aclSet = UserSession.getAclSet();
        // Each action is listed only when the ACL set contains its code. If neither code is
        // present, the dialog opens with no entries.
        if (aclSet.contains("158")) {
            states.add(edit);
        }
        if (aclSet.contains("168")) {
            states.add(delete);
        }

        actionMenu = new StateSelectDialog(activity, states, new StateSelectListener() {

            @Override
            public void onStateSelected(State state) {
                // A null selection returns early and leaves the dialog open.
                if (state == null) {
                    return;
                }
                if (state.getValue().equals("1")) {
                    confirmDelete(subtype, position);
                } else if (state.getValue().equals("0")) {
                    // Passes the subtype and the string "1" to the edit screen; this fragment does
                    // nothing after that.
                    ActivityNavigator.openEditRevenueSubtype(activity, subtype, "1");
                }
                actionMenu.dismiss();
            }
        });
        actionMenu.setTitle("请选择");
        actionMenu.show();
    }

    private void confirmDelete(final FindRevenueSubTypeDetail subtype, final int position) {
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(getActivity(), null, new ConfirmDialog.ConfirmListener<Void>() {

            @Override
            public void onConfirm(Void... params) {
                // The position captured at long press is passed on, because deletion removes the
                // item by index rather than by id.
                deleteRevenueSubtype(subtype.revenueSubtypeId, position);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        dialog.setMessage("删除" + subtype.revenueSubtypeName + "?");
        dialog.show();
    }

    private void deleteRevenueSubtype(String subtypeId, final int position) {
        DeleteRevenueSubtypeRequest request = new DeleteRevenueSubtypeRequest();
        request.id = subtypeId;
        DeleteRevenueSubtypeTask task = new DeleteRevenueSubtypeTask(activity,
                new TaskCallback<ResponseResult<Void>>() {

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<Void> result) {
                        dismissProgressDialog();
                        boolean isSuccess = false;
                        String errMsg = activity.getString(R.string.app_get_data_error);
                        if (result != null) {
                            errMsg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                // The size guard skips removal on an empty list; otherwise the
                                // item at the long-pressed index is removed and the adapter
                                // refreshed.
                                if (subtypes != null && subtypes.size() > 0) {
                                    subtypes.remove(position);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        if (!isSuccess) {
                            // The toast shows the server message when a response arrived, or the
                            // local error string when there was none.
                            Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Copies the given items into the existing list, so the adapter keeps reading the same
     * instance. If called before init, the list is still filled and the adapter picks it up when
     * it is created.
     */
    public void setSubtypes(List<FindRevenueSubTypeDetail> subtypes) {
        this.subtypes.clear();
        this.subtypes.addAll(subtypes);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState() {
        // Hides only the list and shows the empty view; headerView is left untouched.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
