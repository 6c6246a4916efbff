/*
 * Builds the inventory home screen as five grids of function tiles, each backed by its own list,
 * adapter and item-click listener. initView finds the views and then calls init. init fills the
 * tile lists from the ACL code set in LocalStore, binds adapters to the grids, and starts
 * InventoryMainBoardTask. On a successful load, handleResult copies pending counts into the
 * matching tiles by functionId and keeps some counts in fields. It then posts two EventBus
 * messages and rebinds every adapter. A tap routes on the tile's functionId to an
 * ActivityNavigator screen, passing a State filter or a stored count where the target takes one.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryMainBoardItem;
import com.jalvonex.supercarstore.model.InventoryMainBoardResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

import permission.LocalStore;
import app.task2.InventoryMainBoardTask;

/**
 * getContentView, getFeature and initView override hooks of ExpireTipFragment. The tiles respond
 * through AdapterView item clicks; the View.OnClickListener implementation only reads the view id.
 */
public class InventoryMainFragment extends ExpireTipFragment implements
		View.OnClickListener {

	/**
	 * Resolves to the simple class name, "InventoryMainFragment".
	 */
	public static final String TAG = InventoryMainFragment.class
			.getSimpleName();

	/**
	 * Captured in initView and used as the Context for adapters, navigation, string lookup in the
	 * task callback and toasts; it is null until initView runs.
	 */
	private Activity mActivity;
	/**
	 * One grid per tile group; initAdapters gives each grid an adapter over the matching list
	 * below.
	 */
	private MyGridView mGvImportant;
	private MyGridView mGvAllGoods;
	private MyGridView mGvPurchase;
	private MyGridView mGvStorage;
	private MyGridView mGvBase;
	/**
	 * Section containers that buildFunctionItems may hide depending on ACL codes or list contents.
	 */
	private LinearLayout mPurchaseLayout;
	private LinearLayout mReportLayout;
	private LinearLayout mPurchaseCheckLayout;
	private LinearLayout mStorageCheckLayout;

	/**
	 * Tile models for each grid, filled by buildFunctionItems and passed to the adapters in
	 * initAdapters; handleResult writes counts into these items in place.
	 */
	private ArrayList<InventoryMainBoardItem> mImportantDatas = new ArrayList<>();
	private ArrayList<InventoryMainBoardItem> mAllGoodsDatas = new ArrayList<>();
	private ArrayList<InventoryMainBoardItem> mPurchaseDatas = new ArrayList<>();
	private ArrayList<InventoryMainBoardItem> mStorageDatas = new ArrayList<>();
	private ArrayList<InventoryMainBoardItem> mBaseDatas = new ArrayList<>();

	/**
	 * Replaced on every initAdapters call; handleResult checks each one for null before notifying
	 * it.
	 */
	private ViewHolderAdapter<InventoryMainBoardItem> mImportantAdapter;
	private ViewHolderAdapter<InventoryMainBoardItem> mAllGoodsAdapter;
	private ViewHolderAdapter<InventoryMainBoardItem> mPurchaseAdapter;
	private ViewHolderAdapter<InventoryMainBoardItem> mStorageAdapter;
	private ViewHolderAdapter<InventoryMainBoardItem> mBaseAdapter;

	/**
	 * These counts stay 0 until a successful load. A count also keeps its previous value when its
	 * result section is null or its tile is absent. mBillNum and mPickingNum are passed to the
	 * navigator on tap. mBillNum and mMaterialNum are posted on the EventBus.
	 */
	private int mBillNum = 0;// 采购单待确认数量
	private int mMaterialNum = 0;// 采购单待入库数量
	private int mCheckNum = 0;// 采购待结算数量
	private int mPickingNum = 0;// 待确认领料数量
	private int mOtherOutNum = 0;// 其他出库待出库数量
	private int mPurchaseRefundNum = 0;// 采购退货待退货数量
	private int mPurchaseRefundCheckNum = 0;// 采购退货待结算数量
	
	/**
	 * Feature key this fragment reports to its base class.
	 */
	@Override
	protected String getFeature() {
		return "INVENTORY";
	}
	
	/**
	 * Layout inflated for this fragment; the ids looked up in findViews must exist in it.
	 */
	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.inventory_manager_frag;
	}

	/**
	 * The base setup runs first, then the feature-state request, then view lookup, listener setup
	 * and data init, in that order.
	 */
	@Override
	protected void initView(View view) {
		super.initView(view);
		super.requestFeatureUsingState();
		mActivity = getActivity();
		// findViews must come before init, because buildFunctionItems hides layouts and
		// initAdapters sets adapters on the grids. Either would throw a NullPointerException on
		// unassigned fields.
		findViews(view);
		setListener();
		init();
	}

	/**
	 * View ids come from the imported uikit R class, while the layout, drawables and strings
	 * elsewhere come from the app's own R.
	 */
	private void findViews(View v) {
		mGvImportant = (MyGridView) v.findViewById(R.id.gv_important);
		mGvAllGoods = (MyGridView) v.findViewById(R.id.gv_all_goods);
		mGvPurchase = (MyGridView) v.findViewById(R.id.gv_purchase);
		mGvStorage = (MyGridView) v.findViewById(R.id.gv_storage);
		mGvBase = (MyGridView) v.findViewById(R.id.gv_base);
		mPurchaseLayout = (LinearLayout) v.findViewById(R.id.ll_purchase_list);
		mReportLayout = (LinearLayout) v.findViewById(R.id.ll_report);
		mPurchaseCheckLayout = (LinearLayout) v
				.findViewById(R.id.ll_purchase_check);
		mStorageCheckLayout = (LinearLayout) v
				.findViewById(R.id.ll_storage_check);
	}

	private void setListener() {
	}

	@Override
	public void onClick(View v) {
		// The id is read but nothing is done with it; all tile taps go through the grid item-click
		// listeners.
		v.getId();
	}

	/**
	 * Tiles are matched by functionId, not position, because the tiles present depend on the ACL.
	 * For example, if the tile with id 1 was not built, no item matches 1. The waitPurchase count
	 * then reaches no tile, and mBillNum keeps its previous value.
	 */
	private void handleResult(InventoryMainBoardResult data) {
		// 采购单、待领料、库存预警数量
		for (InventoryMainBoardItem item : mImportantDatas) {
			if (item.functionId == 1) {
				if (data.waitPurchase != null) {
					// The chained assignment stores the count in both the tile and the field; a
					// null section leaves both untouched.
					mBillNum = item.num = data.waitPurchase.num;
				}
			} else if (item.functionId == 2) {
				if (data.waitPicking != null) {
					mPickingNum = item.num = data.waitPicking.num;
				}
			} else if (item.functionId == 3) {
				if (data.alarm != null) {
					// The alarm count goes only to the tile; no field keeps it.
					item.num = data.alarm.num;
				}
			}
		}

		// 待入库、采购待结算数量
		for (InventoryMainBoardItem item : mPurchaseDatas) {
			if (item.functionId == 8) {
				if (data.waitInventoryIn != null) {
					mMaterialNum = item.num = data.waitInventoryIn.num;
				}
			} else if (item.functionId == 9) {
				if (data.purchaseWaitCheckOut != null) {
					mCheckNum = item.num = data.purchaseWaitCheckOut.num;
				}
			}
		}

		// 其他出库单待出库数
		for (InventoryMainBoardItem item : mStorageDatas) {
			// Tile 12 exists only inside the "72" branch of buildFunctionItems; without that code,
			// mOtherOutNum is not updated.
			if (item.functionId == 12) {
				if (data.otherOutInfo != null) {
					mOtherOutNum = item.num = data.otherOutInfo.num;
				}
			}
		}

		// 采购退货待退货、待结算数量
		for (InventoryMainBoardItem item : mStorageDatas) {
			// Tiles 16 and 17 are built only in the "75" branch, so their counts need that code
			// too.
			if (item.functionId == 16) {
				if (data.purchaseOutReturn != null) {
					mPurchaseRefundNum = item.num = data.purchaseOutReturn.num;
				}
			} else if (item.functionId == 17) {
				if (data.purchaseOutWaitCheckOut != null) {
					mPurchaseRefundCheckNum = item.num = data.purchaseOutWaitCheckOut.num;
				}
			}
		}
		// Redraws the badge-showing grids with the new counts. handleResult writes no counts into
		// mBaseDatas.
		if (mImportantAdapter != null)
			mImportantAdapter.notifyDataSetChanged();
		if (mAllGoodsAdapter != null)
			mAllGoodsAdapter.notifyDataSetChanged();
		if (mPurchaseAdapter != null)
			mPurchaseAdapter.notifyDataSetChanged();
		if (mStorageAdapter != null)
			mStorageAdapter.notifyDataSetChanged();

		// 设置采购单标题数量
		EventMessage message = new EventMessage();
		// Receivers identify this message only by the action string, so both strings must match
		// whatever subscriber reads them.
		message.setAction("set_purchase_title_number_action");
		// Posts the current mBillNum, which is 0 or a previous value when tile 1 is absent or the
		// section was null.
		message.putObject("num", mBillNum);
		EventBus.getDefault().post(message);

		// 设置待入库中待入库数量
		EventMessage message2 = new EventMessage();
		message2.setAction("set_inventory_in_title_number_action");
		message2.putObject("num", mMaterialNum);
		EventBus.getDefault().post(message2);

		// Recreates all five adapters over the same lists and sets them on the grids again, along
		// with the click listeners.
		initAdapters();
	}

	/**
	 * Creates five adapters on the same item layout. The important, purchase and storage adapters
	 * draw a count badge and hide empty-title tiles. The all-goods and base adapters draw only the
	 * icon and title.
	 */
	private void initAdapters() {
		mImportantAdapter = new ViewHolderAdapter<InventoryMainBoardItem>(
				mActivity, mImportantDatas, com.jalvonex.supercarstore.R.layout.inventory_function_item) {

			@Override
			public void convert(ViewHolder holder, InventoryMainBoardItem item,
					int position) {
				FrameLayout root = (FrameLayout) holder.findView(R.id.ll_root);
				ImageView icon = (ImageView) holder.findView(R.id.ffans_icon);
				TextView title = (TextView) holder.findView(R.id.ffans_title);
				LinearLayout numLayout = (LinearLayout) holder
						.findView(R.id.ll_clew);
				TextView tvNum = (TextView) holder.findView(R.id.tv_clew);
				// Badge example: num 0 hides the badge, 5 shows "5", and 99 or 150 shows "99+".
				// Tiles with an empty title, the functionId 14 placeholders, are hidden instead.
				if (!TextUtils.isEmpty(item.title)) {
					root.setVisibility(View.VISIBLE);
					icon.setImageResource(item.icon);
					title.setText(item.title);
					if (item.num > 0) {
						numLayout.setVisibility(View.VISIBLE);
						// Integer.valueOf boxes the value, which is unboxed again for the
						// comparison, so this equals item.num >= 99. That is why exactly 99
						// already shows "99+".
						if (Integer.valueOf(item.num) >= 99) {
							tvNum.setText("99+");
						} else {
							tvNum.setText(item.num + "");
						}
					} else {
						numLayout.setVisibility(View.GONE);
					}
				} else {
					// INVISIBLE rather than GONE keeps the placeholder's grid cell, so the real
					// tiles keep their places in the row.
					root.setVisibility(View.INVISIBLE);
				}
			}
		};

		mAllGoodsAdapter = new ViewHolderAdapter<InventoryMainBoardItem>(
				mActivity, mAllGoodsDatas, com.jalvonex.supercarstore.R.layout.inventory_function_item) {

			@Override
			public void convert(ViewHolder holder, InventoryMainBoardItem item,
					int position) {
				ImageView icon = (ImageView) holder.findView(R.id.ffans_icon);
				TextView title = (TextView) holder.findView(R.id.ffans_title);
				LinearLayout numLayout = (LinearLayout) holder
						.findView(R.id.ll_clew);
				TextView tvNum = (TextView) holder.findView(R.id.tv_clew);
				// Only the icon is hidden for an empty title; the root stays visible and no count
				// badge is drawn here.
				if (!TextUtils.isEmpty(item.title)) {
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setVisibility(View.GONE);
				}
				// The icon resource and title are set whether or not the icon is visible.
				icon.setImageResource(item.icon);
				title.setText(item.title);
			}
		};

		// Same badge and placeholder rules as the important grid.
		mPurchaseAdapter = new ViewHolderAdapter<InventoryMainBoardItem>(
				mActivity, mPurchaseDatas, com.jalvonex.supercarstore.R.layout.inventory_function_item) {

			@Override
			public void convert(ViewHolder holder, InventoryMainBoardItem item,
					int position) {
				FrameLayout root = (FrameLayout) holder.findView(R.id.ll_root);
				ImageView icon = (ImageView) holder.findView(R.id.ffans_icon);
				TextView title = (TextView) holder.findView(R.id.ffans_title);
				LinearLayout numLayout = (LinearLayout) holder
						.findView(R.id.ll_clew);
				TextView tvNum = (TextView) holder.findView(R.id.tv_clew);
				if (!TextUtils.isEmpty(item.title)) {
					root.setVisibility(View.VISIBLE);
					icon.setImageResource(item.icon);
					title.setText(item.title);
					if (item.num > 0) {
						numLayout.setVisibility(View.VISIBLE);
						if (Integer.valueOf(item.num) >= 99) {
							tvNum.setText("99+");
						} else {
							tvNum.setText(item.num + "");
						}
					} else {
						numLayout.setVisibility(View.GONE);
					}
				} else {
					root.setVisibility(View.INVISIBLE);
				}
			}
		};

		// Same badge and placeholder rules as the important grid.
		mStorageAdapter = new ViewHolderAdapter<InventoryMainBoardItem>(mActivity,
				mStorageDatas, com.jalvonex.supercarstore.R.layout.inventory_function_item) {

			@Override
			public void convert(ViewHolder holder, InventoryMainBoardItem item,
					int position) {
				FrameLayout root = (FrameLayout) holder.findView(R.id.ll_root);
				ImageView icon = (ImageView) holder.findView(R.id.ffans_icon);
				TextView title = (TextView) holder.findView(R.id.ffans_title);
				LinearLayout numLayout = (LinearLayout) holder
						.findView(R.id.ll_clew);
				TextView tvNum = (TextView) holder.findView(R.id.tv_clew);
				if (!TextUtils.isEmpty(item.title)) {
					root.setVisibility(View.VISIBLE);
					icon.setImageResource(item.icon);
					title.setText(item.title);
					if (item.num > 0) {
						numLayout.setVisibility(View.VISIBLE);
						if (Integer.valueOf(item.num) >= 99) {
							tvNum.setText("99+");
						} else {
							tvNum.setText(item.num + "");
						}
					} else {
						numLayout.setVisibility(View.GONE);
					}
				} else {
					root.setVisibility(View.INVISIBLE);
				}
			}
		};

		// Same icon-only rendering as the all-goods grid; base tiles carry no counts.
		mBaseAdapter = new ViewHolderAdapter<InventoryMainBoardItem>(mActivity,
				mBaseDatas, com.jalvonex.supercarstore.R.layout.inventory_function_item) {

			@Override
			public void convert(ViewHolder holder, InventoryMainBoardItem item,
					int position) {
				ImageView icon = (ImageView) holder.findView(R.id.ffans_icon);
				TextView title = (TextView) holder.findView(R.id.ffans_title);
				LinearLayout numLayout = (LinearLayout) holder
						.findView(R.id.ll_clew);
				TextView tvNum = (TextView) holder.findView(R.id.tv_clew);
				if (!TextUtils.isEmpty(item.title)) {
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setVisibility(View.GONE);
				}
				icon.setImageResource(item.icon);
				title.setText(item.title);
			}
		};

		// Each call replaces the grid's adapter with the newly created instance.
		mGvImportant.setAdapter(mImportantAdapter);
		mGvAllGoods.setAdapter(mAllGoodsAdapter);
		mGvPurchase.setAdapter(mPurchaseAdapter);
		mGvStorage.setAdapter(mStorageAdapter);
		mGvBase.setAdapter(mBaseAdapter);
		// The listeners are field initializers, created when the fragment is constructed, so they
		// already exist when initAdapters first runs.
		mGvImportant.setOnItemClickListener(mImportantClickListener);
		mGvAllGoods.setOnItemClickListener(mAllGoodsClickListener);
		mGvPurchase.setOnItemClickListener(mPurchaseClickListener);
		mGvStorage.setOnItemClickListener(mStorageClickListener);
		mGvBase.setOnItemClickListener(mBaseClickListener);
	}

	private AdapterView.OnItemClickListener mImportantClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the item from the adapter so the position maps into the list the grid is
			// showing.
			InventoryMainBoardItem item = mImportantAdapter.getItem(position);
			if (item == null) {
				return;
			}
			switch (item.functionId) {
			case 1:// 采购单
				// Passes the last loaded mBillNum, which is 0 if no load has succeeded yet.
				ActivityNavigator.openInventoryListWaitPurchaseBill(
						mActivity, mBillNum, true, "");
				break;
			case 2:// 待领料
				ActivityNavigator.openInventoryWaitPickingMaterial(
						mActivity, mPickingNum);
				break;
			case 3:// 库存预警
				ActivityNavigator.openInventoryWarningList(mActivity);
				break;
			// Placeholder tiles (functionId 14) and any other id land here and do nothing.
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mAllGoodsClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only ids 4 to 6 navigate; the placeholder tile falls through to default.
			InventoryMainBoardItem item = mAllGoodsAdapter.getItem(position);
			if (item == null) {
				return;
			}
			switch (item.functionId) {
			case 4:// 所有商品
				ActivityNavigator.openInventoryListAllGoods(mActivity);
				break;
			case 5:// 出入库单据
				// Opens the in/out bill list with a null first argument and an empty string.
				ActivityNavigator.openInventoryListInAndOutBills(mActivity, null, "");
				break;
			case 6:// 盘点单据
				ActivityNavigator.openInventoryListStockTakingBills(mActivity);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mPurchaseClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Looks up the tapped tile through the purchase adapter, as in the other listeners.
			InventoryMainBoardItem item = mPurchaseAdapter.getItem(position);
			if (item == null) {
				return;
			}
			switch (item.functionId) {
			case 7:// 采购单
				// Declared in case 7, but the whole switch block is its scope, so cases 8 and 9
				// assign a new State to it without relying on case 7 having run. Case 7 passes
				// null, which opens the list with no status filter.
				State state = null;
				ActivityNavigator.openInventoryListPurchaseBill(
						mActivity, state);
				break;
			case 8:// 待入库
				state = new State();
				// The value codes are specific to the purchase-bill list; the same screen gets "3"
				// for the unsettled tile.
				state.value = "0";// 状态为待入库
				state.desc = "待入库";
				ActivityNavigator.openInventoryListPurchaseBill(
						mActivity, state);
				break;
			case 9:// 待结算
				state = new State();
				state.value = "3";// 状态为待结算
				state.desc = "待结算";
				ActivityNavigator.openInventoryListPurchaseBill(
						mActivity, state);
				break;
			case 10:// 添加其他入库单
				// Opens the add-other-in-bill screen with true as the flag argument.
				ActivityNavigator.openInventoryAddOtherPurchaseBillByInventory(mActivity, true);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mStorageClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tiles 11 to 13 and 15 to 18 navigate; the placeholder tile (14) reaches default.
			InventoryMainBoardItem item = mStorageAdapter.getItem(position);
			if (item == null) {
				return;
			}
			switch (item.functionId) {
			case 11:// 其他出库单
				ActivityNavigator.openOtherInventoryOutListBill(
						mActivity, null);
				break;
			case 12:// 待出库
				State state = new State();
				// Uses the same code "0" as pending purchase-out returns below, but each is sent
				// to a different list screen.
				state.value = "0";// 状态为待出库
				state.desc = "待出库";
				ActivityNavigator.openOtherInventoryOutListBill(
						mActivity, state);
				break;
			case 13:// 添加其他出库单
				ActivityNavigator.openAddOtherInventoryOutBill(mActivity,"");
				break;
			case 15:// 采购退货单
				ActivityNavigator.openInventoryListPurchaseOutBill(mActivity, null);
				break;
			case 16:// 待退货
				state = new State();
				state.value = "0";// 状态为待退货
				state.desc = "待退货";
				ActivityNavigator.openInventoryListPurchaseOutBill(
						mActivity, state);
				break;
			case 17:// 待结算
				state = new State();
				// The status code here is "1", unlike the "3" the purchase list uses for its
				// unsettled tile.
				state.value = "1";// 状态为待结算
				state.desc = "待结算";
				ActivityNavigator.openInventoryListPurchaseOutBill(
						mActivity, state);
				break;
			case 18:// 添加采购退货单
				ActivityNavigator.openInventoryAddPurchaseOutBill(mActivity,null);
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mBaseClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Base tiles map ids 19 to 22 to settings and management screens.
			InventoryMainBoardItem item = mBaseAdapter.getItem(position);
			if (item == null) {
				return;
			}
			switch (item.functionId) {
			case 19:// 供应商管理
				ActivityNavigator.openInventorySupplierManager(mActivity, true);
				break;
			case 20:// 仓库设置
				ActivityNavigator.openInventoryRoomSetting(mActivity);
				break;
			case 21:// 基础设置
				ActivityNavigator.openInventoryBaseSetting(mActivity);
				break;
			case 22:// 商品管理
				// Opens goods management with empty strings and 0 as its extra arguments.
				ActivityNavigator.openGoodsManagement(mActivity, "", 0, "");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The tiles must be built before loading, because handleResult can only write counts into
	 * tiles that already exist.
	 */
	public void init() {
		buildFunctionItems();
		loadData();
	}

	/**
	 * 获取提单数量
	 */
	public void loadData() {
		// The task reports back through onPostExecute; only that callback does work.
		InventoryMainBoardTask task = new InventoryMainBoardTask(mActivity,
				new TaskListener<ResponseResult<InventoryMainBoardResult>>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(
							ResponseResult<InventoryMainBoardResult> result) {
						// Starts from the generic failure text, which is kept when result is null.
						// Otherwise the server message replaces it. A toast appears only when
						// success stays false. A successful result with a null resultObject shows
						// nothing and changes nothing.
						String msg = mActivity
								.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
						boolean success = false;
						if (result != null) {
							msg = result.msg;
							success = result.success;
							if (success) {
								InventoryMainBoardResult data = result.resultObject;
								if (data != null) {
									handleResult(data);
								}
							}
						}
						if (!success) {
							ToastUtils.showSampleToast(mActivity, msg);
						}
					}
				});
		// Each loadData call runs a fresh task.
		task.execute();
	}

	/**
	 * Fills the tile lists from ACL codes; each tile is added only when the set contains its code.
	 * The exceptions are tiles 8 and 9 and the empty-title placeholders with functionId 14, which
	 * are added unconditionally within their group. Finally it adjusts section visibility and
	 * binds adapters.
	 */
	private void buildFunctionItems() {
		mImportantDatas.clear();
		mAllGoodsDatas.clear();
		mPurchaseDatas.clear();
		// contains is called directly on the returned set, so it must be non-null.
		Set<String> acl = LocalStore.getAclSet();
		if (acl.contains("133")) {// 采购单
			InventoryMainBoardItem item = new InventoryMainBoardItem();
			item.functionId = 1;
			item.icon = com.jalvonex.supercarstore.R.drawable.to_be_purchased_icon;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_purchase_bill);
			mImportantDatas.add(item);
		}
		if (acl.contains("139")) {// 待领料
			InventoryMainBoardItem item = new InventoryMainBoardItem();
			item.functionId = 2;
			item.icon = com.jalvonex.supercarstore.R.drawable.for_the_material_icon;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_pending_material);
			mImportantDatas.add(item);
		}
		if (acl.contains("131")) {// 库存预警
			InventoryMainBoardItem item = new InventoryMainBoardItem();
			item.functionId = 3;
			item.icon = com.jalvonex.supercarstore.R.drawable.inventory_warning_icon;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_stock_warning);
			mImportantDatas.add(item);
		}

		// An empty-title placeholder: the adapters hide it and the listeners have no case for 14.
		// The item variable declared here is reused for every tile below.
		InventoryMainBoardItem item = new InventoryMainBoardItem();
		item.functionId = 14;
		item.icon = com.jalvonex.supercarstore.R.drawable.other_procurement_icon;
		item.title = "";
		mImportantDatas.add(item);
		
		// The same code "131" gates both tile 3 above and this tile.
		if (acl.contains("131")) { // 所有商品
			item = new InventoryMainBoardItem();
			item.functionId = 4;
			item.icon = com.jalvonex.supercarstore.R.drawable.inventory_overview_icon;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_all_goods);
			mAllGoodsDatas.add(item);
		}
		if (acl.contains("70")) { // 出入库单据
			item = new InventoryMainBoardItem();
			item.functionId = 5;
			item.icon = com.jalvonex.supercarstore.R.drawable.out_record_icon;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_in_out_bills);
			mAllGoodsDatas.add(item);
		}
		if (acl.contains("77")) { // 盘点单据
			item = new InventoryMainBoardItem();
			item.functionId = 6;
			item.icon = com.jalvonex.supercarstore.R.drawable.inventory_statistics_icon;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_stocktaking_bills);
			mAllGoodsDatas.add(item);
		}

		item = new InventoryMainBoardItem();
		item.functionId = 14;
		item.icon = com.jalvonex.supercarstore.R.drawable.other_procurement_icon;
		item.title = "";
		mAllGoodsDatas.add(item);
		
		if (acl.contains("204")) { // 采购单
			item = new InventoryMainBoardItem();
			item.functionId = 7;
			item.icon = com.jalvonex.supercarstore.R.drawable.purchase_record_icon;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_purchase_record);
			mPurchaseDatas.add(item);
		}
		// Added regardless of the ACL, so handleResult always finds tiles 8 and 9.
		item = new InventoryMainBoardItem();
		item.functionId = 8;
		item.icon = com.jalvonex.supercarstore.R.drawable.pending_storage_icon;
		item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_pending_storage);
		mPurchaseDatas.add(item);
		item = new InventoryMainBoardItem();
		item.functionId = 9;
		item.icon = com.jalvonex.supercarstore.R.drawable.cai_gou_dai_jie;
		item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_purchase_unsettled);
		mPurchaseDatas.add(item);
		if (acl.contains("129")) {// 添加其他入库单
			item = new InventoryMainBoardItem();
			item.functionId = 10;
			item.icon = com.jalvonex.supercarstore.R.drawable.xin_zeng_qi_ta_cai_gou;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_add_other_in);
			mPurchaseDatas.add(item);
		}
		// Example: with "72" present but neither "367" nor "368", the storage list gets tile 12
		// followed by a placeholder.
		if (acl.contains("72")) {// 其他出入库单
			if (acl.contains("367")) {// 其他出库单
				item = new InventoryMainBoardItem();
				item.functionId = 11;
				item.icon = com.jalvonex.supercarstore.R.drawable.chu_ku_ji_lu;
				item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_other_out);
				mStorageDatas.add(item);
			}
			item = new InventoryMainBoardItem();
			item.functionId = 12;
			item.icon = com.jalvonex.supercarstore.R.drawable.dai_chu_ku;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_pending_out);
			mStorageDatas.add(item);
			if (acl.contains("368")) {// 添加其他出库单
				item = new InventoryMainBoardItem();
				item.functionId = 13;
				item.icon = com.jalvonex.supercarstore.R.drawable.xin_zeng_qi_ta_chu_ku;
				item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_add_other_out);
				mStorageDatas.add(item);
			}
			item = new InventoryMainBoardItem();
			item.functionId = 14;
			item.icon = com.jalvonex.supercarstore.R.drawable.other_procurement_icon;
			item.title = "";
			mStorageDatas.add(item);
		}
		// Tiles 15 to 17 need only "75". Tile 18 also needs "129", the same code that gates tile
		// 10.
		if (acl.contains("75")) {// 采购退货单查看
			item = new InventoryMainBoardItem();
			item.functionId = 15;
			item.icon = com.jalvonex.supercarstore.R.drawable.tui_huo_ji_lu;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_return_record);
			mStorageDatas.add(item);
			
			item = new InventoryMainBoardItem();
			item.functionId = 16;
			item.icon = com.jalvonex.supercarstore.R.drawable.dai_tui_huo;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_pending_return);
			mStorageDatas.add(item);
			
			item = new InventoryMainBoardItem();
			item.functionId = 17;
			item.icon = com.jalvonex.supercarstore.R.drawable.tui_huo_dai_jie;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_return_unsettled);
			mStorageDatas.add(item);
			
			if(acl.contains("129")){//添加采购退货单
				item = new InventoryMainBoardItem();
				item.functionId = 18;
				item.icon = com.jalvonex.supercarstore.R.drawable.xin_zeng_cai_gou_tui_huo;
				item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_add_purchase_return);
				mStorageDatas.add(item);
			}
		}

		if (acl.contains("82")) {// 供应商管理
			item = new InventoryMainBoardItem();
			item.functionId = 19;
			item.icon = com.jalvonex.supercarstore.R.drawable.inventory_supplier_manager_icon;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_supplier_manage);
			mBaseDatas.add(item);
		}
		if (acl.contains("86")) {// 仓库设置
			item = new InventoryMainBoardItem();
			item.functionId = 20;
			item.icon = com.jalvonex.supercarstore.R.drawable.inventory_room_manager_icon;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_store_room_setting);
			mBaseDatas.add(item);
		}
		if (acl.contains("67")) {// 基础设置
			item = new InventoryMainBoardItem();
			item.functionId = 21;
			item.icon = com.jalvonex.supercarstore.R.drawable.base_setting_icon;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_base_setting);
			mBaseDatas.add(item);
		}
		if (acl.contains("18")) {// 商品管理
			item = new InventoryMainBoardItem();
			item.functionId = 22;
			item.icon = com.jalvonex.supercarstore.R.drawable.icon_goods_manage2;
			item.title = getString(com.jalvonex.supercarstore.R.string.inventory_tile_goods_manage);
			mBaseDatas.add(item);
		}
		// This only hides; nothing here sets these layouts visible again.
		if (!acl.contains("204")) {
			mPurchaseLayout.setVisibility(View.GONE);
		}
		if (mImportantDatas.size() == 0) {
			mReportLayout.setVisibility(View.GONE);
		}
		if (mAllGoodsDatas.size() == 0) {
			mPurchaseCheckLayout.setVisibility(View.GONE);
		}
		// Binds the rebuilt lists to the grids before loadData runs.
		initAdapters();
	}

}
