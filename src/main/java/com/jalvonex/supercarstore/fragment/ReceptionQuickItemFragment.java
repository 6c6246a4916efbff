/*
 * Fragment showing a six-slot grid of quick-add items for the card given in the intent, letting
 * the user turn a tapped item into a goods or service bill detail. initView binds views and
 * listeners, then init reads the intent extras and loadQuickAddItems fetches the list; each
 * response ends in refreshGrid, which maps items to slots and installs a fresh GridAdapter. Taps
 * on a named slot append details to selectedResult and notify callback, long presses lead through
 * showDeleteDialog to deleteQuickItem, and addQuickAddItem saves an item into a slot and reloads.
 * selectedResult is also passed to every navigation call.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ReceptionAddItemAct;
import com.jalvonex.supercarstore.model.DeleteQuickItemRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.QuickAddItemRequest;
import com.jalvonex.supercarstore.model.QuickAddRequest;
import com.jalvonex.supercarstore.model.QuickAddResult;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.task2.DeleteQuickItemTask;
import app.task2.QuickAddListTask;
import app.task2.QuickAddTask;
import app.util3.DateUtils;

/**
 * The only constructor takes the total-change callback, so the lint check that requires fragments
 * to have a no-argument constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class ReceptionQuickItemFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = ReceptionQuickItemFragment.class.getSimpleName();

    public ReceptionQuickItemFragment(ReceptionAddItemAct.TotalChangeListener callback) {
        this.callback = callback;
    }

    /**
     * Host activity, set in initView; the tasks, toasts, intent reads and adapter inflater all use
     * it, so the loading and dialog paths need initView to have run first.
     */
    private Activity activity;
    /**
     * Read from the "type" intent extra, defaulting to 0; the name-click handler uses it to decide
     * whether and how a tapped item is added (1, 5, 7, 8), and it is passed to the goods, service
     * and item list navigation.
     */
    private int type;
    /**
     * Goods and services picked so far; null until the first add or setSelectedResult, and created
     * lazily by addGoodsDetail and addServiceDetail.
     */
    private SelectGoodsOrServicesResult selectedResult;
    private String cardId;
    private String carId;

    //UI
    private LinearLayout containerLayout;
    private LinearLayout headerLayout;
    private LinearLayout billLayout;
    private LinearLayout goodsLayout;
    private LinearLayout serviceLayout;
    private GridView itemGrid;

    private GridAdapter adapter;
    /**
     * One entry per grid cell, index i holding the item with sequence i + 1; a null entry is an
     * empty slot that shows the add button instead of a name.
     */
    private List<QuickAddResult> slotItems = new ArrayList<>();
    /**
     * Server list as returned; each successful load replaces it with resultObject, which may leave
     * it null.
     */
    private List<QuickAddResult> quickItems = new ArrayList<>();

    /**
     * Receives onTotalChanged(0) from the add methods when they are asked to call back, and
     * onTotalChanged(1) after each tap on an active item.
     */
    public ReceptionAddItemAct.TotalChangeListener callback;

    @Override
    protected int getContentView() {
        return R.layout.fragment_quick_item;
    }

    /**
     * Deletes the quick-add setting on the server and, only on success, clears the slot at index
     * locally without reloading the list; on failure the grid stays as it is and a toast is shown.
     */
    private void deleteQuickItem(QuickAddResult result, final int index) {
        DeleteQuickItemRequest request = new DeleteQuickItemRequest();
        request.quickAddSettingId = result.quickAddSettingId;
        DeleteQuickItemTask task = new DeleteQuickItemTask(activity, new TaskListener<ResponseResult<Void>>() {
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
                // The network-error text is used only when no result arrives; otherwise the
                // server's msg is shown on failure.
                String errMsg = activity.getString(R.string.common_network_error);
                boolean success = false;
                if (result != null) {
                    errMsg = result.msg;
                    if (result.success) {
                        success = true;
                        removeItemAt(index);
                    }
                }
                if (!success) {
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        task.setRequest(request);
        task.execute(result.quickAddSettingId);
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }

    }

    @Override
    protected void initView(View view) {
        // Views must be bound before setListener attaches to them, and activity must be set before
        // init reads its intent.
        this.activity = getActivity();
        bindViews(view);
        setListener();

        init();
    }

    private void setListener() {
        billLayout.setOnClickListener(this);
        itemGrid.setOnItemClickListener(new ItemClickListener());
        goodsLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
    }

    private void bindViews(View view) {
        headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        containerLayout = (LinearLayout) view.findViewById(R.id.container_layout);
        billLayout = (LinearLayout) view.findViewById(R.id.ll_api_cashier_more);
        itemGrid = (GridView) view.findViewById(R.id.gv_sv_quick_item);
        goodsLayout = (LinearLayout) view.findViewById(R.id.ll_sales_goods);
        serviceLayout = (LinearLayout) view.findViewById(R.id.ll_sales_serve);
        // The layout is shared with QuickItemFragment, which shows only gv_items.
        billLayout.setVisibility(View.VISIBLE);
        itemGrid.setVisibility(View.VISIBLE);
        goodsLayout.setVisibility(View.VISIBLE);
        serviceLayout.setVisibility(View.VISIBLE);
    }

    public void init() {
        // cardId and carId are null when the extras are absent; type falls back to 0.
        type = activity.getIntent().getIntExtra("type", 0);
        cardId = activity.getIntent().getStringExtra("cardId");
        carId = activity.getIntent().getStringExtra("carId");

        loadQuickAddItems();
    }

    private void loadQuickAddItems() {
        QuickAddItemRequest request = new QuickAddItemRequest();
        request.cardId = cardId;

        QuickAddListTask task = new QuickAddListTask(activity, new TaskListener<ResponseResult<List<QuickAddResult>>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<QuickAddResult>> result) {
                dismissProgressDialog();
                String errMsg = activity.getString(R.string.common_network_error);
                boolean success = false;
                if (result != null) {
                    errMsg = result.msg;
                    if (result.success) {
                        success = true;
                        // resultObject may be null, in which case refreshGrid leaves the grid with
                        // no cells at all.
                        quickItems = result.resultObject;
                    }
                }
                // On failure quickItems keeps its previous value, and the grid is still rebuilt
                // from it below.
                if (!success) {
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }
                //刷新界面
                refreshGrid();
            }
        });
        task.setQuickAddRequest(request);
        task.execute();
    }

    /**
     * Rebuilds slotItems from quickItems. An empty list gives six empty slots; a list with
     * sequences 2 and 5 gives [null, A, null, null, B, null]. Sequences above 6 are dropped,
     * sequences below 1 never match a slot, and with duplicate sequences the later item wins in
     * slotMap.
     */
    private void refreshGrid() {
        //采集数据
        slotItems.clear();
        if (quickItems != null && quickItems.size() == 0) {
            for (int i = 0; i < 6; i++) {
                slotItems.add(null);
            }
        } else if (quickItems != null && quickItems.size() > 0) {
            Set<Integer> slotIndexSet = new HashSet<>();
            Map<Integer, QuickAddResult> slotMap = new HashMap<>();
            for (int i = 0; i < quickItems.size(); i++) {
                int sequence = quickItems.get(i).sequence;
                if (sequence > 6) {//位置错误
                    ;
                } else {
                    slotIndexSet.add(sequence);
                    slotMap.put(sequence, quickItems.get(i));
                }
            }
            for (int i = 0; i < 6; i++) {
                // Sequences are 1-based while list positions are 0-based, so cell i shows sequence
                // i + 1.
                int slotIndex = i + 1;
                if (slotIndexSet.contains(slotIndex)) {
                    QuickAddResult quickAddResult = slotMap.get(slotIndex);
                    if (quickAddResult != null) {
                        slotItems.add(i, quickAddResult);
                    }
                } else {
                    slotItems.add(i, null);
                }
            }
        }

        // A new adapter is built on each refresh instead of notifying the old one; removeItemAt
        // notifies whichever adapter this field holds.
        adapter = new GridAdapter(activity);
        itemGrid.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Every navigation passes the current selectedResult and the intent values along; the item
        // list opened here gets position 0.
        switch (v.getId()) {
            case R.id.ll_api_cashier_more:
                ActivityNavigator.toItemList(activity, 0, cardId, type, carId, selectedResult);
                break;
            case R.id.ll_sales_goods:
                ActivityNavigator.toGoodsList(activity, type, true, false, cardId, carId, selectedResult);
                break;
            case R.id.ll_sales_serve:
                ActivityNavigator.toServiceList(activity, type, true, cardId, carId, selectedResult);
                break;
            default:
                break;
        }

    }

    private void removeItemAt(int index) {
        // The slot is set to null rather than removed, so the grid keeps its size and the other
        // items keep their positions.
        slotItems.set(index, null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads slotItems directly, so a change to that list shows only after notifyDataSetChanged or
     * a new adapter.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return slotItems.size();
        }

        @Override
        public QuickAddResult getItem(int position) {
            return slotItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled; the ViewHolder stored in the tag avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_quick_item, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.addButton = (ImageView) convertView.findViewById(R.id.ib_sales_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A filled slot shows the item name and hides the add button; an empty slot shows only
            // the add button.
            final QuickAddResult result = slotItems.get(position);
            if (result != null) {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
                holder.nameView.setText(result.itemName);
            } else {
                holder.nameView.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
            }

            // Listeners are reattached on every call because a recycled row may have served
            // another position; the add button opens the item list with this position and type 9.
            holder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.toItemList(activity, position, cardId, 9, carId, selectedResult);
                }
            });

            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (result != null) {
                        // Inactive items only get a toast; for active ones itemTypeOption "0"
                        // builds a goods detail, "1" a service detail, and any other value adds
                        // nothing.
                        if (result.isActive) {
                            EventMessage eventMessage = new EventMessage();
                            State billTypeOption = result.itemTypeOption;
                            if (billTypeOption != null && "0".equals(billTypeOption.value)) {//商品
                                GoodsBillDetail detail = new GoodsBillDetail();
                                detail.price = result.price;
                                detail.thumbnail = result.thumbnail;
                                detail.goodsId = result.itemId;
                                detail.goodsName = result.itemName;
                                detail.alias = result.alias;
                                detail.cardId = result.cardId;
                                detail.goodsFormat = result.itemFormat;
                                detail.memberPrice = result.memberPrice;
                                detail.discount = result.discount;
                                detail.type = result.type;
                                detail.remark = result.remark;
                                // Each tap adds one unit as a new detail, so tapping the same item
                                // twice appends two separate entries.
                                detail.num = 1;
                                detail.isNumCountless = false;
                                // Non-forever span by default; only type 7 switches to the forever
                                // span before adding.
                                detail.timeSpan = DateUtils.nonForeverTimeSpan();

                                // Type 1 adds without the onTotalChanged(0) call, types 5, 7 and 8
                                // add with it, and any other type adds nothing.
                                if (type == 1) {
                                    addGoodsDetail(detail, false);
                                } else if (type == 7) {
                                    detail.timeSpan = DateUtils.foreverTimeSpan();
                                    addGoodsDetail(detail, true);
                                } else if (type == 8) {
                                    addGoodsDetail(detail, true);
                                } else if (type == 5) {
                                    addGoodsDetail(detail, true);
                                }
                            } else if (billTypeOption != null && "1".equals(billTypeOption.value)) {//服务
                                ServiceBillDetail detail = new ServiceBillDetail();
                                detail.price = result.price;
                                detail.thumbnail = result.thumbnail;
                                detail.serviceId = result.itemId;
                                detail.name = result.itemName;
                                detail.cardId = result.cardId;
                                detail.memberPrice = result.memberPrice;
                                detail.discount = result.discount;
                                detail.type = result.type;
                                detail.num = 1;
                                detail.isNumCountless = false;
                                detail.remark = result.remark;
                                detail.timeSpan = DateUtils.nonForeverTimeSpan();

                                // Same type rules as for goods: type 1 adds without calling back,
                                // 5, 7 and 8 call back, other types add nothing.
                                if (type == 1) {
                                    addServiceDetail(detail, false);
                                } else if (type == 7) {
                                    detail.timeSpan = DateUtils.foreverTimeSpan();
                                    addServiceDetail(detail, true);
                                } else if (type == 8) {
                                    addServiceDetail(detail, true);
                                } else if (type == 5) {
                                    addServiceDetail(detail, true);
                                }
                            }
                            // Runs for every active item, after any onTotalChanged(0) from the add
                            // methods, even when nothing was added.
                            callback.onTotalChanged(1);
                        } else {
                            Toast.makeText(activity, "商品未启用，请先开启启用", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            });

            // Returning true consumes the long press, so the click listener on the name does not
            // also fire; empty slots ignore it.
            holder.nameView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (result != null) {
                        showDeleteDialog(result, position);
                    }
                    return true;
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            ImageView addButton;
        }

    }

    /**
     * Confirm starts deleteQuickItem for the same slot index; cancel leaves everything unchanged.
     */
    private void showDeleteDialog(final QuickAddResult result, final int index) {
        final ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... args) {
                deleteQuickItem(result, index);
            }

            @Override
            public void onCancelClick() {

            }
        }, new Void[0]);
        String msg = "是否删除" + result.itemName + "？";
        dialog.setMessage(msg);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Appends detail to selectedResult.goods, creating the result and the list when missing, so
     * repeated calls accumulate; callback is notified only when isNeedCallBack is true.
     */
    public void addGoodsDetail(GoodsBillDetail detail, boolean isNeedCallBack) {
        if (selectedResult != null) {
            if (selectedResult.goods != null) {
                selectedResult.goods.add(detail);
            } else {
                selectedResult.goods = new ArrayList<>();
                selectedResult.goods.add(detail);
            }
        } else {
            selectedResult = new SelectGoodsOrServicesResult();
            selectedResult.goods = new ArrayList<>();
            selectedResult.goods.add(detail);
        }
        if (isNeedCallBack) {
            callback.onTotalChanged(0);
        }
    }

    /**
     * Saves item into the slot at the 0-based index as sequence index + 1 (index 2 becomes
     * sequence 3, the third cell), then reloads the whole list on success so the grid shows the
     * server's state.
     */
    public void addQuickAddItem(GoodServiceItem item, final int index) {
        QuickAddRequest request = new QuickAddRequest();
        request.itemId = item.itemId;
        request.quickItemType = "0";
        request.sequence = index + 1;

        QuickAddTask task = new QuickAddTask(activity, new TaskListener<ResponseResult<QuickAddResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<QuickAddResult> result) {
                dismissProgressDialog();
                String errMsg = activity.getString(R.string.common_network_error);
                boolean success = false;
                if (result != null) {
                    errMsg = result.msg;
                    if (result.success) {
                        success = true;
                        //请求最新的数据
                        loadQuickAddItems();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setQuickAddRequest(request);
        task.execute();
    }

    /**
     * Same as addGoodsDetail but for selectedResult.services; goods already present are kept.
     */
    public void addServiceDetail(ServiceBillDetail detail, boolean isNeedCallBack) {
        if (selectedResult != null) {
            if (selectedResult.services != null) {
                selectedResult.services.add(detail);
            } else {
                selectedResult.services = new ArrayList<>();
                selectedResult.services.add(detail);
            }
        } else {
            selectedResult = new SelectGoodsOrServicesResult();
            selectedResult.services = new ArrayList<>();
            selectedResult.services.add(detail);
        }
        if (isNeedCallBack) {
            callback.onTotalChanged(0);
        }
    }

    /**
     * Returns the field itself, which is null before anything has been added or set.
     */
    public SelectGoodsOrServicesResult getSelectedResult() {
        return selectedResult;
    }

    /**
     * Replaces the selection; later taps append to the object given here, and null makes the next
     * add create a new one.
     */
    public void setSelectedResult(SelectGoodsOrServicesResult selectedResult) {
        this.selectedResult = selectedResult;
    }
}
