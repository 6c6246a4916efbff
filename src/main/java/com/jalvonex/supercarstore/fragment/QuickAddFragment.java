/*
 * Shows a grid of 24 quick-add slots and collects the goods the user taps into a selection keyed
 * by goods id. init reads the screen type from the intent and loads the saved quick items.
 * arrangeSlots places each item in the slot given by its sequence and rebuilds the grid adapter.
 * Tapping a filled, active slot turns its item into a bill line, merges it into selectedGoods and
 * posts an event for total recalculation. Tapping an empty slot opens a goods search for that
 * position, and addQuickItem saves an item at a position and reloads. Long-pressing a filled slot
 * asks for confirmation, deletes the item on the server, then empties the slot locally.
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
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import app.task2.DeleteQuickItemTask;
import app.task2.QuickAddItemListTask;
import app.task2.QuickAddTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * Description:快捷加项
 */
@SuppressLint("ValidFragment")
public class QuickAddFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = QuickAddFragment.class.getSimpleName();
	private Activity activity;
	private GridView gridView;
	private ViewHolderAdapter<QuickAddResult> gridAdapter;
	/**
	 * Holds 24 entries once arranged, one per grid cell, with null marking an empty cell.
	 */
	private List<QuickAddResult> slots = new ArrayList<QuickAddResult>();
	/**
	 * Last list loaded from the server; a successful response without a list sets it to null,
	 * which arrangeSlots treats as empty.
	 */
	private List<QuickAddResult> quickItems = new ArrayList<QuickAddResult>();
	/**
	 * Selected bill lines keyed by goods id; tapping the same goods again raises the existing
	 * line's num instead of adding a second entry.
	 */
	private HashMap<String, GoodsBillDetail> selectedGoods = new HashMap<String, GoodsBillDetail>();
	/**
	 * Screen type from the intent extra "type", default 0; it decides whether and how a tapped
	 * item is added.
	 */
	private int type;

	private void findViews(View view) {
		gridView = (GridView) view.findViewById(R.id.fragment_gridview);
	}

	/**
	 * 整理slots
	 */
	private void arrangeSlots() {
		// Slot i holds the item whose sequence is i + 1, so sequence 1 goes to the first cell and
		// 24 to the last; sequences above 24 are skipped, and when two items share a sequence the
		// later one in the list wins.
		slots.clear();
		if (quickItems == null) {
			for (int i = 0; i < 24; i++) {
				slots.add(null);
			}
		} else if (quickItems.size() == 0) {
			for (int i = 0; i < 24; i++) {
				slots.add(null);
			}
		} else {
			Set<Integer> sequenceSet = new HashSet<Integer>();
			Map<Integer, QuickAddResult> quickAddMap = new HashMap<Integer, QuickAddResult>();
			for (int i = 0; i < quickItems.size(); i++) {
				// 整个顺序[1,24]
				if (quickItems.get(i).sequence <= 24) {
					sequenceSet.add(quickItems.get(i).sequence);
					quickAddMap.put(quickItems.get(i).sequence, quickItems.get(i));
				}
			}
			for (int i = 0; i < 24; i++) {
				if (sequenceSet.contains(i + 1)) {
					QuickAddResult quickAddResult = quickAddMap.get(i + 1);
					if (quickAddResult != null) {
						slots.add(i, quickAddResult);
					}
				} else {
					// 表示i位置为空
					slots.add(i, null);
				}
			}
		}
		// 绑定数据
		bindGrid();
	}

	/**
	 * 绑定数据
	 */
	private void bindGrid() {
		// A new adapter is built on every arrangement over the shared slots list, so clearSlot can
		// edit that list and just notify.
		gridAdapter = new ViewHolderAdapter<QuickAddResult>(activity,
				slots, R.layout.grid_item_quickadd) {

			@Override
			public void convert(ViewHolder holder, final QuickAddResult t, final int position) {
				LinearLayout itemView = (LinearLayout) holder
						.findView(R.id.fragment_item);
				TextView itemName = (TextView) holder
						.findView(R.id.item_title);
				LinearLayout addLayout = (LinearLayout) holder.findView(R.id.grid_item_add_layout);
				if (t != null) {
					itemView.setVisibility(View.VISIBLE);
					addLayout.setVisibility(View.GONE);
					itemName.setText(t.itemName);
				} else {
					itemView.setVisibility(View.GONE);
					addLayout.setVisibility(View.VISIBLE);
				}
				addLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the zero-based grid position; addQuickItem turns such a position
						// into a sequence by adding one.
						ActivityNavigator.openAddGoodsItemSearch(activity, position, "", 9, "", "0");
					}
				});
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (t != null) {
							if (t.isActive){
								GoodsBillDetail msg = new GoodsBillDetail();
								msg.price = t.price;
								msg.thumbnail = t.thumbnail;
								msg.goodsId = t.itemId;
								msg.goodsName = t.itemName;
								msg.alias = t.alias;
								msg.cardId = t.cardId;
								msg.goodsFormat = t.itemFormat;
								msg.memberPrice = t.memberPrice;
								msg.discount = t.discount;
								msg.type = t.type;
								msg.remark = t.remark;
								// Each tap adds a quantity of one with a non-forever time span;
								// type 7 swaps in the forever span.
								msg.num = 1;
								msg.isNumCountless = false;
								msg.timeSpan = DateUtils.nonForeverTimeSpan();
								// Types 1, 5, 7 and 8 add the goods directly; type 11 follows the
								// pending-tag rule below, and any other type adds nothing.
								if (type==1){
									addGoods(msg);
								}else if(type==7){
									msg.timeSpan = DateUtils.foreverTimeSpan();
									addGoods(msg);
								}else if(type==8){
									addGoods(msg);
								}else if(type==5){
									addGoods(msg);
								}else if (type == 11){
									// For type 11 the first goods added is recorded in static
									// fields on ReceptionAddGoodsAct; after that only the same
									// goods id is accepted, and any other goods shows a toast
									// naming the recorded goods.
									String pendingTag = ReceptionAddGoodsAct.pendingTagKey;
									if (TextUtils.isEmpty(pendingTag)){
										addGoods(msg);
										ReceptionAddGoodsAct.pendingTagKey = msg.goodsId;
										ReceptionAddGoodsAct.pendingGoodsKey = msg.goodsName;
									} else if (pendingTag.equals(msg.goodsId)){
										addGoods(msg);
										ReceptionAddGoodsAct.pendingTagKey = msg.goodsId;
										ReceptionAddGoodsAct.pendingGoodsKey = msg.goodsName;
									} else {
										String message = String.format(getResources().getString(R.string.str_not_match_msg), ReceptionAddGoodsAct.pendingGoodsKey);
										ToastUtils.showSampleToast(activity, message);
									}
								}
							} else {
								Toast.makeText(activity,"商品未启用，请先开启启用",Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (t != null) {
							// Returning true consumes the long press, so the click listener does
							// not also fire.
							confirmDelete(t, position);
						}
						return true;
					}
				});
			}
		};
		gridView.setAdapter(gridAdapter);
	}

	private void loadQuickItems() {
		QuickAddItemRequest request = new QuickAddItemRequest();
		request.itemType = "0";
		request.quickItemType = "0";
		QuickAddItemListTask task = new QuickAddItemListTask(activity,
				new TaskListener<ResponseResult<List<QuickAddResult>>>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onProgressUpdate(String... progress) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<List<QuickAddResult>> result) {
						activity.getString(R.string.net_error_retry);
						// A failed or null response keeps the previous items, and the grid is
						// rebuilt either way.
						if (result != null && result.success) {
							quickItems = result.resultObject;
						}
						arrangeSlots();
					}
				});
		task.setRequest(request);
		task.execute();
	}

	private void setListener() {
		gridView.setOnItemClickListener(new NoOpItemClickListener());
	}

	/**
	 * 确认删除
	 * 
	 * @param result
	 * @param position
	 */
	private void confirmDelete(final QuickAddResult result, final int position) {
		ConfirmDialog confirmDialog = new ConfirmDialog<Void>(activity,
				new ConfirmDialog.ConfirmListener<Void>() {
					@Override
					public void onConfirm(Void... t) {
						deleteItem(result, position);
					}

					@Override
					public void onCancelClick() {
					}
				});
		confirmDialog.setMessage("是否删除" + result.itemName + "？");
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	private void deleteItem(final QuickAddResult result,final int position) {
		DeleteQuickItemRequest request = new DeleteQuickItemRequest();
		// On success only the local slot is cleared; the item list is not reloaded from the
		// server.
		request.quickAddSettingId = result.quickAddSettingId;
		DeleteQuickItemTask task = new DeleteQuickItemTask(activity,
				new TaskListener<ResponseResult<Void>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... progress) {

					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						dismissProgressDialog();
						String desc = activity
								.getString(R.string.net_error_retry);
						boolean success = false;
						if (result != null) {
							desc = result.msg;
							if (result.success) {
								success = true;
								clearSlot(position);
							}
						}
						if (!success) {
							Toast.makeText(activity, desc, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}

	private void clearSlot(int position) {
		// position is the grid adapter's index, 0 to 23, matching an entry in slots.
		slots.set(position, null);
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_quick_add;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	public void init() {
		type = activity.getIntent().getIntExtra("type", 0);
		loadQuickItems();
	}

	public void addGoods(GoodsBillDetail goodsBillDetail){
		if (!selectedGoods.containsKey(goodsBillDetail.goodsId)){
			selectedGoods.put(goodsBillDetail.goodsId,goodsBillDetail);
		}else {
			GoodsBillDetail detail = selectedGoods.get(goodsBillDetail.goodsId);
			// num is raised through DecimalUtils on its string form, so a count of 2 becomes 3.
			float num = Float.valueOf(DecimalUtils.add2(String.valueOf(detail.num), "1"));
			detail.num = num;
			selectedGoods.put(detail.goodsId,detail);
		}
		// Every add, new or repeated, posts the total-recalculation event.
		notifyTotalChanged();
	}
	/**
	 * 添加快捷项
	 * 
	 * @param item
	 * @param sequence
	 */
	public void addQuickItem(GoodServiceItem item, int sequence) {
		QuickAddRequest request = new QuickAddRequest();
		request.itemId = item.itemId;
		request.itemType = "0";
		request.quickItemType = "0";
		// The server sequence is one-based: grid position 0 is saved as sequence 1, which
		// arrangeSlots maps back to the first cell.
		request.sequence = sequence + 1;
		QuickAddTask task = new QuickAddTask(activity,
				new TaskListener<ResponseResult<QuickAddResult>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... progress) {

					}

					@Override
					public void onPostExecute(ResponseResult<QuickAddResult> result) {
						dismissProgressDialog();
						String desc = activity
								.getString(R.string.net_error_retry);
						boolean success = false;
						if (result != null) {
							desc = result.msg;
							if (result.success) {
								success = true;
								// A successful save reloads all quick items, so the grid follows
								// the server's arrangement.
								loadQuickItems();
							}
						}
						if (!success) {
							Toast.makeText(activity, desc, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		task.setQuickAddRequest(request);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Returns a new list of the selected lines in the HashMap's iteration order, which need not be
	 * the order they were tapped.
	 */
	public List<GoodsBillDetail> getSelectedGoods(){
		List<GoodsBillDetail> list = new ArrayList<GoodsBillDetail>();
		Iterator<Map.Entry<String, GoodsBillDetail>> iteratorpe = selectedGoods.entrySet().iterator();
		while (iteratorpe.hasNext()){
			Map.Entry<String, GoodsBillDetail> pe = iteratorpe.next();
			list.add(pe.getValue());
		}
		return list;
	}

	private void notifyTotalChanged(){
			EventMessage message = new EventMessage();
			// Posted on the default EventBus carrying only this action string.
			message.setAction("member_add_item_cal_total_action");
			EventBus.getDefault().post(message);
	}


	/**
	 * Grid cell clicks are handled by the per-view listeners set in bindGrid, so this listener
	 * does nothing.
	 */
	private class NoOpItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}
}
