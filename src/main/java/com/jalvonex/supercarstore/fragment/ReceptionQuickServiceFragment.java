/*
 * Shows a 24-cell grid of quick-add service shortcuts for the card whose id arrives in the hosting
 * activity's intent. loadQuickItems fetches the saved items and buildSlots places each one in the
 * cell given by its 1-based sequence, leaving every other cell null. The adapter draws null cells
 * as add buttons and filled cells as items. Tapping an active item appends a new ServiceBillDetail
 * to selectedResult and posts an event so the host can recount totals. addQuickItem saves an item
 * to a cell and reloads the grid. A long press deletes an item on the server and then empties its
 * cell locally.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ReceptionAddServiceAct;
import com.jalvonex.supercarstore.model.DeleteQuickItemRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.QuickAddItemRequest;
import com.jalvonex.supercarstore.model.QuickAddRequest;
import com.jalvonex.supercarstore.model.QuickAddResult;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.DeleteQuickItemTask;
import app.task2.QuickAddItemListTask;
import app.task2.QuickAddTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

@SuppressLint("ValidFragment")
public class ReceptionQuickServiceFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = ReceptionQuickServiceFragment.class.getSimpleName();
    private GridView gridView;
    /**
     * One entry per grid cell, where null means an empty cell. clearSlot edits this list in place
     * and then notifies the adapter built from it.
     */
    private List<QuickAddResult> slots = new ArrayList<>();
    /**
     * Last item list from a successful load. A failed reload keeps the previous list. It can
     * become null if the server reports success with no result object.
     */
    private List<QuickAddResult> serverItems = new ArrayList<>();
    private String cardId;
    private ViewHolderAdapter<QuickAddResult> adapter;
    private Activity activity;
    /**
     * Mode read from the intent extra "type", defaulting to 0. Only 1, 5, 7, 8, 11 and 12 make a
     * tapped item do anything.
     */
    private int type;
    private String carId;
    /**
     * 选中的服务和商品
     */
    private SelectGoodsOrServicesResult selectedResult;

    @Override
    protected int getContentView() {
        return R.layout.fragment_quick_add2;
    }

    @Override
    protected void initView(View rootView) {
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    /**
     * Reads the intent extras before loading, because the request needs cardId. It must run after
     * findViews, since buildSlots sets the adapter on gridView.
     */
    public void init() {
        type = activity.getIntent().getIntExtra("type", 0);
        cardId = activity.getIntent().getStringExtra("cardId");
        carId = activity.getIntent().getStringExtra("carId");
        loadQuickItems();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    private void findViews(View rootView) {
        gridView = (GridView) rootView.findViewById(R.id.gridView);
    }


    private void setListener() {
        gridView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * Rebuilds the cell list from serverItems. For example, items with sequences 3 and 30 fill
     * index 2, drop the 30 and leave the other 23 cells null. If two items share a sequence, the
     * later one in the list wins the cell.
     */
    private void buildSlots() {
        slots.clear();
        if (serverItems == null) {
            //空状态
            for (int i = 0; i < 24; i++) {
                slots.add(null);
            }
        } else {
            if (serverItems.size() == 0) {
                //空状态
                for (int i = 0; i < 24; i++) {
                    slots.add(null);
                }
            } else {
                //按 sequence（从1开始）放入24个格子
                Set<Integer> set = new HashSet<>();
                Map<Integer, QuickAddResult> map = new HashMap<>();
                for (int i = 0; i < serverItems.size(); i++) {
                    QuickAddResult quickAddResult = serverItems.get(i);
                    int sequence = quickAddResult.sequence;
                    // Sequences above 24 have no cell and are skipped. Sequence 1 maps to index 0.
                    if (sequence <= 24) {
                        set.add(sequence);
                        map.put(sequence, serverItems.get(i));
                    }
                }
                for (int i = 0; i < 24; i++) {
                    int index = i + 1;
                    if (set.contains(index)) {
                        QuickAddResult itemResult = map.get(index);
                        if (itemResult != null) {
                            slots.add(i, map.get(index));
                        }
                    } else {
                        slots.add(i, null);
                    }
                }
            }
        }
        // A new adapter is created and set on every rebuild instead of notifying the old one.
        initAdapter();
    }

    private void initAdapter() {
        adapter = new QuickAddAdapter(activity, slots, R.layout.item_quick_add);
        gridView.setAdapter(adapter);
    }

    class QuickAddAdapter extends ViewHolderAdapter<QuickAddResult> {

        public QuickAddAdapter(Activity context, List<QuickAddResult> dataList, int layoutId) {
            super(context, dataList, layoutId);
        }

        @Override
        public void convert(ViewHolder viewHolder, final QuickAddResult result, final int position) {
            LinearLayout llAdd = (LinearLayout) viewHolder.findView(R.id.llAdd);
            TextView tvItem = (TextView) viewHolder.findView(R.id.tvItem);
            LinearLayout llItem = (LinearLayout) viewHolder.findView(R.id.llItem);
            if (result != null) {
                llItem.setVisibility(View.VISIBLE);
                llAdd.setVisibility(View.GONE);
                tvItem.setText(result.itemName);
            } else {
                llItem.setVisibility(View.GONE);
                llAdd.setVisibility(View.VISIBLE);
            }
            llAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The 0-based cell position travels as the request code. addQuickItem expects
                    // this same 0-based value and adds one itself.
                    int requestCode = position;
                    ActivityNavigator.openAddServiceItemSearch(activity, requestCode, cardId, 9, carId, "1", false);
                }
            });
            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (result != null) {
                        // An inactive item never reaches the bill. It only shows a toast asking
                        // the user to enable the service.
                        if (result.isActive) {
                            //可用
                            ServiceBillDetail serviceBillDetail = new ServiceBillDetail();
                            serviceBillDetail.price = result.price;
                            serviceBillDetail.thumbnail = result.thumbnail;
                            serviceBillDetail.serviceId = result.itemId;
                            serviceBillDetail.name = result.itemName;
                            serviceBillDetail.cardId = result.cardId;
                            serviceBillDetail.memberPrice = result.memberPrice;
                            serviceBillDetail.discount = result.discount;
                            serviceBillDetail.type = result.type;
                            serviceBillDetail.num = 1;
                            serviceBillDetail.isNumCountless = false;
                            serviceBillDetail.remark = result.remark;
                            // Every row starts with a non-forever time span. Only type 7 replaces
                            // it with a forever span.
                            serviceBillDetail.timeSpan = DateUtils.nonForeverTimeSpan();
                            // Types 1, 5 and 8 add the row unchanged.
                            if (type == 1) {
                                addService(serviceBillDetail);
                            } else if (type == 7) {
                                serviceBillDetail.timeSpan = DateUtils.foreverTimeSpan();
                                addService(serviceBillDetail);
                            } else if (type == 8) {
                                addService(serviceBillDetail);
                            } else if (type == 5) {
                                addService(serviceBillDetail);
                            } else if (type == 11 || type == 12) {
                                // Types 11 and 12 lock selection to one service through static
                                // fields on ReceptionAddServiceAct. The first tap sets
                                // pendingAction, and repeat taps on the same service add more
                                // rows. For example, tapping A and then B adds A but rejects B
                                // with a toast naming A's category.
                                String pendingAction = ReceptionAddServiceAct.pendingAction;
                                if (TextUtils.isEmpty(pendingAction)) {
                                    addService(serviceBillDetail);
                                    ReceptionAddServiceAct.pendingAction = serviceBillDetail.serviceId;
                                    ReceptionAddServiceAct.pendingCategory = serviceBillDetail.name;
                                } else if (pendingAction.equals(serviceBillDetail.serviceId)) {
                                    addService(serviceBillDetail);
                                    ReceptionAddServiceAct.pendingAction = serviceBillDetail.serviceId;
                                    ReceptionAddServiceAct.pendingCategory = serviceBillDetail.name;
                                } else {
                                    String action = String.format(getResources().getString(R.string.booting_booting_action), ReceptionAddServiceAct.pendingCategory);
                                    ToastUtils.showSampleToast(activity, action);
                                }
                            }
                        } else {
                            //不可用
                            Toast.makeText(activity, "服务未启用，请先开启启用", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
            llItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (result != null) {
                        // The position is captured when the row is bound and is later used to
                        // clear that cell after a successful delete.
                        showDeleteDialog(result, position);
                    }
                    return true;
                }
            });
        }

    }

    /**
     * 获取快速添加项目
     */
    private void loadQuickItems() {
        // Uses the same fixed itemType and quickItemType values that addQuickItem sends, so a
        // reload returns the items saved there.
        QuickAddItemRequest request = new QuickAddItemRequest();
        request.cardId = cardId;
        request.itemType = "1";
        request.quickItemType = "0";
        QuickAddItemListTask task = new QuickAddItemListTask(activity, new TaskListener<ResponseResult<List<QuickAddResult>>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<QuickAddResult>> result) {
                activity.getString(R.string.load_failure);
                if (result != null && result.success) {
                    // The grid is rebuilt even when the load fails. It then shows the previous
                    // items, or 24 empty cells on the first load.
                    serverItems = result.resultObject;
                }
                buildSlots();
            }
        });
        task.setRequest(request);
        task.execute();
    }


    /**
     * 添加项目到服务器快速添加模块
     */
    public void addQuickItem(GoodServiceItem goodServiceItem, int sequence) {
        QuickAddRequest request = new QuickAddRequest();
        request.itemId = goodServiceItem.itemId;
        request.itemType = "1";
        request.quickItemType = "0";
        request.sequence = sequence + 1;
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
                boolean isSuccess = false;
                // This default message is replaced by result.msg whenever a response arrives.
                String msg = activity.getString(R.string.load_failure);
                if (result != null) {
                    msg = result.msg;
                    isSuccess = result.success;
                }
                if (isSuccess) {
                    loadQuickItems();
                } else {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setQuickAddRequest(request);
        task.execute();
    }


    /**
     * 选择了服务
     */
    public void addService(ServiceBillDetail serviceBillDetail) {
        if (selectedResult != null) {
            if (selectedResult.services != null) {
                //每次都要添加为新的行项目
                selectedResult.services.add(serviceBillDetail);
            } else {
                selectedResult.services = new ArrayList<>();
                selectedResult.services.add(serviceBillDetail);
            }
        } else {
            selectedResult = new SelectGoodsOrServicesResult();
            selectedResult.services = new ArrayList<>();
            selectedResult.services.add(serviceBillDetail);
        }
        notifyTotalChanged();
    }


    /**
     * Returns null until the first service has been added.
     */
    public SelectGoodsOrServicesResult getSelectedResult() {
        return selectedResult;
    }

    /**
     * 获取选择的服务的总的次数
     */
    public String getTotalNum() {
        String totalNum = "0";
        if (selectedResult != null) {
            if (selectedResult.services != null) {
                for (ServiceBillDetail serviceBillDetail : selectedResult.services) {
                    totalNum = DecimalUtils.add2(totalNum, serviceBillDetail.num + "");
                }
            }
        }
        return totalNum;
    }

    /**
     * 显示是否删除对话框
     */
    private void showDeleteDialog(final QuickAddResult result, final int position) {
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                sendDeleteRequest(result, position);
            }

            @Override
            public void onCancelClick() {

            }
        }, new Void[0]);
        dialog.setMessage("点击确定删除该常用项目");
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 发送删除请求
     */
    private void sendDeleteRequest(QuickAddResult result, final int position) {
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
                boolean isSuccess = false;
                String msg = activity.getString(R.string.load_failure);
                if (result != null) {
                    msg = result.msg;
                    isSuccess = result.success;
                }
                if (isSuccess) {
                    clearSlot(position);
                } else {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * The position must fall within slots, which holds one entry per cell after buildSlots.
     */
    private void clearSlot(int position) {
        slots.set(position, null);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 通知计算总费用
     */
    private void notifyTotalChanged() {
        // Posts a bare action string with no payload, so any subscriber has to read the totals
        // itself, for example through getSelectedResult or getTotalNum.
        EventMessage eventMessage1 = new EventMessage();
        eventMessage1.setAction("reception_add_item_cal_total_action");
        EventBus.getDefault().post(eventMessage1);
    }
}
