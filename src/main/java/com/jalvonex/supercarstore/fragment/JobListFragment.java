/*
 * Lists jobs grouped under parent jobs in an expandable list and lets the user edit or delete a
 * sub-job by long-pressing it. initView binds the views, shows or hides the empty hint by company
 * type, and calls loadJobs. loadJobs fetches the jobs of the current company and, on a non-empty
 * result, replaces jobs and attaches a fresh JobAdapter. The adapter reads jobs directly, so a
 * deletion removes the sub-job from that shared list and then notifies the adapter. The long-press
 * menu offers edit and delete only for the permission codes present in the ACL set, and delete
 * asks for confirmation before DeleteJobTask runs.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.DepartmentOrJobRequest;
import com.jalvonex.supercarstore.model.EditJobRequest;
import com.jalvonex.supercarstore.model.JobParent;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SubJob;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import dialog.OptionPickerDialog;
import dialog.OptionPickerListener;
import permission.LocalStore;
import app.task2.DeleteJobTask;
import app.task2.JobListTask;
import app.util3.CompanyUtils;

public class JobListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = JobListFragment.class.getSimpleName();

    private Activity activity;

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private ExpandableListView listView;
    private JobAdapter adapter;
    private OptionPickerDialog operationDialog;

    /**
     * Shared by loadJobs, deleteSubJob and JobAdapter, and replaced by the server's list on each
     * non-empty load.
     */
    private List<JobParent> jobs = new ArrayList<>();

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_no_data);
        emptyText = (TextView) view.findViewById(R.id.tv_no_data);
        listView = (ExpandableListView) view.findViewById(R.id.lv_job);
    }

    private void setListener() {
    }

    private void init() {
        // The empty-state text is shown only for a chain central company; its wording comes from
        // the layout.
        if (CompanyUtils.isChainCentralCompany()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        loadJobs();
    }

    /**
     * position and suboption are the group and child indices captured at long-press time; the
     * local list changes only after the server reports success.
     */
    private void deleteSubJob(String jobId, int position, int suboption) {
        EditJobRequest request = new EditJobRequest();
        request.id = jobId;

        DeleteJobTask deleteTask = new DeleteJobTask(activity,
                new TaskListener<ResponseResult<Void>>() {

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
                        boolean successFlag = false;
                        String msg = activity.getString(R.string.app_net_disable);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                successFlag = true;
                                // Looks up the child at the captured indices, removes that object
                                // from its group and redraws the list; a group with no sub-jobs is
                                // left untouched.
                                if (jobs.get(position).subJobs != null && jobs.get(position).subJobs.size() > 0) {
                                    SubJob subJob = jobs.get(position).subJobs.get(suboption);
                                    jobs.get(position).subJobs.remove(subJob);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        if (!successFlag) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        deleteTask.setEditJobRequest(request);
        deleteTask.execute();
    }

    private void setupAdapter() {
        // A new adapter is built and bound on each non-empty load, and it reads the jobs list as
        // it stands at that point.
        adapter = new JobAdapter();
        listView.setAdapter(adapter);
    }

    private void confirmDelete(final SubJob subJob, final int position, final int suboption) {
        // Confirming runs deleteSubJob with the sub-job's id and captured indices; cancelling does
        // nothing.
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(getActivity(), null,
                new ConfirmDialog.ConfirmListener<Void>() {

                    @Override
                    public void onConfirm(Void... params) {
                        deleteSubJob(subJob.id, position, suboption);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }, new Void[0]);
        confirmDialog.setMessage("删除" + subJob.name + "?");
        confirmDialog.show();
    }

    private void showOperationMenu(final SubJob subJob, final int position, final int suboption) {
        ArrayList<State> operations = new ArrayList<>();
        // The option values "0" and "1" are matched in onOptionSelected, to open the editor or to
        // ask for delete confirmation.
        State edit = new State();
        edit.value = "0";
        edit.desc = "编辑";
        State delete = new State();
        delete.value = "1";
        delete.desc = "删除";

        // The codes "300" and "301" gate edit and delete; if neither is present, the dialog opens
        // with no options.
        Set<String> aclSet = LocalStore.getAclSet();
        if (aclSet.contains("300")) {
            operations.add(edit);
        }
        if (aclSet.contains("301")) {
            operations.add(delete);
        }

        operationDialog = new OptionPickerDialog(activity, operations, new OptionPickerListener() {

            @Override
            public void onOptionSelected(State state) {
                // A null selection returns without dismissing the dialog.
                if (state == null) {
                    return;
                }
                if (state.getValue().equals("1")) {// del
                    confirmDelete(subJob, position, suboption);
                } else if (state.getValue().equals("0")) {// edit
                    ActivityNavigator.openEditJob(activity, subJob);
                }
                // The dialog is dismissed only after the chosen action has been started.
                operationDialog.dismiss();
            }
        });
        operationDialog.setDialogTitle("请选择");
        operationDialog.show();
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_job_list;
    }

    public void loadJobs() {
        DepartmentOrJobRequest jobRequest = new DepartmentOrJobRequest();
        UserInfo userInfo = LocalStore.getUserInfo();
        // companyId stays unset when no user, or no current company, is stored.
        if (userInfo != null && userInfo.curCompany != null) {
            jobRequest.companyId = userInfo.curCompany.companyId;
        }
        JobListTask jobTask = new JobListTask(activity,
                new TaskListener<ResponseResult<List<JobParent>>>() {

                    @Override
                    public void onPreExecute() {
                        loadingLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(ResponseResult<List<JobParent>> result) {
                        loadingLayout.setVisibility(View.GONE);

                        boolean successFlag = false;
                        String msg = activity.getString(R.string.app_net_disable);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                successFlag = true;

                                List<JobParent> list = result.resultObject;
                                if (list != null && list.size() > 0) {
                                    // jobs now points at the response list itself, which the
                                    // adapter built next reads.
                                    jobs.clear();
                                    jobs = result.resultObject;

                                    setupAdapter();
                                } else {
                                    // Because jobs is replaced only on a non-empty result, an
                                    // empty or failed load keeps any previously attached adapter
                                    // and its data while the empty layout shows.
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (!successFlag) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        jobTask.setRequest(jobRequest);
        jobTask.execute();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Every method reads the outer jobs list on each call, so changes to that list appear after
     * notifyDataSetChanged.
     */
    private class JobAdapter extends BaseExpandableListAdapter {

        @Override
        public SubJob getChild(int groupPosition, int childPosition) {
            // Guards against a null list, group or sub-job list; an index out of range still
            // throws from List.get.
            if (jobs != null && jobs.get(groupPosition) != null && jobs.get(groupPosition).subJobs != null) {
                return jobs.get(groupPosition).subJobs.get(childPosition);
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            ChildHolder holder = null;
            // Recycled rows reuse the holder stored in their tag; new rows are inflated without a
            // parent.
            if (convertView == null) {
                holder = new ChildHolder();
                LayoutInflater vi = LayoutInflater.from(activity);
                convertView = vi.inflate(R.layout.adapter_job_list_item, null);
                holder.rootLayout = (LinearLayout) convertView.findViewById(com.netease.nim.uikit.R.id.ll_root);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.shareText = (TextView) convertView.findViewById(R.id.tv_share_company);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // Reached only for a child index below getChildrenCount, which is non-zero only when
            // subJobs is non-null.
            final SubJob subJob = jobs.get(groupPosition).subJobs
                    .get(childPosition);
            holder.nameText.setText(subJob.name);
            // A central company sees the share scope with its count; for example, isShareAll with
            // shareCompanyNum 5 shows "全部门店（5）". Other companies see a shared-by-headquarters tag
            // only on sub-jobs that belong to the central company.
            if (CompanyUtils.isCentralCompany()) {
                holder.shareText.setVisibility(View.VISIBLE);
                if (subJob.isShareAll) {
                    holder.shareText.setText("全部门店（" + subJob.shareCompanyNum + "）");
                } else {
                    holder.shareText.setText("部分门店（" + subJob.shareCompanyNum + "）");
                }
            } else {
                if (subJob.isBelongToCentralCompany) {
                    holder.shareText.setVisibility(View.VISIBLE);
                    holder.shareText.setText("由总店共享");
                } else {
                    holder.shareText.setVisibility(View.GONE);
                }
            }

            // A new listener is set on each bind and captures this row's subJob and indices, so a
            // recycled view acts on the row it currently shows.
            holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showOperationMenu(subJob, groupPosition, childPosition);
                    return true;
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (jobs != null && jobs.get(groupPosition) != null && jobs.get(groupPosition).subJobs != null) {
                return jobs.get(groupPosition).subJobs.size();
            }
            return 0;
        }

        @Override
        public JobParent getGroup(int groupPosition) {
            if (jobs != null) {
                return jobs.get(groupPosition);
            }
            return null;
        }

        @Override
        public int getGroupCount() {
            if (jobs != null) {
                return jobs.size();
            }
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View view = convertView;
            GroupHolder holder = null;
            if (convertView == null) {
                holder = new GroupHolder();
                LayoutInflater vi = LayoutInflater.from(activity);
                view = vi.inflate(R.layout.adapter_job_list_group, null);
                holder.groupName = (TextView) view.findViewById(R.id.tv_name);
                holder.arrowIcon = (ImageView) view.findViewById(R.id.iv_group_arrow);
                holder.shareHint = (TextView) view.findViewById(R.id.share_hint);
                view.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
                view = convertView;
            }
            JobParent job = getGroup(groupPosition);
            // getGroup returns null only when jobs is null; the view is then returned without
            // filling it.
            if (job == null) {
                return view;
            }

            holder.groupName.setText(job.name);
            if (isExpanded) {
                holder.arrowIcon.setImageResource(R.drawable.icon_arrow_up);
            } else {
                holder.arrowIcon.setImageResource(R.drawable.icon_arrow_down);
            }

            // Only system-created groups show the notice that they cannot be edited or deleted.
            if (job.isSystemCreate) {
                holder.shareHint.setVisibility(View.VISIBLE);
                if (job.isSystemCreate) {
                    holder.shareHint.setText("系统创建，不允许编辑删除");
                } else {
                    holder.shareHint.setText("");
                }
            } else {
                holder.shareHint.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Holders cache a row's child views between recycles, so findViewById runs only when a row
         * is inflated.
         */
        final class GroupHolder {
            TextView groupName;
            ImageView arrowIcon;
            TextView shareHint;
        }

        final class ChildHolder {
            LinearLayout rootLayout;
            TextView nameText;
            TextView shareText;
        }
    }

}
