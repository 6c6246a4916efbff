/*
 * Lets the user create a new package of goods and services or edit an existing one. It collects a
 * name, a validity period in days, months or years (or forever), a description, the chosen items
 * with counts and totals, a sale price and, for chain central companies, a share flag. Items reach
 * the screen as EventBus messages and pass through addItem, which keeps the selectedItems map and
 * one tagged row per item in itemsContainer in step. updateTotals sums the item totals into the
 * original-total and price views. Saving checks the form, sends an AddPackageRequest through
 * AddPackageTask, and on success posts a refresh event and closes.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dialog.OptionPickerDialog;
import dialog.OptionPickerListener;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddPackageRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.PackageItem;
import com.jalvonex.supercarstore.model.PackageItemDetail;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.TimeSpan;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.CountPriceDialog;
import com.jalvonex.supercarstore.view.dialog.PaymentDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.task2.AddPackageTask;

import app.util3.DecimalUtils;
import app.util3.CompanyUtils;
import app.util3.DialogHelper;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

/**
 * 编辑套餐
 */
public class EditMemberPackageAct extends BaseBottom2TopWindowAct implements View.OnClickListener {
	public static final String TAG = EditMemberPackageAct.class.getSimpleName();
	/** 套餐名称 */
	private EditText nameInput;
	/** 有效期单位 */
	private TextView unitView;
	/** 有效期单位选择区域 */
	private LinearLayout validTimeLayout;
	/** 描述 */
	private EditText descriptionInput;
	/** 选择商品/项目 */
	private Button btnSelectItems;
	/** 容纳商品名称及数量 */
	private LinearLayout itemsContainer;
	private LinearLayout layoutItemsSummary;
	private TextView originalTotalView;
	/** 提示文字，默认隐藏 */
	private TextView tipView;
	/** 原总价格，带删除线 */
	private TextView totalView;
	/** 有效期 */
	private EditText validTimeInput;
	/** 设定售价 */
	private TextView paidView;
	/** 永久有效checkbox */
	private ImageView foreverIcon;
	/** 共享checkbox */
	private ImageView shareIcon;
	private LinearLayout foreverLayout;
	private LinearLayout shareLayout;
	/** 选择折扣布局 */
	private LinearLayout layoutDiscount;
	/** 保存布局 */
	private LinearLayout layoutBottomBar;
	private boolean isForever = false;
	private boolean isShare;
	private ImageView discountIcon;
	private ImageView backButton;
	private TextView titleView;
	private LinearLayout rootLayout;
	private ScrollView scrollView;
	private Button btnSave;
	private Activity activity;
	private CountPriceDialog numberDialog;
	private OptionPickerDialog stateDialog;
	private PaymentDialog discountDialog;
	private State validTimeUnit;
	/**
	 * Keyed by itemId, and the source for totals and the submitted item list. Each value is a
	 * PackageItem built by addItem. Each value should have exactly one row in itemsContainer whose
	 * tag is that same object.
	 */
	public HashMap<String, PackageItem> selectedItems = new HashMap<>();
	/**
	 * 当编辑套餐时，此值不为空，否则为新增套餐。
	 */
	private PackageItemDetail packageDetail;

	/**
	 * 添加一个商品项目的视图
	 */
	private void addItemView(final PackageItem packageItem) {
		// The row is inflated without a parent and only attached at the end, after its listeners
		// are set.
		View inflate = LayoutInflater.from(activity).inflate(R.layout.package_item_show_layout, null);
		// The tag is how removeItem finds this row again by itemId.
		inflate.setTag(packageItem);
		TextView name = inflate.findViewById(R.id.tv_name);
		ImageView closeIcon = inflate.findViewById(R.id.iv_close);
		RemoteImageView imageView = inflate.findViewById(R.id.iv_pic);
		TextView priceText = inflate.findViewById(R.id.tv_discount);
		final TextView countText = inflate.findViewById(R.id.tv_count);
		TextView timesText = inflate.findViewById(R.id.tv_times);
		ImageView editIcon = (ImageView) inflate.findViewById(R.id.iv_edit_discount);
		final TextView totalText = inflate.findViewById(R.id.tv_price);
		final TextView countless = inflate.findViewById(R.id.tv_countless);
		final TextView unitText = inflate.findViewById(R.id.tv_num_unit);
		// Names carrying "</font>" markup go through highlightRedText. If that returns null, the
		// name view keeps its layout text.
		if(!TextUtils.isEmpty(packageItem.itemName)&&packageItem.itemName.contains("</font>")){
			SpannableString spannableString = TextFormatUtils.highlightRedText(packageItem.itemName);
			if(spannableString!=null){
				name.setText(spannableString);
			}
		}else{
			name.setText(packageItem.itemName);
		}
		priceText.setText(packageItem.price);
		totalText.setText(packageItem.total);
		// An unlimited-count item shows "不限次数" and hides the count and unit views. Otherwise the
		// count is formatted from num.
		if(packageItem.isNumCountless){
			countless.setText("不限次数");
			countText.setVisibility(View.GONE);
			unitText.setVisibility(View.GONE);
		}else{
			countText.setText(DecimalUtils.formatFloat(packageItem.num));
			int blackTextColor = activity.getResources().getColor(R.color.char_commoncolor);
		}
		// Removal drops both the row and the map entry. It then recomputes totals, which also
		// overwrites the price view, and hides the summary once nothing is left.
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeItem(packageItem);
				updateTotals();
				updateSummaryVisibility();
			}
		});
		// The row's own views are handed to the dialog so its confirm callback can update this row
		// in place.
		editIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showNumberDialog(packageItem, countText, totalText,countless,unitText);
			}
		});
		// Totals come from selectedItems, not from the views, so they can be recomputed before
		// this row is attached.
		updateTotals();
		itemsContainer.addView(inflate);
	}

	/**
	 * Edit mode only, called from initData. The server's timeUnit codes are 0 for day, 2 for month
	 * and 3 for year, while the State values match the picker's "0", "1" and "3". An unknown
	 * timeUnit leaves the unit label as the layout default.
	 */
	private void fillDetail(PackageItemDetail packageDetail) {
		titleView.setText("编辑套餐");
		// 设置名称
		if (!TextUtils.isEmpty(packageDetail.packageName)) {
			nameInput.setText(packageDetail.packageName);
			nameInput.setSelection(packageDetail.packageName.length());
		}

		// 设置有效期
		if (packageDetail.timeSpan != null) {
			String validTimeValue = packageDetail.timeSpan.validTimeValue;
			boolean isValidForever = packageDetail.timeSpan.isValidForever;
			// 永久有效，不设定时间
			if (isValidForever) {
				isForever = true;
				foreverIcon.setImageResource(R.drawable.package_choose_sel);
				validTimeLayout.setVisibility(View.GONE);
			} else {
				// 填入值，非永久有效
				if (!TextUtils.isEmpty(validTimeValue)) {
					isForever = false;
					foreverIcon.setImageResource(R.drawable.package_choose_normal);
					validTimeLayout.setVisibility(View.VISIBLE);
					validTimeInput.setEnabled(true);
					validTimeInput.setText(validTimeValue);
					if (packageDetail.timeSpan.timeUnit != null) {
						if (packageDetail.timeSpan.timeUnit == 0) {
							validTimeUnit = new State();
							validTimeUnit.value = "0";
							validTimeUnit.desc = "天";
							unitView.setText("天");
						} else if (packageDetail.timeSpan.timeUnit == 2) {
							validTimeUnit = new State();
							validTimeUnit.value = "1";
							validTimeUnit.desc = "月";
							unitView.setText("月");
						} else if (packageDetail.timeSpan.timeUnit == 3) {
							validTimeUnit = new State();
							validTimeUnit.value = "3";
							validTimeUnit.desc = "年";
							unitView.setText("年");
						}
					}
				} else {
					// With no stored value, the month unit is kept internally, but the label and
					// the "12" default set in initData are left as they are.
					validTimeUnit = new State();
					validTimeUnit.value = "1";
					validTimeUnit.desc = "月";
				}
			}
		}


			// 设置项目
			if (packageDetail.packageItems != null && packageDetail.packageItems.size() > 0) {
				for (int i = 0; i < packageDetail.packageItems.size(); i++) {
					addItem(packageDetail.packageItems.get(i));
				}
			}
			// 描述
			descriptionInput.setText(packageDetail.description);

			// Stored total and price are written after the items because every addItem call
			// overwrites both views with the computed sum.
			totalView.setText(packageDetail.total);

			paidView.setText(packageDetail.paid);
			// 共享
			isShare = packageDetail.isShare;
			if (isShare) {
				shareIcon.setImageResource(R.drawable.package_choose_sel);
			} else {
				shareIcon.setImageResource(R.drawable.package_choose_normal);
			}
	}

	/**
	 * Converts a selected goods line into a package item. total is left unset, so addItem derives
	 * it as price times num.
	 */
	private PackageItem fromGoodsBill(GoodsBillDetail item) {
		PackageItem addItem = new PackageItem();
		addItem.itemName = item.goodsName;
		addItem.itemId = item.goodsId;
		addItem.discount = item.discount;
		// 0表示商品
		addItem.itemType = 0;
		addItem.num = item.num;
		addItem.price = item.price;
		addItem.isNumCountless=item.isNumCountless;
		return addItem;
	}

	/**
	 * Same conversion for a service line, marked with itemType 1.
	 */
	private PackageItem fromServiceBill(ServiceBillDetail service) {
		PackageItem addItem = new PackageItem();
		addItem.itemName = service.name;
		addItem.itemId = service.serviceId;
		addItem.discount = service.discount;
		// 1表示项目
		addItem.itemType = 1;
		addItem.num = service.num;
		addItem.price = service.price;
		addItem.isNumCountless=service.isNumCountless;
		return addItem;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Adds the strike-through flag to the paint's existing flags, so the original total is
		// drawn crossed out.
		tipView.setVisibility(View.GONE);
		totalView.getPaint().setAntiAlias(true);
		totalView.getPaint().setFlags(totalView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// The share option is shown only when CompanyUtils reports a chain central company.
		if (CompanyUtils.isChainCentralCompany()) {
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}
		// Default validity of 12 is set before fillDetail so that an edited package can replace
		// it.
		validTimeInput.setText("12");
		Intent intent = activity.getIntent();
		// A null extra means a new package. In that case the original-total views are hidden.
		this.packageDetail = (PackageItemDetail) intent.getSerializableExtra("PackageItemDetail");
		// 填入已有套餐的内容
		if (packageDetail != null) {
			fillDetail(packageDetail);
		} else {// 新增套餐
			titleView.setText("新增套餐");
			originalTotalView.setVisibility(View.GONE);
			totalView.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear scan of the rows. Only the first row whose itemId equals the target's is removed,
	 * together with its map entry. If either itemId is null, nothing is removed.
	 */
	private void removeItem(PackageItem targetItem) {
		for (int i = 0; i < itemsContainer.getChildCount(); i++) {
			View childView = itemsContainer.getChildAt(i);
			Object data = childView.getTag();
			if (data instanceof PackageItem) {
				PackageItem pkgItem = (PackageItem) data;
				if (pkgItem.itemId != null && targetItem.itemId != null &&
						pkgItem.itemId.equals(targetItem.itemId)) {
					selectedItems.remove(targetItem.itemId);
					itemsContainer.removeViewAt(i);
					return;
				}
			}
		}
	}

	/**
	 * Checks run in order: name, sale price, then validity. The first failure shows a toast and
	 * returns without sending anything.
	 */
	private void submitPackage() {
		final AddPackageRequest request = new AddPackageRequest();
		// 编辑套餐
		if (packageDetail != null) {
			request.packageId = packageDetail.packageId;
		}

		String name = nameInput.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(activity, "请输入套餐名称", Toast.LENGTH_SHORT).show();
			return;
		}
		request.packageName = name;

		String paid = paidView.getText().toString();
		// The price view still showing its "设定售价" placeholder means no price was ever set.
		if(!TextUtils.isEmpty(paid) && "设定售价".equals(paid)){
			Toast.makeText(activity, "请设定套餐售价", Toast.LENGTH_SHORT).show();
			return;
		}
		request.paid = paidView.getText().toString();

		String validTimeValue = validTimeInput.getText().toString();
		// An empty validity value is accepted when the forever option is on.
		if (TextUtils.isEmpty(validTimeValue)&&!isForever) {
			Toast.makeText(activity, "请设定有效期", Toast.LENGTH_SHORT).show();
			return;
		}

		TimeSpan timeSpan = new TimeSpan();
		// Forever takes precedence, so any typed validity value is not sent.
		if (isForever) {// 永久不需要设定
			timeSpan.isValidForever = true;

		} else if (!TextUtils.isEmpty(validTimeValue)) {
			timeSpan.validTimeValue = validTimeValue;
			// The unit code is derived from the label text, not from validTimeUnit. A label other
			// than the three known units leaves timeUnit unset.
			if ("月".equals(unitView.getText().toString())) {
				timeSpan.timeUnit = 2;
			} else if ("天".equals(unitView.getText().toString())) {
				timeSpan.timeUnit = 0;
			} else if ("年".equals(unitView.getText().toString())) {
				timeSpan.timeUnit = 3;
			}
		}
		request.timeSpan = timeSpan;
		request.description = descriptionInput.getText().toString();
		// The crossed-out original total is sent as shown, with two decimals after any item
		// change.
		request.total = totalView.getText().toString();
		request.isShare = isShare;
		List<PackageItem> itemList = new ArrayList<PackageItem>();
		if (!selectedItems.isEmpty()) {
			// Items are sent in HashMap iteration order, which is not the order they were added.
			for(Map.Entry<String,PackageItem> entry:selectedItems.entrySet()){
				PackageItem item = entry.getValue();
				itemList.add(item);
			}
		}
		request.packageItems = itemList;
		AddPackageTask task = new AddPackageTask(activity, new TaskListener<ResponseResult<AddPackageRequest>>() {
			@Override
			public void onPreExecute() {
				DialogHelper.showProgress(activity);
			}

			@Override
			public void onProgressUpdate(String... progress) {

			}

			@Override
			public void onPostExecute(ResponseResult<AddPackageRequest> result) {
				DialogHelper.dismissProgress(activity);
				boolean success = false;
				// A null result keeps the network-fault text. Otherwise the server's message is
				// shown when success is false.
				String msg = activity.getString(R.string.network_fault);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						EventMessage msg1= new EventMessage();
						msg1.setAction("refresh_package_detail_action");
						// Listeners are told to refresh package details before this screen
						// finishes.
						EventBus.getDefault().post(msg1);
						SoftKeyboardUtils.hideKeyboard(nameInput, activity);
						finish();
					}
				}
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Nudges the scroll view down by one pixel. It runs whenever a count, price or discount dialog
	 * closes.
	 */
	private void scrollToBottom() {
		scrollView.smoothScrollBy(0,1);
	}

	/**
	 * All listeners route to onClick, which dispatches on the view id.
	 */
	private void setClickListeners() {
		backButton.setOnClickListener(this);
		validTimeLayout.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnSelectItems.setOnClickListener(this);
		discountIcon.setOnClickListener(this);
		foreverLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		layoutDiscount.setOnClickListener(this);
	}

	/**
	 * The summary row is visible only while at least one item is selected.
	 */
	private void updateSummaryVisibility() {
		if (null != selectedItems && selectedItems.size() > 0) {
			layoutItemsSummary.setVisibility(View.VISIBLE);
		} else {
			layoutItemsSummary.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示数量，折扣设置对话框
	 *
	 * @param packageItem 商品or项目
	 * @param countText 商品数量
	 * @param totalText 商品总计金额
	 */
	private void showNumberDialog(final PackageItem packageItem, final TextView countText, final TextView totalText, final
	TextView
			countless,
								  final TextView unitText) {
		// A new dialog is built for each edit and kept in a field so the callbacks can dismiss it.
		numberDialog = new CountPriceDialog(activity);
		numberDialog.setData(packageItem.price, packageItem.num, packageItem.isNumCountless, packageItem.total);
		numberDialog.setCallback(new CountPriceDialog.ItemCallback() {
			@Override
			public void onBack() {
				scrollToBottom();
			}

			@Override
			public void onConfirm(float num, boolean isNumCountLess, String total) {
				// In both branches the item object in selectedItems is changed in place. An empty
				// total from the dialog keeps the previous total.
				if(!isNumCountLess){
					countText.setVisibility(View.VISIBLE);
					countless.setText("×");
					unitText.setVisibility(View.VISIBLE);
					countless.setVisibility(View.VISIBLE);
					packageItem.num = num;
					packageItem.isNumCountless = isNumCountLess;
					if(!TextUtils.isEmpty(total)){
						packageItem.total = total;
					}
					countText.setText("" + packageItem.num);
				}else{
					packageItem.isNumCountless = isNumCountLess;
					if(!TextUtils.isEmpty(total)){
						packageItem.total = total;
					}
					countless.setText("不限次数");
					countText.setVisibility(View.GONE);
					countText.setVisibility(View.GONE);
					unitText.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(total)){
					totalText.setText(total);
				}
				// Putting the item back under its itemId keeps the map consistent. updateTotals
				// then resets the price view to the new sum.
				selectedItems.put(packageItem.itemId,packageItem);
				updateTotals();
				scrollToBottom();
				numberDialog.dismiss();
			}

			@Override
			public void onCancelClick() {
				scrollToBottom();
				numberDialog.dismiss();
			}
		});
		numberDialog.show();
	}

	/**
	 * Opens the payment dialog seeded with a zero discount, the current original total and the
	 * current price, with its discount row hidden. Only the returned payment string is used.
	 */
	private void showDiscountDialog() {
		discountDialog = new PaymentDialog(activity, new PaymentDialog.OnPaymentBackListener() {
			@Override
			public void onBack() {
				scrollToBottom();
			}

			@Override
			public void onConfirm(float discount, String payment) {
				// An empty payment leaves the current price unchanged.
				if(!TextUtils.isEmpty(payment)){
					paidView.setText(payment);
				}
				scrollToBottom();
				discountDialog.dismiss();
			}

			@Override
			public void onCancelClick() {
				scrollToBottom();
				discountDialog.dismiss();
			}
		});
		discountDialog.setDiscountChangeable(true);
		discountDialog.fillData(0F, totalView.getText().toString().trim(), paidView.getText().toString());
		discountDialog.setDiscountRowVisible(false);
		discountDialog.show();
	}

	/**
	 * Offers the three units with the same values fillDetail uses: day "0", month "1" and year
	 * "3".
	 */
	private void showTimeUnitPicker() {
		ArrayList<State> validTimeUnitList = new ArrayList<>();
		State dayUnit = new State();
		dayUnit.value = "0";
		dayUnit.desc = "天";
		State monthUnit = new State();
		monthUnit.value = "1";
		monthUnit.desc = "月";
		State yearUnit = new State();
		yearUnit.value = "3";
		yearUnit.desc = "年";
		validTimeUnitList.add(dayUnit);
		validTimeUnitList.add(monthUnit);
		validTimeUnitList.add(yearUnit);
		showStatePicker(validTimeUnitList);
	}

	/**
	 * Each item's total must parse as a float. Example: totals "30" and "12.5" give 42.5,
	 * formatted as "42.50" into both views. This means any price set earlier is replaced whenever
	 * items change.
	 */
	private void updateTotals() {
		float totals = 0;
		if (!selectedItems.isEmpty()) {
			for(Map.Entry<String,PackageItem> entry:selectedItems.entrySet()){
				PackageItem packageItem= entry.getValue();
				float total = Float.valueOf(packageItem.total);
				totals = totals + total;
			}
		}
		// The "#0.00" pattern always keeps two decimals and a leading zero, so 0 shows as "0.00".
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		totalView.setText(decimalFormat.format(totals));
		paidView.setText(decimalFormat.format(totals));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must exist before findViews, which must run before listeners are set and initData
		// fills them.
		setContentView(R.layout.fragment_edit_package);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		setClickListeners();
		initData();
		// Registration comes last, so item events are only handled once the form is initialised.
		// onDestroy unregisters it.
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
	}

	/**
	 * Looks up every widget once from the inflated layout. Later methods assume these fields are
	 * set.
	 */
	private void findViews() {
		rootLayout = findViewById(R.id.ll_root);
		scrollView = findViewById(R.id.sv_scroll);
		titleView = findViewById(R.id.tv_title);
		backButton = findViewById(R.id.iv_back);
		tipView = findViewById(R.id.tv_tip);
		nameInput = findViewById(R.id.et_package_name);
		unitView = findViewById(R.id.tv_unit);
		validTimeLayout = findViewById(R.id.ll_valid_time);
		descriptionInput = findViewById(R.id.et_description);
		btnSelectItems = findViewById(R.id.btn_select_goods);
		itemsContainer = findViewById(R.id.ll_items);
		originalTotalView = findViewById(R.id.tv_original_total);
		totalView = findViewById(R.id.tv_total);
		validTimeInput = findViewById(R.id.et_time);
		discountIcon = findViewById(R.id.iv_edit_discount);
		paidView = findViewById(R.id.tv_paid);
		foreverIcon = findViewById(R.id.iv_valid_forever);
		shareIcon = findViewById(R.id.iv_share);
		foreverLayout = findViewById(R.id.ll_valid_forever);
		shareLayout = findViewById(R.id.ll_share);
		layoutBottomBar = findViewById(R.id.ll_bottom_bar);
		layoutDiscount = findViewById(R.id.ll_discount);
		layoutItemsSummary = findViewById(R.id.ll_items_summary);
		btnSave = findViewById(R.id.btn_save_package);
	}


	/**
	 * 添加一个有数量的商品项目
	 *
	 * @param addItem 要添加的商品，需要num参数值
	 */
	public void addItem(PackageItem addItem) {
		String itemId = addItem.itemId;
		if (selectedItems.containsKey(itemId)) {
			PackageItem oldItem = selectedItems.get(itemId);
			removeItem(oldItem);
			oldItem.num += addItem.num;
			oldItem.price = addItem.price;
				// 新增时刷新最新价格
				oldItem.total = DecimalUtils.multiply2(oldItem.price, String.valueOf(oldItem.num));
			selectedItems.put(itemId, oldItem);
			addItemView(oldItem);
			updateTotals();
		} else {
			// A new item is copied into a fresh object. Its total is taken from the input when
			// present, otherwise derived as price times count.
			PackageItem packageItem =new PackageItem();
			packageItem.packageItemId=addItem.packageItemId;
			packageItem.itemId=addItem.itemId;
			packageItem.itemName=addItem.itemName;
			packageItem.price=addItem.price;
			packageItem.num=addItem.num;
			packageItem.discount=addItem.discount;
			packageItem.itemType=addItem.itemType;
			packageItem.isNumCountless=addItem.isNumCountless;
			if(!TextUtils.isEmpty(addItem.total)){
				packageItem.total=addItem.total;
			}else{
				packageItem.total = DecimalUtils.multiply2(addItem.price, String.valueOf(addItem.num));
			}
			selectedItems.put(itemId, packageItem);
			addItemView(packageItem);
			updateTotals();
		}
		// Called on both paths so the summary row shows as soon as the first item arrives.
		updateSummaryVisibility();
	}

	/**
	 * 弹出状态选择项
	 */
	public void showStatePicker(ArrayList<State> list) {

		// A null selection leaves the unit as it was. The dialog is dismissed either way.
		stateDialog = new OptionPickerDialog(activity, list, new OptionPickerListener() {
			@Override
			public void onSelected(State state) {
				if (state != null) {
					validTimeUnit = state;
					unitView.setText(state.desc);
				}
				stateDialog.dismiss();
			}
		});
		stateDialog.setPickerTitle("请选择");
		stateDialog.show();


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				SoftKeyboardUtils.hideKeyboard(nameInput, activity);
				finish();
				break;
			case R.id.ll_valid_time:
				showTimeUnitPicker();
				break;
			case R.id.iv_edit_discount:
			case R.id.ll_discount:
				showDiscountDialog();
				break;
			case R.id.btn_select_goods:
				// Opens the goods and service selection screen. Its choices come back as events
				// handled in onEventMainThread.
				ActivityNavigator.openMemberAddGoodsOrService(activity, 5);
				break;
			case R.id.btn_save_package:
				submitPackage();
				break;
			case R.id.ll_valid_forever:
				// Toggling forever only shows or hides the validity row. The typed value is kept
				// and is ignored on submit while forever is on.
				if (isForever) {
					isForever = false;
					validTimeLayout.setVisibility(View.VISIBLE);
					foreverIcon.setImageResource(R.drawable.package_choose_normal);
				} else {
					validTimeLayout.setVisibility(View.GONE);
					isForever = true;
					foreverIcon.setImageResource(R.drawable.package_choose_sel);
				}
				break;
			case R.id.ll_share:
				if (isShare) {
					isShare = false;
					shareIcon.setImageResource(R.drawable.package_choose_normal);
				} else {
					isShare = true;
					shareIcon.setImageResource(R.drawable.package_choose_sel);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Both action names are handled the same way. A single message may carry a goods line, a
	 * service line and a batch result, each added in that order through addItem.
	 */
	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		if (msg == null) {
			return;
		}
		String action = msg.getAction();
		if ("add_package_item_action".equals(action) ||
				"add_item_action".equals(action)) {
			Object object = msg.getObject("GoodsBillDetail");
			if (object != null) {
				GoodsBillDetail item = (GoodsBillDetail) object;
				PackageItem item1 = fromGoodsBill(item);
				addItem(item1);
			}
			Object object1 = msg.getObject("ServiceBillDetail");
			if (object1 != null) {
				ServiceBillDetail serviceBillDetail = (ServiceBillDetail) object1;
				PackageItem item2 = fromServiceBill(serviceBillDetail);
				addItem(item2);
			}
			Object object2 = msg.getObject("SelectGoodsOrServicesResult");
			if (object2 != null) {
				SelectGoodsOrServicesResult result = (SelectGoodsOrServicesResult) object2;
				List<GoodsBillDetail> goodsBillDetails = result.goods;
				if (goodsBillDetails != null && goodsBillDetails.size() > 0) {
					// Each batch entry is added one by one, so duplicates within the batch or
					// already on screen merge their counts.
					for(GoodsBillDetail item:result.goods){
						PackageItem pkgItem = fromGoodsBill(item);
						addItem(pkgItem);
					}

				}
				List<ServiceBillDetail> serviceBillDetails = result.services;
				if (serviceBillDetails != null && serviceBillDetails.size() > 0) {
					for(ServiceBillDetail item:result.services){
						PackageItem pkgItem = fromServiceBill(item);
						addItem(pkgItem);
					}
				}
			}
		}

	}
}
