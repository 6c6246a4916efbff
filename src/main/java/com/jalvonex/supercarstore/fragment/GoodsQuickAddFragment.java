/*
 * Shows a fixed grid of 24 quick-add goods slots for a card, loaded from the server, and turns
 * taps on filled slots into bill lines collected in selectedResult. loadQuickItems fetches the
 * saved items into serverItems, rebuildGrid lays them into quickItems by sequence, and bindGrid
 * attaches a fresh adapter over that list. Tapping an empty slot opens the goods search with the
 * slot position, and addQuickItem saves an item to that position + 1 and then reloads. A long
 * press deletes after confirmation and blanks the slot locally. Each added line posts an event so
 * totals can be recalculated, and getSelectedResult and getTotalNum expose the collected lines.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.DeleteQuickItemTask;
import app.task2.QuickAddItemListTask;
import app.task2.QuickAddTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ReceptionAddGoodsAct;
import com.jalvonex.supercarstore.model.DeleteQuickItemRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.QuickAddItemRequest;
import com.jalvonex.supercarstore.model.QuickAddRequest;
import com.jalvonex.supercarstore.model.QuickAddResult;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

@SuppressLint("ValidFragment")
public class GoodsQuickAddFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = GoodsQuickAddFragment.class.getSimpleName();
    private GridView gridView;
    private ViewHolderAdapter<QuickAddResult> quickAdapter;
    /**
     * Grid backing list: after rebuildGrid it holds 24 entries, where index i is slot i and null
     * marks an empty slot; the adapter reads this same list, so clearSlot edits it in place.
     */
    private List<QuickAddResult> quickItems = new ArrayList<>();
    /**
     * Last list returned by a successful load; a failed load leaves the previous value in place,
     * and it may be null when the server sends no result object.
     */
    private List<QuickAddResult> serverItems = new ArrayList<>();
    private Activity activity;
    /**
     * Mode read from the launching intent; it decides how a tapped item is added in the click
     * handler inside bindGrid, and values not matched there add nothing.
     */
    private int type;
    private String carId;
    private String cardId;
    /**
     * Created lazily by addGoodsDetail on the first tapped item and kept for the fragment's
     * lifetime.
     */
    private SelectGoodsOrServicesResult selectedResult;

    @Override
    protected int getContentView() {
        return R.layout.fragment_goods_frequently_add;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    private void findViews(View v) {
        gridView = (GridView) v.findViewById(R.id.gv_quick_add);
    }

    private void setListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    public void init() {
        // The intent extras must be read before the load below, because cardId goes into the list
        // request.
        type = activity.getIntent().getIntExtra("type", 0);
        cardId = activity.getIntent().getStringExtra("cardId");
        carId = activity.getIntent().getStringExtra("carId");
        loadQuickItems();
    }

    private void bindGrid() {
        // A new adapter is built on every rebuild, bound to quickItems; position here equals the
        // slot index, so slot i maps to sequence i + 1 on the server.
        quickAdapter = new ViewHolderAdapter<QuickAddResult>(activity, quickItems, R.layout.item_quick_add) {

            @Override
            public void convert(ViewHolder viewHolder, final QuickAddResult item, final int position) {
                LinearLayout contentLayout = (LinearLayout) viewHolder.findView(R.id.ll_content);
                TextView name = (TextView) viewHolder.findView(R.id.tv_good_name);
                LinearLayout emptyLayout = (LinearLayout) viewHolder.findView(R.id.ll_empty);

                // A null item is an empty slot: only the placeholder is shown, and tapping it
                // opens the search instead of adding goods.
                if (item != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    name.setText(item.itemName);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                emptyLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The slot position travels with the search so that addQuickItem can later
                        // save the chosen item to that slot.
                        ActivityNavigator.openAddGoodsItemSearch(activity, position, cardId, 9, carId, "0");
                    }
                });


                contentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != item) {
                            // Inactive items are refused with a toast and nothing is added.
                            if (!item.isActive) {
                                Toast.makeText(activity, "商品未启用，请先开启启用", Toast.LENGTH_SHORT).show();
                            } else {
                                // Each tap builds a new line with quantity 1; addGoodsDetail
                                // appends it without merging it with earlier lines for the same
                                // goods, so two taps give two lines.
                                GoodsBillDetail goodBillDetail = new GoodsBillDetail();
                                goodBillDetail.price = item.price;
                                goodBillDetail.thumbnail = item.thumbnail;
                                goodBillDetail.goodsId = item.itemId;
                                goodBillDetail.goodsName = item.itemName;
                                goodBillDetail.alias = item.alias;
                                goodBillDetail.cardId = item.cardId;
                                goodBillDetail.goodsFormat = item.itemFormat;
                                goodBillDetail.memberPrice = item.memberPrice;
                                goodBillDetail.discount = item.discount;
                                goodBillDetail.type = item.type;
                                goodBillDetail.remark = item.remark;
                                goodBillDetail.num = 1;
                                goodBillDetail.isNumCountless = false;
                                // Default time span; type 7 replaces it with the forever span
                                // below, and the other handled types keep it.
                                goodBillDetail.timeSpan = DateUtils.nonForeverTimeSpan();
                                if (type == 1) {
                                    addGoodsDetail(goodBillDetail);
                                } else if (type == 7) {
                                    goodBillDetail.timeSpan = DateUtils.foreverTimeSpan();
                                    addGoodsDetail(goodBillDetail);
                                } else if (type == 8) {
                                    addGoodsDetail(goodBillDetail);
                                } else if (type == 5) {
                                    addGoodsDetail(goodBillDetail);
                                } else if (type == 11) {
                                    // Type 11 allows only one goods id at a time, tracked in
                                    // static fields on ReceptionAddGoodsAct: the first tap records
                                    // the id and name, repeats of that id are added, and a
                                    // different id is refused with a toast naming the recorded
                                    // goods.
                                    String pendingGoodsId = ReceptionAddGoodsAct.pendingTagKey;
                                    if (TextUtils.isEmpty(pendingGoodsId)) {
                                        addGoodsDetail(goodBillDetail);
                                        ReceptionAddGoodsAct.pendingTagKey = goodBillDetail.goodsId;
                                        ReceptionAddGoodsAct.pendingGoodsKey = goodBillDetail.goodsName;
                                    } else if (pendingGoodsId.equals(goodBillDetail.goodsId)) {
                                        addGoodsDetail(goodBillDetail);
                                        ReceptionAddGoodsAct.pendingTagKey = goodBillDetail.goodsId;
                                        ReceptionAddGoodsAct.pendingGoodsKey = goodBillDetail.goodsName;
                                    } else {
                                        String mToast = String.format(getResources().getString(
                                                R.string.goods_pending_toast), ReceptionAddGoodsAct.pendingGoodsKey);
                                        ToastUtils.showSampleToast(activity, mToast);
                                    }
                                }
                            }
                        }
                    }
                });

                // Returning true consumes the long press so the regular click does not also add
                // the item.
                contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (null != item) {
                            confirmDelete(item, position);
                        }
                        return true;
                    }
                });
            }
        };
        gridView.setAdapter(quickAdapter);
    }

    // 24 slots, each filled by the item whose 1-based sequence matches
    private void rebuildGrid() {
        quickItems.clear();
        // No data and an empty list both give 24 empty slots, so the grid always has its full
        // size.
        if (serverItems == null) {
            for (int i = 0; i < 24; i++) {
                quickItems.add(null);
            }
        } else if (serverItems.size() == 0) {
            for (int i = 0; i < 24; i++) {
                quickItems.add(null);
            }
        } else {
            Set<Integer> setSequence = new HashSet<Integer>();
            Map<Integer, QuickAddResult> mapItem = new HashMap<Integer, QuickAddResult>();
            for (int i = 0; i < serverItems.size(); i++) {
                int sequence = serverItems.get(i).sequence;
                // Sequences above 24 are dropped here, and zero or negative ones never match the
                // 1..24 loop below; when two items share a sequence, the later one overwrites the
                // earlier one in mapItem. Example: an item with sequence 3 ends up at index 2,
                // while one with sequence 30 is not shown.
                if (sequence <= 24) {
                    setSequence.add(sequence);
                    mapItem.put(sequence, serverItems.get(i));

                }
            }

            for (int i = 0; i < 24; i++) {
                // Slot i is filled by sequence i + 1, and entries are added in slot order so that
                // list index and slot stay aligned.
                if (setSequence.contains(i + 1)) {
                    QuickAddResult mItem = mapItem.get(i + 1);
                    if (mItem != null) {
                        quickItems.add(i, mItem);
                    }
                } else {
                    quickItems.add(i, null);
                }
            }
        }
        bindGrid();
    }

    private void loadQuickItems() {
        QuickAddItemRequest request = new QuickAddItemRequest();
        request.cardId = cardId;
        // Both type fields are sent as "0", the same values addQuickItem saves with, so saved
        // items come back in this list.
        request.itemType = "0";
        request.quickItemType = "0";
        QuickAddItemListTask task = new QuickAddItemListTask(activity, new TaskListener<ResponseResult<List<QuickAddResult>>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<List<QuickAddResult>> response) {
                String msg = activity.getString(R.string.query_fail);
                // On failure the toast shows the server message, or the generic query failure text
                // when there is no response at all; the grid is still rebuilt from the previous
                // serverItems, which on first load is an empty list and so gives 24 empty slots.
                if (response != null && response.success) {
                    serverItems = response.resultObject;
                } else {
                    if (response != null) {
                        msg = response.msg;
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
                rebuildGrid();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    public void addQuickItem(GoodServiceItem item, final int position) {
        QuickAddRequest request = new QuickAddRequest();
        request.itemId = item.itemId;
        request.itemType = "0";
        request.quickItemType = "0";
        // Slot positions are 0-based but sequences are 1-based, so slot 0 is saved as sequence 1,
        // matching how rebuildGrid places items.
        request.sequence = position + 1;
        QuickAddTask task = new QuickAddTask(activity, new TaskListener<ResponseResult<QuickAddResult>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<QuickAddResult> response) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.query_fail);
                boolean dealwith = false;
                if (response != null) {
                    msg = response.msg;
                    if (response.success) {
                        dealwith = true;
                        // On success the whole list is reloaded and the grid rebuilt, rather than
                        // the slot being filled locally.
                        loadQuickItems();
                    }
                }

                if (!dealwith) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        task.setQuickAddRequest(request);
        task.execute();
    }

    private void confirmDelete(final QuickAddResult item, final int position) {
        ConfirmDialog dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {

            @Override
            public void onConfirm(Void... params) {
                // The delete request is only sent after the user confirms; cancelling does
                // nothing.
                deleteItem(item, position);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[]{});
        dialog.setMessage("是否删除" + item.itemName + "？");
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void deleteItem(final QuickAddResult item, final int position) {
        DeleteQuickItemRequest request = new DeleteQuickItemRequest();
        // The server identifies the entry by its setting id, not by its slot.
        request.quickAddSettingId = item.quickAddSettingId;
        DeleteQuickItemTask task = new DeleteQuickItemTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> response) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.query_fail);
                boolean dealwith = false;
                if (response != null) {
                    msg = response.msg;
                    if (response.success) {
                        dealwith = true;
                        // On success only the local slot is blanked and no reload follows, so
                        // serverItems still holds the deleted item until the next load.
                        clearSlot(position);
                    }
                }

                if (!dealwith) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void clearSlot(int position) {
        // position must be a valid index of quickItems, which holds 24 entries after a rebuild.
        quickItems.set(position, null);
        if (null != quickAdapter) {
            quickAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            default:
                break;
        }
    }

    public void addGoodsDetail(GoodsBillDetail goodsBillDetail) {
        // The result and its goods list are each created on first use, so getSelectedResult
        // returns null until the first item is added.
        if (selectedResult != null) {
            if (selectedResult.goods != null) {
                selectedResult.goods.add(goodsBillDetail);
            } else {
                selectedResult.goods = new ArrayList<>();
                selectedResult.goods.add(goodsBillDetail);
            }
        } else {
            selectedResult = new SelectGoodsOrServicesResult();
            selectedResult.goods = new ArrayList<>();
            selectedResult.goods.add(goodsBillDetail);
        }
        requestTotal();
    }

    private void requestTotal() {
        // The event carries no payload: the action string alone signals that the selection
        // changed.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("reception_add_item_cal_total_action");
        EventBus.getDefault().post(eventMessage);
    }

    public SelectGoodsOrServicesResult getSelectedResult() {
        return selectedResult;
    }

    public String getTotalNum() {
        String totalNum = "0";
        // Quantities are summed as decimal strings through DecimalUtils.add2, starting from "0";
        // with no selection the result stays "0", and three lines of quantity 1 add up to three.
        if (selectedResult != null && selectedResult.goods != null) {
            Iterator<GoodsBillDetail> iterator = selectedResult.goods.iterator();
            while (iterator.hasNext()) {
                GoodsBillDetail mDetail = iterator.next();
                totalNum = DecimalUtils.add2(totalNum, mDetail.num + "");
            }
        }
        return totalNum;
    }
}
