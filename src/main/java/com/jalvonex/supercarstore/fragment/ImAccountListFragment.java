/*
 * Lists IM accounts that match the text in a search box, and opens a user profile when a row is
 * tapped. initView finds the views, attaches the search and clear listeners, and calls init. init
 * starts loadAccounts with the current search text as the request key. The task's listener
 * switches between the loading, list and empty layouts and builds a new adapter from the returned
 * accounts. Each change to the search text cancels a running load, which isLoading tracks, and
 * then starts a new one.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ImAccount;
import com.jalvonex.supercarstore.model.ListMyImAccountRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import app.task2.ListImAccountsTask;

import java.util.List;

public class ImAccountListFragment extends BaseProgressFragment implements
        View.OnClickListener {
    public static final String TAG = ImAccountListFragment.class
            .getSimpleName();
    private Activity activity;
    private PullToRefreshListView listView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ClearEditTextForSearch searchEditText;
    /**
     * Holds the most recent load, so a text change can cancel it while isLoading is true.
     */
    private ListImAccountsTask loadTask;
    /**
     * Set in onPreExecute and cleared in onPostExecute, or by the search listener right after it
     * cancels the task; the listener reads it to decide whether loadTask needs cancelling.
     */
    private boolean isLoading = false;
    /**
     * Set to null by init before each load, and replaced by a new adapter on every non-empty
     * result.
     */
    private ViewHolderAdapter<ImAccount> adapter;

    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.add_im_friend_frag;
    }

    /**
     * Every other method uses these view fields, so this must run first, as it does in initView.
     */
    private void findViews(View layout) {
        listView = (PullToRefreshListView) layout
                .findViewById(com.jalvonex.supercarstore.R.id.list_view_2);
        loadingLayout = (LinearLayout) layout
                .findViewById(com.jalvonex.supercarstore.R.id.loading_layout_2);
        emptyLayout = (LinearLayout) layout
                .findViewById(com.jalvonex.supercarstore.R.id.empty_layout_2);
        searchEditText = (ClearEditTextForSearch) layout
                .findViewById(com.jalvonex.supercarstore.R.id.cet);
    }

    /**
     * Each result gets a fresh adapter rather than an update to the old one, so the list shows
     * exactly the accounts of the latest load.
     */
    private void bindAccounts(List<ImAccount> accounts) {
        adapter = new ViewHolderAdapter<ImAccount>(activity, accounts,
                com.jalvonex.supercarstore.R.layout.add_im_friend_list_item) {
            @Override
            public void convert(ViewHolder holder, final ImAccount imAccount,
                                int position) {
                bindItemView(holder, imAccount);
            }
        };
        listView.setAdapter(adapter);
    }

    private void bindItemView(ViewHolder holder, final ImAccount imAccount) {
        // R here is the imported uikit R, so this id comes from that library; the other views use
        // the app's own R by its full name.
        LinearLayout ll_root = (LinearLayout) holder.findView(R.id.ll_root);
        // The variable is declared as RemoteImageView but the view is cast to RoundedImageView, so
        // the view with this id must be a RoundedImageView.
        RemoteImageView riv_face = (RoundedImageView) holder
                .findView(com.jalvonex.supercarstore.R.id.im_account_list_fragment_id_2);
        TextView nameTextView = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.client_name_2);
        TextView phoneTextView = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.phone_text_view);
        ImageView franchise_icon = (ImageView) holder
                .findView(com.jalvonex.supercarstore.R.id.im_account_list_fragment_id);

        riv_face.showResource(com.jalvonex.supercarstore.R.drawable.default_header);
        riv_face.loadUrl(imAccount.headicon);
        nameTextView.setText(imAccount.name);
        // Joining with "" hands setText a String whatever type phone has, so a numeric phone shows
        // as digits instead of being read as a resource id.
        phoneTextView.setText("" + imAccount.phone);

        // A tap anywhere on the row opens the IM user profile for the row's netEasyAccountId.
        ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openImUserProfile(activity, imAccount.netEasyAccountId);
            }
        });
    }

    /**
     * Runs on every search text change: a load still in progress is cancelled and isLoading
     * cleared at once, before a new load for the new text begins.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            if (isLoading) {
                loadTask.cancel(true);
                isLoading = false;
            }
            onSearchChanged();
        }
    };

    private void onSearchChanged() {
        reloadAccounts();
    }

    private void loadAccounts() {
        ListMyImAccountRequest request = new ListMyImAccountRequest();
        // The current search text becomes the filter key; the request is still sent when the box
        // is empty.
        request.key = searchEditText.getSearchText();

        // Each call creates a new task, and loadTask always points to the latest one, which is the
        // one the search listener can cancel.
        loadTask = new ListImAccountsTask(activity,
                new TaskListener<ResponseResult<List<ImAccount>>>() {

                    @Override
                    public void onPreExecute() {
                        // While the request runs, only the loading layout is visible.
                        loadingLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        isLoading = true;
                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<List<ImAccount>> result) {
                        loadingLayout.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        isLoading = false;
                        boolean dataLoadSuccess = false;
                        // This default is shown only for a null result. For example, a null result
                        // toasts this resource string, while a result with success false toasts
                        // its own msg.
                        String errorMessage = activity
                                .getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                        if (result != null) {
                            errorMessage = result.msg;
                            if (result.success) {
                                dataLoadSuccess = true;
                                List<ImAccount> accounts = result.resultObject;
                                if (accounts != null) {
                                    // An empty list still counts as success, so the empty layout
                                    // appears without a toast.
                                    if (accounts.size() > 0) {
                                        listView.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                        bindAccounts(accounts);
                                    } else {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        // Any failure, either a null result or success false, shows the empty
                        // layout and toasts errorMessage.
                        if (!dataLoadSuccess) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            Toast.makeText(activity, errorMessage,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
        loadTask.setRequest(request);
        loadTask.execute();
    }

    /**
     * Both branches call init, so any search text, empty or not, drops the adapter and starts a
     * fresh load.
     */
    private void reloadAccounts() {
        if (TextUtils.isEmpty(searchEditText.getSearchText().toString())) {
            init();
            return;
        }
        init();
    }

    /**
     * Clearing the search box starts a new load through init; unlike the text listener, it does
     * not cancel a load that is already running.
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            init();
        }
    };

    private void setListener() {
        searchEditText.setOnClearListener(clearListener);
        searchEditText.setOnSearchTextChangedListener(searchTextListener);
        // Pull-to-refresh is switched off, so the list changes only through the search box.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Called at start, on clear and on every search change; each call resets the hint, drops the
     * adapter and starts a load.
     */
    public void init() {
        final String hint ="手机号/名称/店铺名称";
        searchEditText.getEditText().setHint(hint);
        adapter = null;
        loadAccounts();
    }

    /**
     * Views must be found before listeners are set on them, and both must happen before init reads
     * the search text.
     */
    @Override
    protected void initView(View layout) {
        activity = getActivity();
        findViews(layout);
        setListener();
        init();
    }
}
