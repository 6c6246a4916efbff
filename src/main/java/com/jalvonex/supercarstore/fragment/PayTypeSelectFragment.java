/*
 * Fetches pay types from the server for the current search text and lists the active ones, with
 * system types before custom types. initView stores the host activity, binds the search box and
 * calls init, which drops the adapter and starts a request. A successful callback stores the
 * result in payTypeResult, buildPayTypes filters it and bindPayTypes attaches a fresh adapter,
 * while failures show the empty layout with a toast. The loading flag and task are shared with the
 * text watcher, which cancels a running request before requesting again. Rows only display a name
 * and a remark, and no click handling is set on them.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.CustomPayTypeListRequest;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.PayTypeResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import app.task2.CustomPayTypeListTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择支付方式
 */

public class PayTypeSelectFragment extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = PayTypeSelectFragment.class.getSimpleName();
    private Activity activity;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    /**
     * Latest request, kept so a text change can cancel it.
     */
    private CustomPayTypeListTask task;
    private ListView listView;
    /**
     * Set only by a successful response that carries a result object; a later failed request
     * leaves it as it was.
     */
    private PayTypeResult payTypeResult;
    private ViewHolderAdapter<PayTypeInfo> adapter;
    /**
     * True from onPreExecute until onPostExecute, or until the text watcher cancels the request.
     */
    private boolean loading = false;

    private void findViews(View root) {
        loadingLayout = (LinearLayout) root.findViewById(R.id.ll_loadingLayout);
        emptyLayout = (LinearLayout) root.findViewById(R.id.ll_error);
        searchEdit = (ClearEditTextForSearch) root.findViewById(R.id.et_search);
        listView = (ListView) root.findViewById(R.id.lv_service_succ);
    }

    /**
     * Shows active system pay types first, then active custom ones, each in server order. Nothing
     * is shown until a response has stored a result. If no type is active, the empty layout is
     * shown in place of the list.
     */
    private void buildPayTypes() {
        if (payTypeResult == null)
            return;
        List<PayTypeInfo> payTypes = new ArrayList<>();
        if (payTypeResult.systemPayType != null && payTypeResult.systemPayType.size() > 0) {
            for (PayTypeInfo payTypeInfo : payTypeResult.systemPayType) {
                if (payTypeInfo.isActive) {
                    payTypes.add(payTypeInfo);
                }
            }
        }
        if (payTypeResult.customPayType != null && payTypeResult.customPayType.size() > 0) {
            for (PayTypeInfo payTypeInfo : payTypeResult.customPayType) {
                if (payTypeInfo.isActive) {
                    payTypes.add(payTypeInfo);
                }
            }
        }
        // The empty layout was already hidden in onPreExecute, so this branch only needs to show
        // the list.
        if (payTypes.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            bindPayTypes(payTypes);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new adapter is built for every result, so each response replaces the list rather than
     * appending to it.
     */
    private void bindPayTypes(List<PayTypeInfo> payTypes) {
        adapter = new ViewHolderAdapter<PayTypeInfo>(activity, payTypes, R.layout.pay_type_item) {

            @Override
            public void convert(final ViewHolder holder, final PayTypeInfo payType, int index) {
                LinearLayout root = (LinearLayout) holder.findView(R.id.ll_root);
                TextView name = (TextView) holder.findView(R.id.tv_pay_type_name);
                TextView detail = (TextView) holder.findView(R.id.tv_pay_type_proportion_detail);
                TextView statusTv = (TextView) holder.findView(R.id.tv_start_state);
                //有支付选项时显示其描述
                if (null != payType.payTypeOption){
                    name.setText(payType.payTypeOption.getDesc());
                }else{
                    name.setText(payType.name);
                }
                // The remark line is hidden when the remark is null or empty.
                if (!TextUtils.isEmpty(payType.remark)) {
                    detail.setVisibility(View.VISIBLE);
                    detail.setText(payType.remark);
                } else {
                    detail.setVisibility(View.GONE);
                }
                // Each row's root gets no click listener and a transparent background.
                root.setOnClickListener(null);
                root.setBackgroundColor(getHostActivity(PayTypeSelectFragment.this).getResources().getColor(cn.udesk.R.color.transparent));
            }
        };
        listView.setAdapter(adapter);
    }

    private void requestPayTypes() {
        CustomPayTypeListRequest request = new CustomPayTypeListRequest();
        // The current search text is sent as the name filter, so each text change sends a request
        // with the new text.
        request.name = searchEdit.getSearchText();
        request.needLaKaLa = true;
        task = new CustomPayTypeListTask(activity, new TaskListener<ResponseResult<PayTypeResult>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                // Each request shows the loading layout and hides the empty layout, clearing any
                // earlier empty state.
                getLoadingLayout(PayTypeSelectFragment.this).setVisibility(View.VISIBLE);
                getEmptyLayout(PayTypeSelectFragment.this).setVisibility(View.GONE);
                setLoading(PayTypeSelectFragment.this, true);
            }

            @Override
            public void onPostExecute(ResponseResult<PayTypeResult> result) {
                // Loading is ended before the result is examined, so every outcome, a null result
                // included, clears the flag.
                getLoadingLayout(PayTypeSelectFragment.this).setVisibility(View.GONE);
                setLoading(PayTypeSelectFragment.this, false);
                boolean dataValid = false;
                String msg = getHostActivity(PayTypeSelectFragment.this).getString(R.string.unknown_error);
                if (result != null) {
                    msg = result.msg;
                    dataValid = result.success;
                    if (dataValid) {
                        // A success without a result object is treated as empty: the list is
                        // hidden and the empty layout is shown.
                        if (result.resultObject != null) {
                            setPayTypeResult(PayTypeSelectFragment.this, result.resultObject);
                            buildPayTypesFromResult(PayTypeSelectFragment.this);
                        } else {
                            getListView(PayTypeSelectFragment.this).setVisibility(View.GONE);
                            getEmptyLayout(PayTypeSelectFragment.this).setVisibility(View.VISIBLE);
                            getLoadingLayout(PayTypeSelectFragment.this).setVisibility(View.GONE);
                        }
                    }
                }
                // A null result or a failed response shows the empty layout and a toast with the
                // server's msg, or with the unknown_error text when no result arrived.
                if (!dataValid) {
                    getEmptyLayout(PayTypeSelectFragment.this).setVisibility(View.VISIBLE);
                    getLoadingLayout(PayTypeSelectFragment.this).setVisibility(View.GONE);
                    Toast.makeText(getHostActivity(PayTypeSelectFragment.this), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void onSearchChanged() {
        // Both an empty and a non-empty key rerun init, which sends a request with the current
        // text.
        String key = searchEdit.getSearchText().toString();
        if (TextUtils.isEmpty(key)) {
            init();
        } else {
            init();
        }
    }

    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            // A running request is cancelled and the flag cleared before the request for the
            // changed text starts.
            if (isLoading(PayTypeSelectFragment.this)) {
                getTask(PayTypeSelectFragment.this).cancel(true);
                setLoading(PayTypeSelectFragment.this, false);
            }
            reloadFromSearch(PayTypeSelectFragment.this);
        }
    };

    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // Clearing the field sends a new request through init.
            init();

        }
    };

    private void setListener() {
        searchEdit.setOnSearchTextChangedListener(searchTextWatcher);
        searchEdit.setOnClearListener(searchClearListener);
    }

    /**
     * Called at start, on every text change and on clear; it sets the hint, drops the adapter and
     * sends a new request.
     */
    public void init() {
        searchEdit.getEditText().setHint("搜索");
        adapter = null;
        requestPayTypes();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_pay_type_select;
    }

    @Override
    protected void initView(View root) {
        // The activity must be stored before init, since the task and the adapter are built with
        // it.
        activity = getActivity();
        findViews(root);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Static accessors through which the anonymous listeners and the task callback read and change
     * this fragment's state; each one only returns or sets a field or forwards to a private
     * method.
     */
    static ListView getListView(PayTypeSelectFragment fragment) {
        return fragment.listView;
    }

    static LinearLayout getEmptyLayout(PayTypeSelectFragment fragment) {
        return fragment.emptyLayout;
    }

    static LinearLayout getLoadingLayout(PayTypeSelectFragment fragment) {
        return fragment.loadingLayout;
    }

    static Activity getHostActivity(PayTypeSelectFragment fragment) {
        return fragment.activity;
    }

    static boolean isLoading(PayTypeSelectFragment fragment) {
        return fragment.loading;
    }

    static CustomPayTypeListTask getTask(PayTypeSelectFragment fragment) {
        return fragment.task;
    }

    static void setPayTypeResult(PayTypeSelectFragment fragment, PayTypeResult result) {
        fragment.payTypeResult = result;
    }

    static void setLoading(PayTypeSelectFragment fragment, boolean flag) {
        fragment.loading = flag;
    }

    static void buildPayTypesFromResult(PayTypeSelectFragment fragment) {
        fragment.buildPayTypes();
    }

    static void reloadFromSearch(PayTypeSelectFragment fragment) {
        fragment.onSearchChanged();
    }
}
