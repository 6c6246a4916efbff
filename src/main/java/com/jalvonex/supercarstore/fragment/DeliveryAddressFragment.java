/*
 * Shows a paged list of delivery addresses, fetched ten at a time by ListReceiverAddressTask, and
 * appends each page to a recycler adapter built from the first non-empty page. initView binds the
 * views, sets the listeners, reads select mode from the launching intent and then calls init,
 * which clears the list and reloads from page zero. Load-more raises pageIndex before fetching,
 * and a failed or empty later page lowers it again. In select mode a tapped address is returned to
 * the calling activity. An EventBus message with the refresh action starts a full reload.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BasePagingRequest;
import com.jalvonex.supercarstore.model.BasePagingResult;
import com.jalvonex.supercarstore.model.DeliveryAddressDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import app.task2.ListReceiverAddressTask;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import recycleradapter.CommonRecyclerAdapter;
import recycleradapter.ItemClickListener;
import recyclerholder.ItemViewHolder;
import app.util3.ListUtils;

import java.util.List;

public class DeliveryAddressFragment extends BaseProgressFragment implements OnClickListener {

    private Activity activity;

    private RecyclerView recyclerView;
    private Button addButton;
    private SmartRefreshLayout refreshLayout;
    /**
     * Zero-based page number, turned into a request offset of pageIndex * 10, so page 2 asks from
     * row 20. Load-more raises it before fetching and onPostExecute lowers it when that page fails
     * or is empty, so the next load-more asks for the same page again.
     */
    private int pageIndex = 0;
    private boolean selectMode;
    /**
     * Null means no page has been bound yet; init sets it back to null so the next non-empty
     * result builds a fresh adapter.
     */
    private CommonRecyclerAdapter<DeliveryAddressDetail> adapter;

    @Override
    protected int getContentView() {
        return R.layout.frag_delivery_address;
    }

    /**
     * The first call creates the adapter and attaches it, its item click listener and the layout
     * manager to the RecyclerView. Each later call only appends the new rows through addItems.
     */
    private void bindAddressList(List<DeliveryAddressDetail> addressDetailList) {
        if (adapter != null) {
            adapter.addItems(addressDetailList);
        } else {
            adapter = new CommonRecyclerAdapter<DeliveryAddressDetail>(activity, R.layout.item_delivery_address, addressDetailList) {

                @Override
                public void convert(ItemViewHolder viewHolder, final DeliveryAddressDetail item) {
                    RelativeLayout layout = (RelativeLayout) viewHolder.getView(R.id.item_delivery_address);
                    TextView nameView = viewHolder.getView(R.id.txt_addressee_name);
                    TextView phoneView = viewHolder.getView(R.id.txt_addressee_phone_number);
                    TextView addressView = viewHolder.getView(R.id.txt_addressee_address);
                    ImageView moreImageView = viewHolder.getView(R.id.img_item_more);
                    nameView.setText(item.receiverName);
                    String phone = item.receiverPhone;
                    layout.setBackgroundResource(isSelectMode()?R.drawable.address_bg_selector_default:R.drawable.address_bg_selector);
                    // Only an 11-character number is masked, keeping the first 3 and last 4
                    // characters, e.g. "12345678901" becomes "123****8901". Null or any other
                    // length is shown unchanged.
                    if (phone != null && phone.length() == 11) {
                        phone = phone.substring(0, 3) + "****" + phone.substring
                                        (7, 11);
                        phoneView.setText(phone);
                    } else {
                        phoneView.setText(phone);
                    }

                    // Province, city and county names are joined with no separator and only when
                    // non-empty; the detail address is always appended last.
                    StringBuilder stringBuilder = new StringBuilder();
                    if (!TextUtils.isEmpty(item.provinceAreaName)) {
                        stringBuilder.append(item.provinceAreaName);
                    }
                    if (!TextUtils.isEmpty(item.cityAreaName)) {
                        stringBuilder.append(item.cityAreaName);
                    }
                    if (!TextUtils.isEmpty(item.countryAreaName)) {
                        stringBuilder.append(item.countryAreaName);
                    }
                    stringBuilder.append(item.detailAddress);
                    addressView.setText(stringBuilder);

                    // The more icon opens the edit screen for this address whether or not the
                    // screen is in select mode.
                    moreImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityNavigator.openEditDeliveryAddress(getHostActivity(), item);
                        }
                    });
                }

            };

            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(new ItemClickListener<DeliveryAddressDetail>() {
                @Override
                public void onItemClick(ViewGroup parent, View view, DeliveryAddressDetail item, int position) {
                    //返回值
                    if (isSelectMode()){
                        Intent intent = new Intent();
                        intent.putExtra("param_address_detail", item);
                        getHostActivity().setResult(Activity.RESULT_OK, intent);
                        getHostActivity().finish();
                    }

                }

                @Override
                public boolean onItemLongClick(ViewGroup parent, View view, DeliveryAddressDetail item, int position) {
                    return false;
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        }
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        addButton = (Button) view.findViewById(R.id.btn_new);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
    }

    private void readIntent() {
        Intent intent = activity.getIntent();
        // Defaults to false when the launching intent has no such extra.
        selectMode = intent.getBooleanExtra("param_is_select", false);

    }

    /**
     * Full reload: empties the current items, drops the adapter so bindAddressList builds a new
     * one, and restarts at page 0. It runs from initView and from the refresh event.
     */
    private void init() {
        if (adapter!=null){
            adapter.clearItems();
        }
        adapter=null;
        pageIndex=0;
        loadAddresses();

    }

    private void loadAddresses() {
        ListReceiverAddressTask task=new ListReceiverAddressTask(activity, new TaskListener<ResponseResult<BasePagingResult<DeliveryAddressDetail>>>() {
            @Override
            public void onPreExecute() {
                // Only the first page shows the progress dialog; load-more pages rely on the
                // refresh layout's footer.
                if (0 == pageIndex) {
                    showProgressDialog();
                }

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<BasePagingResult<DeliveryAddressDetail>> result) {
                dismissProgressDialog();
                // Runs on every outcome so the load-more footer stops animating even after an
                // error.
                refreshLayout.finishLoadMore();
                // Starts as the generic loading-error string and is replaced by the server's msg
                // whenever a result arrives.
                String msg = getHostActivity().getString(R.string.data_loading_error);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success && result.resultObject != null) {
                        success = true;

                        // An empty first page shows a "no data yet" toast. An empty later page
                        // undoes the increment and shows a "no more" toast, so the next load-more
                        // asks for that page again.
                        if (ListUtils.isEmpty(result.resultObject.getRows())) {
                            if (pageIndex == 0) {
                                Toast.makeText(getHostActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                            } else {
                                pageIndex--;
                                Toast.makeText(getHostActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            bindAddressList(result.resultObject.getRows());
                        }
                    }
                }
                // Covers a null result, a false success flag and a null resultObject. A failed
                // first page leaves pageIndex at -1, so the next load-more increments it and asks
                // for page 0 again.
                if (!success) {
                    pageIndex--;
                    Toast.makeText(getHostActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        BasePagingRequest request = new BasePagingRequest();
        // Offset and size both use a page size of 10, matching the step used by pageIndex.
        request.setStart(pageIndex * 10);
        request.setMax(10);
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        // Registered here so onEventMainThread receives refresh messages; onDestroy undoes it.
        EventBus.getDefault().register(this);

        bindViews(view);
        setListener();
        readIntent();
        init();
    }

    private void setListener() {
        addButton.setOnClickListener(this);

        // Pull-to-refresh is turned off; the layout only drives load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageIndex++;
                loadAddresses();
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_new) {
            // Passing null opens the edit screen for a new address instead of an existing one.
            ActivityNavigator.openEditDeliveryAddress(activity, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from running for an instance that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Ignores a null message. Only the "refresh_delivery_address_list" action triggers init; any
     * other action is dropped.
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (null == eventMessage) {
            return;
        }
        String action = eventMessage.getAction();
        if ("refresh_delivery_address_list".equals(action)) {
            init();
        }
    }

    private boolean isSelectMode(){
        return selectMode;
    }

    private Activity getHostActivity() {
        return activity;
    }
}
