/*
 * Shows a grid of 24 quick-add service slots loaded from the server, and collects tapped services
 * into a bill. init reads the intent type and calls loadQuickItems, whose response buildSlots
 * places into slots by sequence before setting a new adapter. Tapping an active filled slot builds
 * a ServiceBillDetail; for types 5, 7 and 8 it goes into selectedDetails, and an EventBus message
 * is posted. A long press deletes a slot after confirmation. An empty slot opens an item search,
 * and addQuickItem stores a chosen item at a cell and reloads.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.DeleteQuickItemRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.QuickAddItemRequest;
import com.jalvonex.supercarstore.model.QuickAddRequest;
import com.jalvonex.supercarstore.model.QuickAddResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import de.greenrobot.event.EventBus;
import app.task2.DeleteQuickItemTask;
import app.task2.QuickAddItemListTask;
import app.task2.QuickAddTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("ValidFragment")
public class QuickItemFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = QuickItemFragment.class.getSimpleName();
    private GridView gridView;
    private ViewHolderAdapter<QuickAddResult> adapter;
    private Activity activity;
    /**
     * One entry per grid cell, null for an empty cell. Index i holds the item whose sequence is i
     * + 1.
     */
    private List<QuickAddResult> slots = new ArrayList<>();
    /**
     * Last list returned by the server. It is kept when a reload fails, so buildSlots then redraws
     * the previous items.
     */
    private List<QuickAddResult> quickAddResults = new ArrayList<>();
    /**
     * Keyed by serviceId, so each service has one detail, and repeat taps raise its num.
     */
    private HashMap<String, ServiceBillDetail> selectedDetails = new HashMap<>();
    /**
     * Intent "type"; only 5, 7 and 8 let a tap add to the bill.
     */
    private int type;

    /**
     * Deletes the setting on the server. Only on success is the cell emptied locally, through
     * clearSlot, without reloading the list.
     */
    private void deleteQuickItem(final QuickAddResult result, final int position) {
        DeleteQuickItemRequest request = new DeleteQuickItemRequest();
        request.quickAddSettingId = result.quickAddSettingId;
        DeleteQuickItemTask task = new DeleteQuickItemTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... text) {
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String msg = activity.getString(R.string.data_exception);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        clearSlot(position);
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        task.setRequest(request);
        task.execute();
    }

    /**
     * Cell clicks are handled by listeners set inside each bound cell, so this grid-level listener
     * does nothing.
     */
    private class EmptyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_quick_item;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    /**
     * Public; rereads type from the intent and reloads the grid.
     */
    public void init() {
        type = activity.getIntent().getIntExtra("type", 0);
        loadQuickItems();
    }

    private void setListener() {
        gridView.setOnItemClickListener(new EmptyItemClickListener());
    }

    private void  findViews(View rootView ) {
        gridView = (GridView) rootView.findViewById(R.id.gv_items);
    }

    private void setupAdapter() {
        // A new adapter is built over slots on every buildSlots, so each reload rebinds the whole
        // grid.
        adapter = new ViewHolderAdapter<QuickAddResult>(activity, slots, R.layout.gridview_item) {
            @Override
            public void convert(ViewHolder holder, final QuickAddResult result, final int position) {
                LinearLayout filledSlot = (LinearLayout) holder.findView(R.id.ll_filled_slot);
                TextView name = (TextView) holder.findView(R.id.tv_name);
                LinearLayout emptySlot = (LinearLayout) holder.findView(R.id.ll_empty_slot);
                if (result != null) {
                    filledSlot.setVisibility(View.VISIBLE);
                    emptySlot.setVisibility(View.GONE);
                    name.setText(result.itemName);
                } else {
                    filledSlot.setVisibility(View.GONE);
                    emptySlot.setVisibility(View.VISIBLE);
                }
                // The empty-slot click passes this cell's position to the search screen. Both
                // listeners are set on every bind, whichever layout is visible.
                emptySlot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openAddServiceItemSearch(activity, position, "", 9, "","1",false);
                    }
                });
                filledSlot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards taps on a cell bound with null.
                        if (result == null) {
                            return;
                        }
                        if (!result.isActive) {
                            Toast.makeText(activity, "服务未启用，请先开启启用", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Copies the slot's price, member price, discount and card into a detail
                        // with quantity 1. The time span defaults to the non-forever one.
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
                        // Type 7 switches to the forever span before adding; any type other than
                        // 5, 7 or 8 discards the detail.
                        if (type == 7) {
                            detail.timeSpan = DateUtils.foreverTimeSpan();
                            addToBill(detail);
                        } else if (type == 8) {
                            addToBill(detail);
                        } else if (type == 5) {
                            addToBill(detail);
                        }
                    }
                });
                filledSlot.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (result != null) {
                            confirmDelete(result,position);
                        }
                        return true;
                    }
                });
            }
        };
        gridView.setAdapter(adapter);
    }

    /**
     * A first tap stores the detail. A repeat tap on the same serviceId keeps the stored detail
     * and adds 1 to its num through DecimalUtils.add2, so a second tap leaves one entry with num
     * 2. Either way, the total event is posted afterwards.
     */
    public void addToBill(ServiceBillDetail detail) {
        if (!selectedDetails.containsKey(detail.serviceId)) {
            selectedDetails.put(detail.serviceId, detail);
        } else {
            detail = selectedDetails.get(detail.serviceId);
            detail.num = Float.valueOf(DecimalUtils.add2(String.valueOf(detail.num), "1"));
            selectedDetails.put(detail.serviceId, detail);
        }
        postCalTotalAction();
    }

    /**
     * Stores the item at a cell. sequence is 1-based, so cell 0 is saved as sequence 1, which
     * buildSlots maps back to index 0. On success the whole list is reloaded instead of being
     * patched.
     */
    public void addQuickItem(GoodServiceItem item,final int position) {
        QuickAddRequest request = new QuickAddRequest();
        request.itemId = item.itemId;
        request.itemType = "1";
        request.quickItemType = "0";
        request.sequence = position + 1;

        QuickAddTask task = new QuickAddTask(activity, new TaskListener<ResponseResult<QuickAddResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... onProgressUpdate) {

            }

            @Override
            public void onPostExecute(ResponseResult<QuickAddResult> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String msg = activity.getString(R.string.data_exception);
                if (null != result) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        loadQuickItems();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setQuickAddRequest(request);
        task.execute();
    }

    /**
     * Shows no progress dialog. buildSlots runs on every response, whether it succeeded or not.
     */
    private void loadQuickItems() {
        QuickAddItemRequest request = new QuickAddItemRequest();
        request.itemType = "1";
        request.quickItemType = "0";

        QuickAddItemListTask task = new QuickAddItemListTask(activity, new TaskListener<ResponseResult<List<QuickAddResult>>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... onProgressUpdate) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<QuickAddResult>> result) {
                activity.getString(R.string.data_exception);
                if (null != result && result.success) {
                    // A successful response with a null list sets quickAddResults to null, which
                    // buildSlots draws as 24 empty cells.
                    quickAddResults = result.resultObject;
                }
                buildSlots();
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Always yields exactly 24 entries. Results with sequence above 24 are skipped, sequences
     * below 1 match no cell, and when two share a sequence the later one in the list wins.
     * Example: sequences 1 and 3 give item, null, item, then 21 nulls.
     */
    private void buildSlots() {
        //初始化
        slots.clear();
        if (null == quickAddResults) {
            for (int i = 0; i < 24; i++) {
                slots.add(null);
            }
        } else if (quickAddResults.size() == 0) {
            for (int i = 0; i < 24; i++) {
                slots.add(null);
            }
        } else {
            Set<Integer> sequences = new HashSet<>();
            Map<Integer, QuickAddResult> seq2resultMap = new HashMap<>();
            for (int i = 0; i < quickAddResults.size(); i++) {
                int seq = quickAddResults.get(i).sequence;
                if (seq <= 24) {
                    sequences.add(seq);
                    seq2resultMap.put(seq, quickAddResults.get(i));
                }
            }
            for (int i = 0; i < 24; i++) {
                if (sequences.contains(i + 1)) {
                    QuickAddResult result = seq2resultMap.get(i + 1);
                    if (result != null) {
                        slots.add(i, result);
                    }
                } else {
                    slots.add(i, null);
                }
            }
        }
        setupAdapter();
    }

    /**
     * No view registers this fragment as its click listener, so the switch has only a default
     * branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Empties one cell in place after a server delete; the grid keeps 24 entries.
     */
    private void clearSlot(int position) {
        slots.set(position, null);
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks before deleting; confirm runs the server delete for this item and cell, and cancel does
     * nothing.
     */
    private void confirmDelete(final QuickAddResult quickAddResult, final int position) {
        ConfirmDialog<Void> dialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... args) {
                deleteQuickItem(quickAddResult, position);
            }

            @Override
            public void onCancelClick() {

            }
        }, new Void[0]);
        dialog.setMessage("是否删除" + quickAddResult.itemName + "？");
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Returns a new list on each call, holding the details stored in the map, in HashMap iteration
     * order rather than tap order.
     */
    public List<ServiceBillDetail> getSelectedDetails() {
        List<ServiceBillDetail> details = new ArrayList<>();
        for (HashMap.Entry<String, ServiceBillDetail> entry : selectedDetails.entrySet()) {
            details.add(entry.getValue());
        }
        return details;
    }

    /**
     * The message carries only an action string and no bill data.
     */
    private void postCalTotalAction() {
        EventMessage message = new EventMessage();
        message.setAction("member_add_item_cal_total_action");
        EventBus.getDefault().post(message);
    }
}
