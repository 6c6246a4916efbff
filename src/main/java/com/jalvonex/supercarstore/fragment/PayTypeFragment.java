/*
 * Lists payment types whose name matches the search text, merging system types and custom types
 * into one list without paging. initView binds the views, attaches the search and clear listeners,
 * and calls init. init hides the summary bar, drops the adapter and runs queryPayTypes. A text
 * change cancels a running CustomPayTypeListTask through the shared loading flag and queryTask,
 * then starts a new query; clearing starts a new query without cancelling. A successful response
 * goes to showPayTypes, which rebuilds the adapter from scratch. A failure shows the empty view
 * and a toast.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CustomPayTypeListRequest;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch.OnClearListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch.OnSearchTextChangedListener;
import app.task2.CustomPayTypeListTask;

import java.util.ArrayList;
import java.util.List;

public class PayTypeFragment extends BaseProgressFragment implements OnClickListener {
    private static final String TAG = PayTypeFragment.class.getSimpleName();

    private Activity activity;

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private LinearLayout summaryLayout;
    private ClearEditTextForSearch searchEdit;
    private ListView listView;
    /**
     * Replaced by a new adapter on every successful non-empty load. Setting it to null in init
     * does not clear the rows already shown.
     */
    private ViewHolderAdapter<PayTypeInfo> adapter;

    private PayTypeResult payTypeResult;

    private CustomPayTypeListTask queryTask;
    /**
     * True from onPreExecute until onPostExecute, or until the search listener cancels queryTask.
     */
    private boolean loading = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_paytype;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    public void init() {
        summaryLayout.setVisibility(View.GONE);
        searchEdit.getEditText().setHint("搜索");
        adapter = null;
        queryPayTypes();
    }

    private void findViews(View rootView) {
        summaryLayout = (LinearLayout) rootView.findViewById(R.id.summary_layout);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        searchEdit = (ClearEditTextForSearch) rootView.findViewById(R.id.edt_key_search);
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    private void queryPayTypes() {
        CustomPayTypeListRequest request = new CustomPayTypeListRequest();
        // Each request carries the current search text, so every query reflects what is typed at
        // that moment.
        request.name = searchEdit.getSearchText();
        request.isActive = false;
        request.needLaKaLa = true;
        queryTask = new CustomPayTypeListTask(activity, new TaskListener<ResponseResult<PayTypeResult>>() {

            @Override
            public void onPreExecute() {
                // Unlike a paged list, the loading view is shown for every query, because each
                // query reloads the whole list.
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {}

            @Override
            public void onPostExecute(ResponseResult<PayTypeResult> result) {
                loadingLayout.setVisibility(View.GONE);
                loading = false;
                // The network error text is used only for a null result. Otherwise the server
                // message is the one toasted on failure.
                String errorMsg = activity.getString(R.string.network_error);
                boolean isSuccess = true;
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        if (result.resultObject != null) {
                            payTypeResult = result.resultObject;
                            showPayTypes();
                        } else {
                            // A successful response with no result object shows the empty view
                            // without a toast.
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }
                if (!isSuccess) {
                    // On failure the empty view is shown, but the list keeps whatever visibility
                    // it had before.
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

        });
        queryTask.setRequest(request);
        queryTask.execute();
    }

    private void setListener() {
        searchEdit.setOnSearchTextChangedListener(searchWatcher);
        searchEdit.setOnClearListener(clearListener);
    }

    private OnSearchTextChangedListener searchWatcher = new OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            // Cancelling first and clearing the flag keeps an older response from overwriting the
            // results of the new query.
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            resetSearch();
        }

    };

    private void resetSearch() {
        // Both an empty and a non-empty key lead to init, so every edit reruns the query with the
        // current text.
        String key = searchEdit.getSearchText().toString();
        if (TextUtils.isEmpty(key)) {
            init();
        } else {
            init();
        }
    }

    private OnClearListener clearListener = new OnClearListener() {

        // Restarts the query with the cleared text. Unlike a text change, it does not cancel a
        // task that is still running.
        @Override
        public void onClear() {
            init();
        }
    };

    private void showPayTypes() {
        if (payTypeResult == null) {
            return;
        }
        // System types are added first, then custom types. Example: 2 system and 3 custom types
        // give 5 rows, with the system types at positions 0 and 1. A null or empty group
        // contributes nothing.
        List<PayTypeInfo> pList = new ArrayList<PayTypeInfo>();
        if (payTypeResult.systemPayType != null && payTypeResult.systemPayType.size() > 0) {
            for (PayTypeInfo pInfo : payTypeResult.systemPayType) {
                pList.add(pInfo);
            }
        }
        if (payTypeResult.customPayType != null && payTypeResult.customPayType.size() > 0) {
            for (PayTypeInfo pInfo : payTypeResult.customPayType) {
                pList.add(pInfo);
            }
        }

        // When both lists are empty only the empty view is shown.
        if (pList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            bindPayTypes(pList);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindPayTypes(List<PayTypeInfo> pList) {
        // Each call builds a new adapter over the merged list and replaces the previous one on the
        // list view.
        adapter = new ViewHolderAdapter<PayTypeInfo>(activity, pList, R.layout.lv_paytype_list_item) {

            @Override
            public void convert(ViewHolder holder, PayTypeInfo item, int position) {
                TextView nameText = holder.findView(R.id.name);
                TextView remarkText = holder.findView(R.id.tv_remark);
                TextView isQrcode = holder.findView(R.id.tv_type);
                // The displayed name comes from the payment type option's description when one is
                // set, and from the item's own name otherwise.
                if (item.payTypeOption != null) {
                    nameText.setText(item.payTypeOption.getDesc());
                } else {
                    nameText.setText(item.name);
                }
                // The remark row is shown only for a non-empty remark and hidden otherwise.
                if (!TextUtils.isEmpty(item.remark)) {
                    remarkText.setVisibility(View.VISIBLE);
                    remarkText.setText(item.remark);
                } else {
                    remarkText.setVisibility(View.GONE);
                }
            }

        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View arg0) {}
}
