/*
 * A right-slide panel for filtering "other outbound" bills. It restores a
 * FilterSelectOtherInventoryOutListInfo passed in the intent, lets the user edit goods name, goods
 * code, bill number, dates, a picking user and a bill state, then returns a new info as the
 * activity result. The state popup, date dialog and user-list launch are all dispatched from a
 * single onClick switch. The chosen picking user and state live in the fields operator and
 * selectedState until initInfo reads them. Several rows are looked up by ids from the app's own R
 * class, while the text boxes and buttons use the imported R.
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
import com.jalvonex.supercarstore.model.FilterSelectOtherInventoryOutListInfo;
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
 * 其它出库单列表筛选
 *
 */
public class FilterSelectOtherInventoryOutListAct extends BaseRightSlideWindowAct implements View.OnClickListener {

	public static final String TAG = FilterSelectOtherInventoryOutListAct.class.getSimpleName();

	/**
	 * Points to this after onCreate; it serves as the context for the popup, dialog, navigation
	 * and setResult.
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
	 * Picking user restored from the filter or picked in the user list; when null, initInfo leaves
	 * pickingUser unset.
	 */
	private Employee operator;
	/**
	 * Replaced on every showStatePicker call; the popup's click listener reads the chosen entry
	 * from it.
	 */
	private ViewHolderAdapter<State> stateViewHolderAdapter;
	/**
	 * Bill state restored from the filter or picked in the popup; when null, initInfo leaves
	 * billState unset.
	 */
	private State selectedState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView comes first, so the base class's onCreate runs with this layout already
		// attached.
		setContentView(R.layout.act_filter_select_other_inventory_out_list);
		super.onCreate(savedInstanceState);
		activity = this;
		// Matched by the unregister in onDestroy.
		EventBus.getDefault().register(this);

		// The view fields must be assigned before listeners are attached and before initData
		// writes into them.
		findViews();

		setOnClickListeners();

		initData();
	}

	/**
	 * init data
	 */
	private void initData() {
		// Absent on a first open; then only the hints are applied and all inputs start blank.
		FilterSelectOtherInventoryOutListInfo filterInfo = (FilterSelectOtherInventoryOutListInfo) activity.getIntent()
				.getSerializableExtra("FilterSelectOtherInventoryOutListInfo");
		editText_goods_name.getEditText().setHint("商品名称");
		editText_goods_code.getEditText().setHint("商品编码");
		editText_inventory_bill_code.getEditText().setHint("单据号");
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
		// These views are looked up by ids that also appear as cases in onClick, and both places
		// must stay equal.
		editText_inventory_bill_code = (ClearEditText) this.findViewById(com.jalvonex.supercarstore.R.id.edit_text_inventory_bill_code);
		layout_inventory_state = (LinearLayout) this.findViewById(com.jalvonex.supercarstore.R.id.layout_inventory_state_2);
		textView_state = (TextView) this.findViewById(com.jalvonex.supercarstore.R.id.text_view_state);
		layout_operator = (LinearLayout) this.findViewById(com.jalvonex.supercarstore.R.id.layout_operator_2);
		textView_operator = (TextView) this.findViewById(com.jalvonex.supercarstore.R.id.text_view_operator);
		layout_start_time = (LinearLayout) this.findViewById(com.jalvonex.supercarstore.R.id.layout_start_time_2);
		textView_start_time = (TextView) this.findViewById(com.jalvonex.supercarstore.R.id.text_view_start_time);
		layout_end_time = (LinearLayout) this.findViewById(com.jalvonex.supercarstore.R.id.layout_end_time_2);
		textView_end_time = (TextView) this.findViewById(com.jalvonex.supercarstore.R.id.text_view_end_time);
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
	private FilterSelectOtherInventoryOutListInfo initInfo() {
		// Copies only non-empty text and non-null selections. The bill code box maps to
		// otherInventoryOutBillCode, the operator to pickingUser and the state to billState. For
		// example, entering only "X9" as goods code yields an info with goodsCode = "X9" and the
		// rest at their defaults.
		FilterSelectOtherInventoryOutListInfo info = new FilterSelectOtherInventoryOutListInfo();
		String goods_name = editText_goods_name.getEditText().getText().toString();
		String goods_code = editText_goods_code.getEditText().getText().toString();
		String inventory_bill_code = editText_inventory_bill_code.getEditText().getText().toString();
		// The date values are the labels' text, already turned into dashed dates by the date
		// dialog.
		String start_time = textView_start_time.getText().toString();
		String end_time = textView_end_time.getText().toString();
		if (!TextUtils.isEmpty(goods_name)) {
			info.goodsName = goods_name;
		}
		if (!TextUtils.isEmpty(goods_code)) {
			info.goodsCode = goods_code;
		}
		if (!TextUtils.isEmpty(inventory_bill_code)) {
			info.otherInventoryOutBillCode = inventory_bill_code;
		}
		if (!TextUtils.isEmpty(start_time)) {
			info.startTime = start_time;
		}
		if (!TextUtils.isEmpty(end_time)) {
			info.endTime = end_time;
		}
		if (operator != null) {
			info.pickingUser = operator;
		}
		if (selectedState != null) {
			info.billState = selectedState;
		}
		return info;
	}

	/**
	 * fill data for ui
	 */
	private void fillFilterInfo(FilterSelectOtherInventoryOutListInfo filterInfo) {
		// The three text boxes are written directly from the info, while the dates, bill state and
		// picking user are applied only when present.
		editText_goods_name.getEditText().setText(filterInfo.goodsName);
		// Puts the cursor after the restored goods name.
		editText_goods_name.getEditText().setSelection(editText_goods_name.getEditText().length());
		editText_goods_code.getEditText().setText(filterInfo.goodsCode);
		editText_inventory_bill_code.getEditText().setText(filterInfo.otherInventoryOutBillCode);
		if (filterInfo.billState != null) {
			// The state is also kept in selectedState, so confirming untouched returns the same
			// billState.
			selectedState = filterInfo.billState;
			textView_state.setText(filterInfo.billState.getDesc());
		}
		if (!TextUtils.isEmpty(filterInfo.startTime)) {
			textView_start_time.setText(filterInfo.startTime);
		}
		if (!TextUtils.isEmpty(filterInfo.endTime)) {
			textView_end_time.setText(filterInfo.endTime);
		}

		if (filterInfo.pickingUser != null) {
			// The picking user is kept in operator for the same reason.
			operator = filterInfo.pickingUser;
			textView_operator.setText(filterInfo.pickingUser.realName);
		}
	}

	/**
	 * show date picker
	 */
	private void showDatePickerDialog(final int type) {
		// type 1 reads and writes the start label, type 2 the end label; the current label text is
		// the dialog's starting value.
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
				// The picker's string is parsed to a minute-precision date and reformatted as a
				// dashed date before it is shown.
				String timeType = DateUtils.formatDashDate(DateUtils.parseDateMinute(year));
				if (type == 1) {
					textView_start_time.setText(timeType);
				} else if (type == 2) {
					textView_end_time.setText(timeType);
				}
				// Both a pick and a cancel close the dialog explicitly.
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
		// Each tap on the state row inflates a new popup with its own list and adapter.
		final View view = layoutInflater.inflate(R.layout.popup_window_list, null);
		int width = ScreenUtils.getInstance().dip2px(148);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Focusable through the constructor flag and setFocusable, so the back key reaches the
		// popup. The empty BitmapDrawable background lets outside taps dismiss it.
		final PopupWindow popupWindow = new PopupWindow(view, width, height, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.getMeasuredHeight();
		int[] location = new int[2];
		// 允许pop获取焦点
		popupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// While the popup shows, back closes it and consumes the key; otherwise the key goes on to
		// the activity.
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
		// A touch that reaches the root view closes the popup but is not consumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		// The codes "-1", "0", "1", "2" are paired with labels for all, pending outbound, done and
		// voided; row position follows this order.
		List<State> dataList = new ArrayList<State>();
		State all = new State("-1", "全部");
		State pandian = new State("0", "待出库");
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
				// For example, tapping the fourth row stores the State with code "2" and shows its
				// label.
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
				// The divider is made visible only on the first row.
				if (position == 0) {
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.GONE);
				}
			}
		};

		listView.setAdapter(stateViewHolderAdapter);

		anchor.getLocationOnScreen(location);
		// Anchors the popup directly under the state row.
		popupWindow.showAsDropDown(anchor, 0, 0);
	}

	/**
	 * Stores the selected operator and shows its name.
	 */
	public void setOperator(Employee operator) {
		// The argument must not be null, because realName is read from it at once.
		this.operator = operator;
		textView_operator.setText(operator.realName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK keeps the current picking user.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// Only request code 6666 is handled; other codes fall to default and change nothing.
		case 6666:
			if (data == null) {
				return;
			}
			Employee selectedOperator = (Employee) data.getSerializableExtra("Employee");
			// A missing Employee extra sets the field to null, which initInfo reads as no
			// picking-user filter.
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
			// Clears the three text boxes and both date labels.
			editText_goods_name.setInputText("");
			editText_goods_code.setInputText("");
			textView_start_time.setText("");
			textView_end_time.setText("");
			editText_inventory_bill_code.setInputText("");
			break;
		case R.id.button_confirm:
			FilterSelectOtherInventoryOutListInfo info = initInfo();
			Intent data = new Intent();
			// Uses the same key that initData reads, so the caller can pass the returned info in
			// again.
			data.putExtra("FilterSelectOtherInventoryOutListInfo", info);
			activity.setResult(activity.RESULT_OK, data);
			activity.finish();
			break;
		// These case values equal the ids used in findViews. If they drift apart, the
		// click falls to default and does nothing.
		case com.jalvonex.supercarstore.R.id.layout_inventory_state_2:
			showStatePicker(layout_inventory_state);
			break;
		case com.jalvonex.supercarstore.R.id.layout_operator_2:
			// The user list is seeded with the current picking user, and its answer arrives in
			// onActivityResult.
			ActivityNavigator.openSelectUserList(activity, operator, 2);
			break;
		case com.jalvonex.supercarstore.R.id.layout_start_time_2:
			showDatePickerDialog(1);
			break;
		case com.jalvonex.supercarstore.R.id.layout_end_time_2:
			showDatePickerDialog(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the same instance that onCreate registered, since activity is this.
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
