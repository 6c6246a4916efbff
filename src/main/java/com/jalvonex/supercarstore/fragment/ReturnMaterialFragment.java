/*
 * Builds the return form for one picked material. The material comes from the intent and is shown
 * as the single row of a list. The returning employee defaults to the logged-in user, and other
 * screens can replace it through setEmployee. Chosen picking records arrive through
 * showPickedRecords. submitReturn checks the form, sends one return line per chosen record, and on
 * success posts two update events and closes the host activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.MaterialPickingRecord;
import com.jalvonex.supercarstore.model.MaterialPickingRecordResult;
import com.jalvonex.supercarstore.model.ReturnMaterialGoods;
import com.jalvonex.supercarstore.model.ReturnMaterialRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.ReturnMaterialTask;
import app.util3.DecimalUtils;
import permission.LocalStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 领料退料
 */
public class ReturnMaterialFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = ReturnMaterialFragment.class.getSimpleName();
	private Activity activity;
	private MyListView materialList;
	private LinearLayout employeePickerLayout;
	private TextView employeeNameView;
	private LinearLayout recordPickerLayout;
	private TextView selectedRecordsView;
	private EditText noteInput;
	private EditText reasonInput;
	private Button submitButton;
	private MaterialGood materialGood;
	private Employee employee;
	private ViewHolderAdapter<MaterialGood> goodsAdapter;
	/**
	 * Current selection of picking records. It is replaced as a whole by showPickedRecords and
	 * read both when sending and when reopening the record picker.
	 */
	private List<MaterialPickingRecord> pickedRecords;
	/**
	 * Backing list of goodsAdapter. In this code it holds at most the one MaterialGood from the
	 * intent.
	 */
	private List<MaterialGood> goodsList;

	/**
	 * Creates both lists at construction, so showPickedRecords and onClick can use them even
	 * before initView has run.
	 */
	public ReturnMaterialFragment() {
		pickedRecords = new ArrayList<MaterialPickingRecord>();
		goodsList = new ArrayList<MaterialGood>();
	}

	@Override
	protected void initView(View contentView) {
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_reture_material;
	}

	private void setupGoodsAdapter() {
		goodsAdapter = new ViewHolderAdapter<MaterialGood>(activity, goodsList, R.layout.layout_picking_material_goods_item) {

			@Override
			public void convert(ViewHolder viewHolder, MaterialGood goodInfo, int position) {
				final RemoteImageView goodImg = (RemoteImageView) viewHolder.findView(R.id.item_good_img);
				TextView goodNameTV = (TextView) viewHolder.findView(R.id.item_good_name);
				TextView goodNoTV = (TextView) viewHolder.findView(R.id.item_good_no);
				TextView goodNumTV = (TextView) viewHolder.findView(R.id.item_good_num);
				View goodItemDivide = viewHolder.findView(com.netease.nim.uikit.R.id.divider);
				if (goodInfo.goods != null) {
					// The placeholder drawable is shown first and then replaced when the thumbnail
					// URL loads.
					goodImg.showResource(R.drawable.lodding_goods_list_icon);
					goodImg.loadUrl(goodInfo.goods.thumbnail);
					goodNameTV.setText(goodInfo.goods.goodsName);
					if (!TextUtils.isEmpty(goodInfo.goods.goodsCode)) {
						goodNoTV.setText("编码：" + goodInfo.goods.goodsCode);
					} else {
						goodNoTV.setText("编码：");
					}
				}
				// Hides the divider only under the last row.
				if (position == (goodsList.size() - 1)) {
					goodItemDivide.setVisibility(View.GONE);
				} else {
					goodItemDivide.setVisibility(View.VISIBLE);
				}
				// pickedNum is parsed as a float and reformatted for display. Goods info does not
				// affect this, so the count is shown even when goods is null.
				goodNumTV.setText((DecimalUtils.formatFloat(Float.valueOf(goodInfo.pickedNum))));
			}
		};
		materialList.setAdapter(goodsAdapter);
	}

	private void findViews(View contentView) {
		materialList = (MyListView) contentView.findViewById(R.id.material_list);
		employeePickerLayout = (LinearLayout) contentView.findViewById(R.id.employee_picker_layout);
		employeeNameView = (TextView) contentView.findViewById(R.id.return_drawer);
		recordPickerLayout = (LinearLayout) contentView.findViewById(R.id.record_picker_layout);
		selectedRecordsView = (TextView) contentView.findViewById(R.id.select_library);
		noteInput = (EditText) contentView.findViewById(R.id.et_note);
		reasonInput = (EditText) contentView.findViewById(R.id.et_return_reason);
		submitButton = (Button) contentView.findViewById(R.id.bt_submit);
	}

	/**
	 * Sets the returning employee to the stored user, if there is one. Without a stored user,
	 * employee stays null until setEmployee is called, and submitReturn refuses to send.
	 */
	private void loadCurrentUser() {
		UserInfo userInfo = LocalStore.getUserInfo();
		if (userInfo != null) {
			employee = new Employee();
			employee.userId = userInfo.userId;
			employee.realName = userInfo.realName;
			employeeNameView.setText(employee.realName);
		}
	}

	private void submitReturn() {
		// The checks run in order (reason, then employee, then at least one record), and only the
		// first failing one shows its toast.
		String reason = reasonInput.getText().toString();
		if (TextUtils.isEmpty(reason)) {
			Toast.makeText(activity, "请输入退料原因", Toast.LENGTH_SHORT).show();
			return;
		}
		if (employee == null) {
			Toast.makeText(activity, "请选择退料人", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pickedRecords.size() == 0) {
			Toast.makeText(activity, "请选择退回库位数量", Toast.LENGTH_SHORT).show();
			return;
		}

		ReturnMaterialRequest request = new ReturnMaterialRequest();
		request.returnMaterialGoods = new ArrayList<ReturnMaterialGoods>();
		// Each chosen record becomes one return line, and the whole picked quantity (num) is
		// returned.
		for (MaterialPickingRecord record : pickedRecords) {
			ReturnMaterialGoods returnGoods = new ReturnMaterialGoods();
			returnGoods.inventoryInAndOutGoodsId = record.inventoryInAndOutGoodsId;
			returnGoods.returnNum = record.num;
			request.returnMaterialGoods.add(returnGoods);
		}
		request.userId = employee.userId;
		request.returnReason = reason;
		ReturnMaterialTask task = new ReturnMaterialTask(activity, new TaskListener<ResponseResult<Void>>() {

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
				String msg = activity.getString(R.string.errorTip);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					success = result.success;
					// On success, two update actions are posted on the default EventBus before the
					// activity finishes. Failure or a null result keeps the form open and shows
					// the server message or the generic error.
					if (success) {
						EventMessage msg_0 = new EventMessage();
						msg_0.setAction("update_material_goods_list_action");
						EventBus.getDefault().post(msg_0);
						
						EventMessage msg_1 = new EventMessage();
						msg_1.setAction("update_reception_action");
						EventBus.getDefault().post(msg_1);
						
						activity.finish();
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

	private void init() {
		// The intent extra "MaterialGood" may be absent, and then the list is empty. The record
		// picker still receives that null good.
		materialGood = (MaterialGood) activity.getIntent().getSerializableExtra("MaterialGood");
		if (materialGood != null) {
			goodsList.add(materialGood);
		}
		loadCurrentUser();
		// Runs after the good is added, so the adapter's first draw already contains it.
		setupGoodsAdapter();
	}

	private void setListener() {
		submitButton.setOnClickListener(this);
		employeePickerLayout.setOnClickListener(this);
		recordPickerLayout.setOnClickListener(this);
	}

	/**
	 * Replaces the selection with the map's values, in the map's iteration order. Each record is
	 * written as "room-location(num)", and records are separated by a newline with none after the
	 * last. The "-location" part is left out when the location is missing or its name is empty. An
	 * empty map clears the text and makes submitReturn refuse to send.
	 */
	public void showPickedRecords(Map<String, MaterialPickingRecord> inputMap) {
		pickedRecords.clear();
		for (Map.Entry<String, MaterialPickingRecord> entry : inputMap.entrySet()) {
			MaterialPickingRecord item = entry.getValue();
			pickedRecords.add(item);
		}
		StringBuffer recordStrBuffer = new StringBuffer();
		for (int i = 0; i < pickedRecords.size(); i++) {
			MaterialPickingRecord item = pickedRecords.get(i);
			if (item.storeRoom != null) {
				recordStrBuffer.append(item.storeRoom.storeRoomName);
			}
			if (item.location != null && !TextUtils.isEmpty(item.location.locationName)) {
				recordStrBuffer.append("-");
				recordStrBuffer.append(item.location.locationName);
			}
			if (i == (pickedRecords.size() - 1)) {
				recordStrBuffer.append("(" + DecimalUtils.formatFloat(Float.valueOf(item.num)) + ")");
			} else {
				recordStrBuffer.append("(" + DecimalUtils.formatFloat(Float.valueOf(item.num)) + ")" + "\n");
			}
		}
		selectedRecordsView.setText(recordStrBuffer.toString());
	}

	/**
	 * Replaces the default employee, which is then used as the return's userId.
	 */
	public void setEmployee(Employee selectedEmployee) {
		this.employee = selectedEmployee;
		employeeNameView.setText(selectedEmployee.realName);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_submit) {
			submitReturn();
		} else if (id == R.id.employee_picker_layout) {
			// Opens the user picker with the current employee preselected. The 4 is passed as the
			// navigator's mode argument.
			ActivityNavigator.openSelectUserList(activity, employee, 4);
		} else if (id == R.id.record_picker_layout) {
			// Rebuilds the current selection keyed by inventoryInAndOutGoodsId, so the picker
			// opens with it. Records that share an id collapse into one entry.
			MaterialPickingRecordResult recordResult = new MaterialPickingRecordResult();
			for (MaterialPickingRecord record : pickedRecords) {
				recordResult.materialPickingRecords.put(record.inventoryInAndOutGoodsId, record);
			}
			ActivityNavigator.openSelectListPickingRecord(activity, materialGood, recordResult);
		}
	}

}
