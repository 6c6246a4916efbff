/*
 * Shows the user's contacts as an expandable list of groups, where each group opens to its member
 * accounts, and filters the list by the text in the search box. initView finds the views, attaches
 * the search listeners and calls init, which drops the current adapter and starts an
 * ImFriendListTask using the search text as the request key. The task listener switches between
 * the loading and empty layouts, and it binds a new AccountGroupAdapter when the result holds at
 * least one group. A text change first cancels a task still marked as running by the searching
 * flag. While the fragment is alive, an online-state observer is registered with the UI kit so
 * that presence changes redraw the rows.
 */
package com.jalvonex.supercarstore.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import app.task2.ImFriendListTask;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ImAccountInfo;
import com.jalvonex.supercarstore.model.ListMyImAccountRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.UserImAccount;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.ArrayList;
import java.util.Set;

/**
 * 通讯录页面
 */
public class AccountListFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = AccountListFragment.class.getSimpleName();

    /**
     * Host activity, captured in initView. It is the context for the task, row inflation, string
     * lookup and navigation, so it is null until initView runs.
     */
    private android.app.Activity activity;
    private ClearEditTextForSearch searchInput;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ExpandableListView accountListView;

    /**
     * Most recently started query, kept so the text listener can cancel it when a newer query
     * replaces it.
     */
    private ImFriendListTask accountSearchTask;
    /**
     * Set just before a task executes and cleared in its onPostExecute. The text listener calls
     * cancel only while this is true.
     */
    private boolean searching = false;
    /**
     * Null until a non-empty result is bound, and reset to null by init. The online-state observer
     * refreshes rows only when this is non-null.
     */
    private AccountGroupAdapter accountAdapter;

    private void findViews(View contentView) {
        searchInput = (ClearEditTextForSearch)contentView.findViewById(R.id.et_search_input);
        loadingLayout = (LinearLayout)contentView.findViewById(R.id.ll_loading_layout);
        emptyLayout = (LinearLayout)contentView.findViewById(R.id.ll_empty_layout);
        accountListView = (ExpandableListView)contentView.findViewById(R.id.lv_account_list);
    }

    /**
     * Starts a fresh query. Clearing the adapter reference first stops presence updates from
     * notifying an adapter that is about to be replaced. loadAccounts then reads whatever is
     * currently in the search box.
     */
    private void init() {
        searchInput.getEditText().setHint("搜索");
        accountAdapter = null;
        loadAccounts();
    }

    private void bindAccounts(ArrayList<ImAccountInfo> accountInfoArrayList) {
        accountAdapter = new AccountGroupAdapter(accountInfoArrayList);
        accountListView.setAdapter(accountAdapter);
    }

    /**
     * Builds the request from the current search text and runs the task; the UI is updated only
     * through the listener callbacks below.
     */
    private void loadAccounts() {
        ListMyImAccountRequest request = new ListMyImAccountRequest();
        // The box's text is sent as it is, including an empty string when nothing has been typed.
        request.key = searchInput.getEditText().getText().toString();
        accountSearchTask = new ImFriendListTask(activity, new TaskListener<ResponseResult<ArrayList<ImAccountInfo>>>() {
            @Override
            public void onPreExecute() {
                // Hide the placeholder from any earlier empty result and show the spinner while
                // the request runs.
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... aProgress) {

            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<ImAccountInfo>> result) {
                // Clearing the flag here means a later text change won't try to cancel a task that
                // has already finished.
                searching = false;
                loadingLayout.setVisibility(View.GONE);
                String msg = activity.getString(R.string.server_unavailable);
                boolean isSuccess = false;
                // Success needs a non-null result marked success and a non-empty group list. For
                // example, a successful response with zero groups still drops into the empty state
                // below.
                if (result != null && result.success) {
                    ArrayList<ImAccountInfo> list = result.resultObject;
                    if(list != null && list.size() > 0) {
                        isSuccess = true;
                        emptyLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        bindAccounts(list);
                    }else{
                        isSuccess = false;
                    }
                }
                if (!isSuccess) {
                    // Detaching the adapter removes rows left from an earlier search, so the empty
                    // layout doesn't sit beside stale data. The cast makes the null pick
                    // ExpandableListView's expandable-adapter overload of setAdapter.
                    accountListView.setAdapter((BaseExpandableListAdapter) null);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The request has to be attached before execute so the task sends this key.
        accountSearchTask.setListMyImAccountRequest(request);
        searching = true;
        accountSearchTask.execute();
    }

    /**
     * Both branches reload through init, so clearing the box and typing text both rerun the query
     * with whatever the box now holds.
     */
    private void onSearchTextChanged(){
        if(TextUtils.isEmpty(searchInput.getEditText().getText().toString())){
            init();
        }else{
            init();
        }
    }

    private void setListener() {
        searchInput.setOnClearListener(clearSearchListener);
        searchInput.setOnSearchTextChangedListener(searchTextListener);
    }

    /**
     * Reloads the list using the search box's current text after its clear control is used.
     */
    private ClearEditTextForSearch.OnClearListener clearSearchListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            init();
        }
    };

    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable aText) {
            // Stop the earlier query before issuing a new one, so two searches aren't marked as
            // running at once.
            if (searching) {
                accountSearchTask.cancel(true);
                searching = false;
            }
            AccountListFragment.this.onSearchTextChanged();
        }
    };

    /**
     * Presence changes don't touch the account data, only what getChildView reads from the
     * online-state provider, so redrawing the rows is enough.
     */
    OnlineStateChangeObserver onlineStateObserver = new OnlineStateChangeObserver() {
        @Override
        public void onlineStateChange(Set<String> account) {
            // 列表为空或尚未加载时没有适配器
            if (accountAdapter != null) {
                accountAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Does nothing when the UI kit has online state turned off. Otherwise the flag picks
     * registering (true) or unregistering (false).
     */
    private void registerOnlineStateChangeListener(boolean register) {
        if (!NimUIKitImpl.enableOnlineState()) {
            return;
        }
        NimUIKitImpl.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(onlineStateObserver, register);
    }

    @Override
    protected void initView(View view) {
        // Must be set before init, because loadAccounts hands it to the task and onPostExecute
        // reads strings from it.
        activity = getActivity();

        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister call in onDestroy, so the observer isn't kept registered
        // after the fragment is destroyed.
        registerOnlineStateChangeListener(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        registerOnlineStateChangeListener(false);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_account_list_layout;
    }

    /**
     * 通讯录分组（一级节点）与成员（二级节点）的适配器
     */
    private class AccountGroupAdapter extends BaseExpandableListAdapter {
        /**
         * The constructor replaces this with its argument, so it may be null. The count and lookup
         * methods guard against that.
         */
        private ArrayList<ImAccountInfo> accounts = new ArrayList<ImAccountInfo>();

        public AccountGroupAdapter(ArrayList<ImAccountInfo> accounts) {
            super();
            this.accounts = accounts;
        }

        @Override
        public int getGroupCount() {
            if (accounts != null) {
                return accounts.size();
            }
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns zero children when the list, the group or its member list is null, so such a
            // group expands to nothing.
            if (accounts != null
                    && accounts.get(groupPosition) != null
                    && accounts.get(groupPosition).userImAccount != null) {
                return accounts.get(groupPosition).userImAccount.size();
            }
            return 0;
        }

        @Override
        public UserImAccount getChild(int groupPosition, int childPosition) {
            if (accounts != null
                    && accounts.get(groupPosition) != null
                    && accounts.get(groupPosition).userImAccount != null) {
                return accounts.get(groupPosition).userImAccount.get(childPosition);
            }
            return null;
        }

        @Override
        public ImAccountInfo getGroup(int groupPosition) {
            if (accounts != null) {
                return accounts.get(groupPosition);
            }
            return null;
        }

        /**
         * Ids are plain positions and shift on every rebind. hasStableIds returning false keeps
         * the list view from relying on them.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder = null;
            // Unlike getChild, this lookup has no null guards. It relies on getChildrenCount
            // having reported that this child exists.
            final UserImAccount account = accounts.get(groupPosition).userImAccount.get(childPosition);
            // Rows are recycled. On first use the subviews are inflated and cached in a holder
            // stored as the view's tag; after that the holder is read back from the tag.
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.account_child_item_layout, null);
                childViewHolder.headIcon = (RoundedImageView) convertView.findViewById(R.id.iv_head_icon);
                childViewHolder.onlineStateText = (TextView) convertView.findViewById(R.id.tv_status_info);
                childViewHolder.itemRootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
                childViewHolder.accountNameText = (TextView) convertView.findViewById(R.id.tv_account_name);
                childViewHolder.accountPhoneText = (TextView) convertView.findViewById(R.id.tv_account_phone);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            //头像
            childViewHolder.headIcon.setDefaultImage(R.drawable.default_portrait);
            // The default portrait is set before the URL, and every field below is rewritten on
            // each bind, so a recycled row keeps nothing from the account it showed before.
            childViewHolder.headIcon.setImageUrl(account.headicon);
            //在线状态
            if (!NimUIKitImpl.enableOnlineState()) {
                childViewHolder.onlineStateText.setVisibility(View.GONE);
            } else {
                // The presence label comes from the UI kit's provider, keyed by the account's
                // netEasyAccountId. An empty string hides the label.
                String onlineState = NimUIKitImpl.getOnlineStateContentProvider().getSimpleDisplay(account.netEasyAccountId);
                if (TextUtils.isEmpty(onlineState)) {
                    childViewHolder.onlineStateText.setVisibility(View.GONE);
                } else {
                    childViewHolder.onlineStateText.setVisibility(View.VISIBLE);
                    childViewHolder.onlineStateText.setText(onlineState);
                }
            }
            childViewHolder.accountNameText.setText(account.name);
            // Prefixing with an empty string makes setText receive text, whatever type phone has.
            childViewHolder.accountPhoneText.setText("" + account.phone);
            // A new listener is attached on every bind so that it captures this row's account
            // rather than the one the recycled view showed last.
            childViewHolder.itemRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openClientDetailById(activity, account.netEasyAccountId);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder = null;
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.account_group_item_layout, null);
                groupViewHolder.groupNameText = (TextView) convertView.findViewById(R.id.tv_account_name);
                groupViewHolder.groupCountText = (TextView) convertView.findViewById(R.id.tv_group_count);
                groupViewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_arrow_layout);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            // getGroup returns null only when the list itself is null; the row is then returned
            // without being filled.
            ImAccountInfo group = getGroup(groupPosition);
            if (group == null) {
                return convertView;
            }
            if (group.friendTypeOption != null) {
                groupViewHolder.groupNameText.setText(group.friendTypeOption.getDesc());
            } else {
                groupViewHolder.groupNameText.setText("");
            }
            // Shows the group's own num field, for example "  (3)". It isn't computed from the
            // size of the member list.
            groupViewHolder.groupCountText.setText("  (" + group.num + ")");
            // The arrow points down while the group is collapsed and up while it is expanded.
            if (!isExpanded) {
                groupViewHolder.arrowIcon.setImageResource(R.drawable.arrow_down);
            } else {
                groupViewHolder.arrowIcon.setImageResource(R.drawable.arrow_up);
            }
            return convertView;
        }

        /**
         * Holds one child row's subviews so recycled rows skip the findViewById lookups.
         */
        public class ChildViewHolder {
            RoundedImageView headIcon;
            TextView onlineStateText;
            TextView accountNameText;
            TextView accountPhoneText;
            LinearLayout itemRootLayout;
        }

        /**
         * Holds one group row's subviews, with the same recycling role as ChildViewHolder.
         */
        public class GroupViewHolder {
            TextView groupNameText;
            TextView groupCountText;
            ImageView arrowIcon;
        }
    }

    /**
     * Required by View.OnClickListener. No view in this fragment registers it, and it does
     * nothing.
     */
    @Override
    public void onClick(View view) {
    }
}
