/*
 * A right-slide panel for filtering stock-taking bills. It reads a
 * FilterSelectListStockTakingBillInfo from the launching intent, copies its values into the text
 * boxes, date labels, operator and state, and lets the user change them. Every tap goes through
 * one onClick switch: the state row opens a popup list, the time rows open a date dialog, and the
 * operator row opens a user list whose answer returns through onActivityResult. The fields
 * operator and selectedState hold the two non-text choices between these paths. Confirm builds a
 * new info from the current screen with initInfo, returns it with RESULT_OK under the same extra
 * key it was read from, and finishes.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FilterSelectListStockTakingBillInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.ClearEditText;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import org.android.tools.screen.ScreenUtils;

import app.util3.DateUtils;

/**
 * 盘点单列表筛选
 *
 */
public class FilterSelectListStockTakingBillAct extends BaseRightSlideWindowAct implements View.OnClickListener {

	public static final String TAG = FilterSelectListStockTakingBillAct.class.getSimpleName();

	/**
	 * Set to this in onCreate; used as the context for the dialog, popup, navigation and result
	 * calls.
	 */
	private Activity activity;

	// find views
	private ClearEditText editText_goods_name;
	private ClearEditText editText_goods_code;
	private ClearEditText editText_inventory_bill_code;
	private LinearLayout layout_inventory_state;
	private LinearLayout layout_operator;
	private LinearLayout layout_start_time;
	private LinearLayout layout_end_time;
	private TextView textView_state;
	private TextView textView_operator;
	private TextView textView_start_time;
	private TextView textView_end_time;
	private Button button_reset;
	private Button button_confirm;

	/**
	 * Operator restored from the incoming filter or chosen in the user list; null means initInfo
	 * leaves the operator filter unset.
	 */
	private Employee operator;
	/**
	 * Rebuilt on every showStatePicker call; the popup's item click reads the chosen State back
	 * from it by position.
	 */
	private ViewHolderAdapter<State> stateViewHolderAdapter;
	/**
	 * State restored from the filter or picked in the popup; null means no state filter. Picking
	 * the "全部" entry stores a State whose code is "-1", so that choice is not null.
	 */
	private State selectedState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// this content view in place.
		setContentView(R.layout.act_filter_select_list_stockingbill);
		super.onCreate(savedInstanceState);
		activity = this;
		// Balanced by the unregister in onDestroy; onEventMainThread is the subscribed handler.
		EventBus.getDefault().register(this);

		// findViews has to run before setOnClickListeners and initData, because both of them
		// dereference the view fields it assigns.
		findViews();

		setOnClickListeners();

		initData();
	}

	/**
	 * init data
	 */
	private void initData() {
		// Null when the caller passes no earlier filter; in that case only the hints are set and
		// every field starts empty.
		FilterSelectListStockTakingBillInfo filterInfo = (FilterSelectListStockTakingBillInfo) activity.getIntent()
				.getSerializableExtra("FilterSelectListStockTakingBillInfo");
		editText_goods_name.getEditText().setHint("商品名称");
		editText_goods_code.getEditText().setHint("商品编码");
		editText_inventory_bill_code.getEditText().setHint("搜索单据号");
		if (filterInfo != null) {
			fillFilterInfo(filterInfo);
		}
	}

	/**
	 * find views
	 */
	private void findViews() {
		editText_goods_name = (ClearEditText) this.findViewById(R.id.editText_goods_name);
		editText_goods_code = (ClearEditText) this.findViewById(R.id.editText_goods_code);
		editText_inventory_bill_code = (ClearEditText) this.findViewById(R.id.editText_inventory_bill_code);
		layout_inventory_state = (LinearLayout) this.findViewById(R.id.layout_inventory_state);
		textView_state = (TextView) this.findViewById(R.id.textView_title);
		layout_operator = (LinearLayout) this.findViewById(R.id.layout_operator);
		textView_operator = (TextView) this.findViewById(R.id.textView_operator);
		layout_start_time = (LinearLayout) this.findViewById(R.id.layout_start_time);
		textView_start_time = (TextView) this.findViewById(R.id.textView_start_time);
		layout_end_time = (LinearLayout) this.findViewById(R.id.layout_end_time);
		textView_end_time = (TextView) this.findViewById(R.id.textView_end_time);
		button_reset = (Button) this.findViewById(R.id.button_reset);
		button_confirm = (Button) this.findViewById(R.id.button_confirm);
	}

	/**
	 * set on click listeners
	 */
	private void setOnClickListeners() {
		button_confirm.setOnClickListener(this);
		button_reset.setOnClickListener(this);
		layout_inventory_state.setOnClickListener(this);
		layout_operator.setOnClickListener(this);
		layout_start_time.setOnClickListener(this);
		layout_end_time.setOnClickListener(this);
	}

	/**
	 * init to-be-returned data
	 */
	private FilterSelectListStockTakingBillInfo initInfo() {
		// Only non-empty strings and non-null choices are copied, so a blank field keeps the info
		// class's default. For example, if only the bill code box holds "A1", the result carries
		// just inventoryStockTakingBillCode = "A1".
		FilterSelectListStockTakingBillInfo info = new FilterSelectListStockTakingBillInfo();
		String goods_name = editText_goods_name.getEditText().getText().toString();
		String goods_code = editText_goods_code.getEditText().getText().toString();
		String inventory_bill_code = editText_inventory_bill_code.getEditText().getText().toString();
		// The dates are taken from the label text in the dashed form the date dialog wrote, not
		// from the raw picker output.
		String start_time = textView_start_time.getText().toString();
		String end_time = textView_end_time.getText().toString();
		if (!TextUtils.isEmpty(goods_name)) {
			info.goodsName = goods_name;
		}
		if (!TextUtils.isEmpty(goods_code)) {
			info.goodsCode = goods_code;
		}
		if (!TextUtils.isEmpty(inventory_bill_code)) {
			info.inventoryStockTakingBillCode = inventory_bill_code;
		}
		if (!TextUtils.isEmpty(start_time)) {
			info.startTime = start_time;
		}
		if (!TextUtils.isEmpty(end_time)) {
			info.endTime = end_time;
		}
		if (operator != null) {
			info.operator = operator;
		}
		if (selectedState != null) {
			info.state = selectedState;
		}
		return info;
	}

	/**
	 * fill data for ui
	 */
	private void fillFilterInfo(FilterSelectListStockTakingBillInfo filterInfo) {
		// The three text boxes are set without a null check, while the dates, state and operator
		// below are applied only when present.
		editText_goods_name.getEditText().setText(filterInfo.goodsName);
		// Moves the cursor to the end of the restored name.
		editText_goods_name.getEditText().setSelection(editText_goods_name.getEditText().length());
		editText_goods_code.getEditText().setText(filterInfo.goodsCode);
		editText_inventory_bill_code.getEditText().setText(filterInfo.inventoryStockTakingBillCode);
		if (filterInfo.state != null) {
			// The state is stored in the field as well as the label, so confirming without
			// reopening the popup returns it unchanged.
			selectedState = filterInfo.state;
			textView_state.setText(filterInfo.state.getDesc());
		}
		if (!TextUtils.isEmpty(filterInfo.startTime)) {
			textView_start_time.setText(filterInfo.startTime);
		}
		if (!TextUtils.isEmpty(filterInfo.endTime)) {
			textView_end_time.setText(filterInfo.endTime);
		}

		if (filterInfo.operator != null) {
			// The same applies to the operator: it is kept in the field so that initInfo returns
			// it again.
			operator = filterInfo.operator;
			textView_operator.setText(filterInfo.operator.realName);
		}
	}

	/**
	 * show date picker
	 */
	private void showDatePickerDialog(final int type) {
		// type 1 targets the start label and 2 the end label; the chosen label's current text is
		// passed to the dialog as its preset.
		String pickedTime = "";
		if (type == 1) {
			pickedTime = textView_start_time.getText().toString();
		} else if (type == 2) {
			pickedTime = textView_end_time.getText().toString();
		}
		final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, pickedTime);
		datePickerDialog.setCyclic(true);
		datePickerDialog.setCancelable(true);
		datePickerDialog.setOnPickListener(new PickerListener() {
			@Override
			public void onPicked(String year) {
				// The picked string is parsed at minute precision and written back as a dashed
				// date, and initInfo later reads that form.
				String timeType = DateUtils.formatDashDate(DateUtils.parseDateMinute(year));
				if (type == 1) {
					textView_start_time.setText(timeType);
				} else if (type == 2) {
					textView_end_time.setText(timeType);
				}
				// The dialog is dismissed explicitly after a pick and after a cancel.
				datePickerDialog.dismiss();
			}

			@Override
			public void onCancel() {
				datePickerDialog.dismiss();
			}
		});
		datePickerDialog.show();
	}

	/**
	 * show state picker
	 */
	private void showStatePicker(View anchor) {
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh popup view, list and adapter are created each time the state row is tapped.
		final View view = layoutInflater.inflate(R.layout.popup_window_list, null);
		int width = ScreenUtils.getInstance().dip2px(148);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The last constructor argument and setFocusable make the popup focusable, so it receives
		// the back key. The empty BitmapDrawable background lets taps outside close it.
		final PopupWindow popupWindow = new PopupWindow(view, width, height, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.getMeasuredHeight();
		int[] location = new int[2];
		// 允许pop获取焦点
		popupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Back closes the popup and consumes the key only while the popup is showing; otherwise
		// the key is passed on.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		// A touch that reaches the popup's root dismisses it; returning false leaves the event
		// unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		// The four entries pair codes "-1", "0", "1", "2" with their labels, and list order equals
		// row position.
		List<State> dataList = new ArrayList<State>();
		State all = new State("-1", "全部");
		State pandian = new State("0", "待盘点");
		State finished = new State("1", "已完成");
		State abandon = new State("2", "已作废");
		dataList.add(all);
		dataList.add(pandian);
		dataList.add(finished);
		dataList.add(abandon);

		ListView listView = (ListView) view.findViewById(R.id.listView_filter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (stateViewHolderAdapter == null) {
					return;
				}
				// The position indexes dataList through the adapter; for example, tapping the
				// third row selects the State with code "1".
				selectedState = stateViewHolderAdapter.getItem(position);
				textView_state.setText(selectedState.getDesc());
				popupWindow.dismiss();
			}
		});

		stateViewHolderAdapter = new ViewHolderAdapter<State>(activity, dataList, R.layout.item_list_simple_right_slide) {
			@Override
			public void convert(ViewHolder helper, State item, int position) {
				TextView textView_title = (TextView) helper.getView(R.id.textView_title);
				View divider = helper.getView(R.id.divider);
				textView_title.setText(item.getDesc());
				// Only the first row, the "全部" entry, shows its divider.
				if (position == 0) {
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.GONE);
				}
			}
		};

		listView.setAdapter(stateViewHolderAdapter);

		anchor.getLocationOnScreen(location);
		// Shows the popup directly below the tapped state row, with no offset.
		popupWindow.showAsDropDown(anchor, 0, 0);
	}

	/**
	 * Stores the selected operator and shows its name.
	 */
	public void setOperator(Employee operator) {
		// operator must not be null, because realName is read from it straight away.
		this.operator = operator;
		textView_operator.setText(operator.realName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selection leaves the current operator and label as they are.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Only request code 6666 is handled here; any other code falls to default and changes
		// nothing.
		case 6666:
			if (data == null) {
				return;
			}
			Employee selectedOperator = (Employee) data.getSerializableExtra("Employee");
			// If the Employee extra is missing, the field becomes null, and initInfo then treats
			// that as no operator filter.
			operator = selectedOperator;
			if (operator != null) {
				setOperator(operator);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_reset:
			// Clears all text, both dates, the operator and the state, so a confirm right
			// afterwards returns an info with no filters set.
			editText_goods_name.setInputText("");
			editText_goods_code.setInputText("");
			editText_inventory_bill_code.setInputText("");
			textView_start_time.setText("");
			textView_end_time.setText("");
			textView_operator.setText("");
			operator = null;
			selectedState = null;
			textView_state.setText("");
			break;
		case R.id.button_confirm:
			FilterSelectListStockTakingBillInfo info = initInfo();
			Intent data = new Intent();
			// The result key matches the extra key read in initData, so the caller can pass the
			// returned info back in next time.
			data.putExtra("FilterSelectListStockTakingBillInfo", info);
			activity.setResult(activity.RESULT_OK, data);
			activity.finish();
			break;
		case R.id.layout_inventory_state:
			showStatePicker(layout_inventory_state);
			break;
		case R.id.layout_operator:
			// The list is seeded with the current operator, and its answer is handled in
			// onActivityResult.
			ActivityNavigator.openSelectUserList(activity, operator, 6);
			break;
		case R.id.layout_start_time:
			showDatePickerDialog(1);
			break;
		case R.id.layout_end_time:
			showDatePickerDialog(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// activity is this, so this removes the same subscriber that onCreate registered.
		EventBus.getDefault().unregister(activity);
	}

	// ===============================onEvent========================

	@Subscribe
	public void onEventMainThread(final EventMessage event) {
		if (null == event) {
			return;
		}
		event.getAction();
	}

	@Override
	public float getWidthRatio() {
		return (float) 0.7;
	}
}
