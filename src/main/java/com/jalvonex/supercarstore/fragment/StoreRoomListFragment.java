/*
 * Lists store rooms, filtered by the isActive flag passed through newInstance, and lets the user
 * open, edit or delete one. initView reads the flag, finds the views and calls init. init requests
 * the whole list in one call and, on a non-empty result, replaces storeRooms and builds a fresh
 * adapter through bindListView. A tap opens the room's location list, and a long press offers edit
 * and delete, each shown only when the session's ACL set holds the matching code. Delete goes
 * through a confirm dialog and a server request, and only a successful response removes the row
 * locally by its position.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import app.task2.DeleteStoreRoomTask;
import app.task2.StoreRoomListTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.DeleteStoreRoomRequest;
import com.jalvonex.supercarstore.model.ListStoreRoomRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class StoreRoomListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = StoreRoomListFragment.class.getSimpleName();
    private Activity activity;

    private LinearLayout rootLayout;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ListView listView;
    private TextView hintView;

    /**
     * Copied from the arguments in initView. It filters the list request, picks the hint text and
     * is forwarded when a room is opened.
     */
    private boolean isActive;
    /**
     * Rows currently shown. init replaces it with each non-empty server result, and removeItem
     * deletes from it by index.
     */
    private List<StoreRoomDetail> storeRooms = new ArrayList<StoreRoomDetail>();
    private ViewHolderAdapter<StoreRoomDetail> adapter;

    /**
     * Held in a field so the selection listener can dismiss the same dialog after acting on a
     * choice.
     */
    private StateSelectDialog actionDialog;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. Callers
     * should use newInstance so the isActive argument is present.
     */
    @SuppressLint("ValidFragment")
    public StoreRoomListFragment() {
    }

    private void findViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(com.netease.nim.uikit.R.id.ll_root);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        listView = (ListView) view.findViewById(R.id.lv_content);
        hintView = (TextView) view.findViewById(R.id.tv_hint);
    }

    /**
     * position is the index captured at long-press time and is used only after the server reports
     * success. A failed or unreachable delete leaves the list untouched and toasts the message
     * instead.
     */
    private void requestDeleteStoreRoom(String storeRoomId, final int position) {
        DeleteStoreRoomRequest request = new DeleteStoreRoomRequest();
        request.storeRoomId = storeRoomId;
        DeleteStoreRoomTask task = new DeleteStoreRoomTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean isOK = false;
                String msg = activity.getString(R.string.no_network);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isOK = true;
                        removeItem(position);
                    }
                }
                if (!isOK) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Called after each non-empty load, so every call builds a new adapter over the current
     * storeRooms and registers the click listeners again.
     */
    private void bindListView() {
        adapter = new ViewHolderAdapter<StoreRoomDetail>(activity, storeRooms, R.layout.list_item_inventory_location_2) {
            @Override
            public void convert(ViewHolder holder, StoreRoomDetail item, int position) {
                LinearLayout contentLayout = (LinearLayout) holder.findView(R.id.ll_content);
                TextView titleView = (TextView) holder.findView(R.id.tv_title);
                TextView subTitleView = (TextView) holder.findView(R.id.tv_subtitle);
                View bottomView = holder.findView(R.id.view_item_bottom_divider);
                View dividerView = holder.findView(R.id.view_item_divider);
                // The last row shows the bottom divider and hides the item divider; every other
                // row does the reverse.
                if (position == storeRooms.size() - 1) {
                    bottomView.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.GONE);
                } else {
                    bottomView.setVisibility(View.GONE);
                    dividerView.setVisibility(View.VISIBLE);
                }
                titleView.setText(item.storeRoomName);
                subTitleView.setText(item.remark);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the location list for the tapped room and passes isActive along. Here
                // position maps straight to the adapter index.
                StoreRoomDetail item = adapter.getItem(position);
                ActivityNavigator.openInventoryLocationsList(
                        activity, item, isActive
                );
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                StoreRoomDetail item = adapter.getItem(position);
                if (item != null) {
                    showActionDialog(item, position);
                }
                // Returning true consumes the long press, so the tap listener does not also fire
                // for it.
                return true;
            }
        });
    }

    /**
     * Stores the flag under the key isActive, which initView reads back. A fragment built without
     * this bundle has null arguments and fails there.
     */
    public static StoreRoomListFragment newInstance(boolean isSelectedStore) {
        StoreRoomListFragment fragment = new StoreRoomListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isActive", isSelectedStore);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Removes the row by index from storeRooms, the list the adapter was built with, then asks the
     * adapter to refresh.
     */
    private void removeItem(int position) {
        storeRooms.remove(position);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showDeleteConfirmDialog(final StoreRoomDetail item, final int position) {
        // Cancel does nothing. Confirm sends the delete request for this room along with its
        // captured position.
        ConfirmDialog deleteDialog = new ConfirmDialog<Void>(getActivity(), null, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onCancelClick() {
                //nothing to do
            }

            @Override
            public void onConfirm(Void... params) {
                requestDeleteStoreRoom(item.storeRoomId, position);
            }
        }, new Void[0]);
        deleteDialog.setMessage("删除" + item.storeRoomName + "?");
        deleteDialog.show();
    }

    /**
     * Options carry value 0 for edit and 1 for delete. Each is added only when the ACL set
     * contains code 88 or 89 respectively, so a user with neither code gets an empty dialog.
     */
    private void showActionDialog(final StoreRoomDetail item, final int position) {
        ArrayList<State> items = new ArrayList<State>();
        State editState = new State();
        editState.value = "0";
        editState.desc = "编辑";
        State deleteState = new State();
        deleteState.value = "1";
        deleteState.desc = "删除";
        Set<String> aclSet = UserSession.getAclSet();
        //　ACL
        if (aclSet.contains("88")) {
            items.add(editState);
        }
        if (aclSet.contains("89")) {
            items.add(deleteState);
        }

        actionDialog = new StateSelectDialog(activity, items, new StateSelectListener() {
            @Override
            public void onStateSelected(State state) {
                if (state == null) {
                    return;
                }
                // The choice is matched by value, not by list index, so either option works
                // whether or not the other was filtered out.
                if (state.getValue().equals("1")) {
                    //　删除
                    showDeleteConfirmDialog(item, position);
                } else if (state.getValue().equals("0")) {
                    // 编辑
                    ActivityNavigator.openEditInventoryRoom(activity, item);
                }
                actionDialog.dismiss();
            }
        });
        actionDialog.setTitle("请选择");
        actionDialog.show();
    }

    /**
     * Every call requests the full list again, with no paging. The hint text is set first from
     * isActive.
     */
    public void init() {
        hintView.setText((isActive ? "已启用仓库" : "仓库") + "，长按编辑或删除");
        ListStoreRoomRequest request = new ListStoreRoomRequest();
        request.isActive = isActive;
        StoreRoomListTask task = new StoreRoomListTask(activity, new TaskListener<ResponseResult<ArrayList<StoreRoomDetail>>>() {
            @Override
            public void onPreExecute() {
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<StoreRoomDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isOK = false;
                String msg = activity.getString(R.string.no_network);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isOK = true;
                        // A null or empty result clears the rows of an earlier load and shows the
                        // empty view.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            storeRooms = result.resultObject;
                            bindListView();
                        } else {
                            if (adapter != null)
                                adapter.clearItems();
                            //　空View
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // A failure toasts the server message or the no-network text and shows the empty
                // view. Rows from an earlier load are not cleared here.
                if (!isOK) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_store_room;
    }

    /**
     * getArguments must be non-null, so the fragment has to come from newInstance. isActive is
     * read before init, which uses it.
     */
    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        isActive = getArguments().getBoolean("isActive");
        findViews(rootView);
        init();
    }

    @Override
    public void onClick(View v) {

    }
}
