/*
 * Lists users awaiting approval and lets each one be approved or rejected after a confirm dialog.
 * initView wires the views and calls init, which runs ApprovalListTask and switches between the
 * loading, empty and list layouts. bindList fills the ListView, and each row's two buttons open
 * confirmApproval with type "1" or "2". Confirming runs submitApproval, which sends the user id
 * and type through ApprovalRegTask and, on success, calls init again so the list is reloaded from
 * the server.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ApprovalListItem;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import app.task2.ApprovalListTask;
import app.task2.ApprovalRegTask;

import java.util.ArrayList;

public class PendingApprovalListFragment extends BaseProgressFragment implements View.OnClickListener{
    private static final String TAG = PendingApprovalListFragment.class.getSimpleName();
    /**
     * Host activity, captured in initView. Every task, dialog, toast and string lookup here uses
     * it, so none of them may run before initView.
     */
    private Activity activity;

    private LinearLayout loadingLayout,emptyLayout;
    private ListView listView;


    /**
     * Sends the decision for one row; the task gets the pending user id and the type as two
     * strings, in that order. A null item returns at once and shows no message.
     */
    private void submitApproval(final String type, ApprovalListItem pendingApprovalUser) {
        if (pendingApprovalUser == null) {
            return;
        }

        ApprovalRegTask task = new ApprovalRegTask(activity, new TaskListener<ResponseResult<UserInfo>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<UserInfo> result) {
                dismissProgressDialog();
                // Starts as a failure with the generic connection message, so a null result still
                // ends in a toast. A non-null result replaces both with the server's values.
                boolean success = false;
                String msg = activity.getString(R.string.connection_fail);
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    if (success) {
                        // Reloads the whole list from the server rather than removing the row
                        // locally.
                        PendingApprovalListFragment.this.init();
                        // Only type "1" opens the user detail screen, using the UserInfo the
                        // server returned; openUserDetail ignores a null one.
                        if (type.equals("1")) {
                            openUserDetail(result.resultObject);
                        }
                    }
                }

                if (!success) {
                    Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        task.execute(new String[]{pendingApprovalUser.pendingApprovalUserId,type});
    }

    private void bindList(ArrayList<ApprovalListItem> data) {
        // A new adapter is built on each successful load and replaces the previous one on the
        // list.
        ViewHolderAdapter<ApprovalListItem> adapter = new ViewHolderAdapter<ApprovalListItem>(activity, data, R.layout.item_approval_list_3000) {
            @Override
            public void convert(ViewHolder helper, final ApprovalListItem item, int position) {
                TextView tvName = helper.findView(R.id.tv_name);
                TextView tvDate = helper.findView(R.id.tv_date);
                TextView tvCancel = helper.findView(R.id.tv_cancel);
                TextView tvConfirm = helper.findView(R.id.tv_confirm);
                RoundedImageView ivPic = helper.findView(R.id.iv_pic);

                tvName.setText(item.realName);
                // Every row shows the default avatar, and the phone number goes into the date
                // view; no image is loaded from the item.
                ivPic.showResource(R.drawable.ico_avatar_default);
                tvDate.setText(item.phone);
                // Each listener captures its own row item, so the dialog and task act on the row
                // that was tapped.
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmApproval("1",item);
                    }
                });
                tvConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmApproval("2",item);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadLinear);
        emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLinear);
        listView = (ListView) view.findViewById(R.id.main_listview);
    }

    /**
     * Opens the detail screen for the returned user id with "0" as the third argument; a null
     * result object is ignored.
     */
    private void openUserDetail(UserInfo resultObject) {
        if(resultObject==null){
            return;
        }
        ActivityNavigator.openUserDetail(activity, resultObject.userId, "0");
    }

    /**
     * Only onConfirm calls submitApproval; cancelling does nothing. Types other than "1" and "2"
     * get no message set.
     */
    private void confirmApproval(final String type, final ApprovalListItem item) {
        ConfirmDialog dialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                submitApproval(type, item);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        if ("1".equals(type)) {
            dialog.setMessage("确认通过？");
        } else if ("2".equals(type)) {
            dialog.setMessage("确认不通过？");
        }
        dialog.show();
    }

    /**
     * Tapping the empty layout reruns the load, so it also serves as the retry view after an empty
     * or failed response.
     */
    private void setListener() {
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
    }

    /**
     * Requests the list with type "0". onPreExecute hides the list and empty views and shows
     * loading; onPostExecute hides loading and shows either the bound list or the empty view.
     */
    public void init() {
        String type = "0";
        ApprovalListTask task = new ApprovalListTask(activity, new TaskListener<ResponseResult<ArrayList<ApprovalListItem>>>() {

            @Override
            public void onPreExecute() {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... message) {

            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<ApprovalListItem>> result) {
                String msg = activity.getString(R.string.connection_fail);
                loadingLayout.setVisibility(View.GONE);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    // Only a successful, non-null, non-empty list is bound. A success with zero
                    // items falls to the else branch and shows the empty view, while the list
                    // stays hidden from onPreExecute.
                    if (success && result.resultObject != null && result.resultObject.size() > 0) {
                        bindList(result.resultObject);
                        listView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }

                // A null result or failure also shows the empty view, so the user can tap it to
                // retry.
                if (!success) {
                    Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
        task.execute(type);

    }

    @Override
    protected void initView(View view) {
        // Views must be found before listeners are set and before init touches them.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_approval_list2;
    }

    @Override
    public void onClick(View v) {

    }
}
