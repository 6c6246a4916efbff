/*
 * Shows the goods of a material bill passed in the launching intent, asks the server for suggested
 * stock locations, and lets the user adjust locations, pick an employee and add a remark before
 * submitting a picking bill. init reads the intent, builds the list adapter over the goods list,
 * then starts requestSuggestInventory, whose reply goes through applySuggestInventory to write
 * location details into each MaterialGood. The goods list is the shared state: the adapter renders
 * it, updateGoodsInventory and applySuggestInventory change it, updateTotal sums it, and
 * submitPickingBill turns it into request lines. A successful submit posts four EventBus actions
 * and finishes the activity.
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

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddPickingBillRequest;
import com.jalvonex.supercarstore.model.AddPickingBillTask;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.PickingBillGood;
import com.jalvonex.supercarstore.model.QuerySuggestInventoryInDetailRequest;
import com.jalvonex.supercarstore.model.SuggestInventoryInDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;
import permission.LocalStore;
import app.task2.SuggestInventoryInDetailTask;
import app.util3.DecimalUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialPickingFragment extends BaseProgressFragment implements View.OnClickListener {
	public static final String TAG = MaterialPickingFragment.class
			.getSimpleName();
	private Activity activity;
	private MyListView goodsListView;
	/**
	 * Replaced by the bill's own list in init; the adapter, the total and the submit all read
	 * whatever list this field holds at that time.
	 */
	private List<MaterialGood> goods = new ArrayList<MaterialGood>();
	private ViewHolderAdapter<MaterialGood> goodsAdapter;
	private TextView totalText;
	private LinearLayout employeeLayout;
	private TextView employeeNameText;
	private EditText remarkEdit;
	private Button confirmButton;
	private MaterialBill materialBill;
	/**
	 * Car id from the intent; when non-empty it is copied onto each good before the suggestion
	 * request.
	 */
	private String carId;
	/**
	 * Picking user; defaults to the logged-in user and can be replaced through setEmployee.
	 */
	private Employee employee;

	@Override
	protected int getContentView() {
		return R.layout.fragment_material_picking;
	}

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void findViews(View root) {
		goodsListView = (MyListView) root.findViewById(R.id.listView);
		totalText = (TextView) root.findViewById(R.id.totalText);
		employeeLayout = (LinearLayout) root.findViewById(R.id.employeeLayout);
		employeeNameText = (TextView) root.findViewById(R.id.employeeNameText);
		remarkEdit = (EditText) root.findViewById(R.id.remarkEdit);
		confirmButton = (Button) root.findViewById(R.id.confirmButton);
	}

	/**
	 * Each row shows a good's image, name, code and requested num, plus a summary of its chosen
	 * stock locations; tapping the ll_op area opens the location picker with that row's position.
	 */
	private void initGoodsAdapter() {
		goodsAdapter = new ViewHolderAdapter<MaterialGood>(activity, goods,
				R.layout.item_store_room_goods) {

			@Override
			public void convert(ViewHolder holder, MaterialGood item,
					final int position) {
				RemoteImageView goodsImage = (RemoteImageView) holder
						.findView(R.id.goodsImage);
				TextView nameText = (TextView) holder.findView(R.id.nameText);
				TextView codeText = (TextView) holder.findView(R.id.codeText);
				TextView countText = (TextView) holder.findView(R.id.countText);
				TextView locationText = (TextView) holder
						.findView(R.id.locationText);
				LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_op);

				if (item.goods != null) {
					goodsImage.showResource(R.drawable.good_default);
					goodsImage.loadUrl(item.goods.thumbnail);
					nameText.setText(item.goods.goodsName);
					if (!TextUtils.isEmpty(item.goods.goodsCode)) {
						codeText.setText("编码：" + item.goods.goodsCode);
					} else {
						codeText.setText("编码：");
					}
				}
				countText.setText(DecimalUtils.formatFloat(item.num));
				final MaterialGood good = item;
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityNavigator.openSelectInventoryOutLocation(activity, good, position, false, carId);
					}
				});
				List<GoodsInventoryDetail> details = item.goodsInventoryDetailList;
				if (details != null && details.size() > 0) {
					// Only the first chosen location is shown in the list row
					StringBuffer sb = new StringBuffer();
					GoodsInventoryDetail d = item.goodsInventoryDetailList
							.get(0);
					// A missing store room or location name just leaves that part out; for store
					// room A, location L1 and num 2 the text is A-L1 followed by the formatted 2
					// in full-width brackets.
					if (d.storeRoom != null) {
						sb.append(d.storeRoom.storeRoomName);
					} else {
						sb.append("");
					}
					if (d.location != null
							&& !TextUtils.isEmpty(d.location.locationName)) {
						sb.append("-");
						sb.append(d.location.locationName);
					} else {
						sb.append("");
					}
					sb.append("（"
							+ DecimalUtils.formatFloat(d.num)
							+ "）");
					locationText.setText(sb.toString());
				} else {
					// With no details yet, the row shows the prompt to choose an outbound
					// location.
					locationText.setText("选择出库库位");
				}
			}
		};
		goodsListView.setAdapter(goodsAdapter);
	}

	/**
	 * Defaults the picking employee to the stored logged-in user; with no stored user, employee
	 * stays null and no pickingUserId is sent.
	 */
	private void initEmployee() {
		UserInfo userInfo = LocalStore.getUserInfo();
		if (userInfo != null) {
			employee = new Employee();
			employee.userId = userInfo.userId;
			employee.realName = userInfo.realName;
			employeeNameText.setText(employee.realName);
		}
	}

	private void setListener() {
		employeeLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	private void init() {
		materialBill = (MaterialBill) activity.getIntent()
				.getSerializableExtra("MaterialBill");
		carId = activity.getIntent().getStringExtra("carId");
		// goods must be reassigned before initGoodsAdapter, because the adapter is handed this
		// list reference when it is built.
		if (materialBill != null) {
			goods = materialBill.materialGoods;
		}
		initEmployee();
		initGoodsAdapter();
		// Runs last so the reply finds the adapter already attached and can refresh it.
		requestSuggestInventory();
	}

	/**
	 * Matches each suggestion to goods by goodsId and gives that good the suggested detail list; a
	 * suggestion with no details leaves the good untouched. num on each detail is set from
	 * inventoryOutNum so updateTotal and submitPickingBill use the suggested outbound quantity,
	 * e.g. details with inventoryOutNum 2 and 3 add 5 to the total. Goods sharing a goodsId
	 * receive the same list object.
	 */
	private void applySuggestInventory(List<SuggestInventoryInDetail> sugegestResults) {
		for (SuggestInventoryInDetail result:sugegestResults) {
			for (MaterialGood good:goods) {
				if (result.inventoryInDetail != null
						&& result.inventoryInDetail.size() > 0 && result.goodsId.equals(good.goodsId)) {
					for (GoodsInventoryDetail detail: result.inventoryInDetail) {
						detail.num = detail.inventoryOutNum;
					}
					good.goodsInventoryDetailList = result.inventoryInDetail;
				}
			}
		}
		if (goodsAdapter != null) {
			goodsAdapter.notifyDataSetChanged();
		}
		updateTotal();
	}

	/**
	 * Replaces the location details of the good at index position; an index outside the list
	 * changes nothing, but the list and the total are still refreshed.
	 */
	public void updateGoodsInventory(
			List<GoodsInventoryDetail> goodsInventoryDetails, int position) {
		for (int i = 0; i < goods.size(); i++) {
			if (position == i) {
				goods.get(i).goodsInventoryDetailList = goodsInventoryDetails;
				break;
			}
		}

		if (goodsAdapter != null) {
			goodsAdapter.notifyDataSetChanged();
		}
		updateTotal();
	}

	/**
	 * Public hook for handing back a chosen employee; the name label is updated at once.
	 */
	public void setEmployee(Employee employee) {
		this.employee = employee;
		employeeNameText.setText(employee.realName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.employeeLayout:
			ActivityNavigator.openSelectUserList(activity, employee, 2);
			break;
		case R.id.confirmButton:
			showConfirmDialog();
			break;
		}
	}

	private void showConfirmDialog() {
		ConfirmDialog<Void> dialog = new ConfirmDialog<>(activity,
				new ConfirmDialog.ConfirmListener<Void>() {

					@Override
					public void onConfirm(Void... params) {
						submitPickingBill();
					}

					@Override
					public void onCancelClick() {
					}
				}, new Void[0]);
		dialog.setMessage("确认领料?");
		dialog.show();
	}

	/**
	 * Builds one PickingBillGood per chosen location detail, copying the material goods id, the
	 * goods id (from goodsId, else from the nested goods), the inventory ids and the detail's num.
	 * If any good has no details, or any detail lacks inventoryInDetailId, a toast asks for
	 * locations and nothing is sent; these checks run before the employee and remark are read.
	 */
	private void submitPickingBill() {
		AddPickingBillRequest request = new AddPickingBillRequest();
		if (materialBill != null) {
			request.materialBillId = materialBill.materialBillId;
		}
		List<PickingBillGood> pickingBillGoods = new ArrayList<PickingBillGood>();
		boolean hasNotInventoryGood = false;
		if (goods != null && goods.size() > 0) {
			for (MaterialGood good : goods) {
				if (good.goodsInventoryDetailList != null
						&& good.goodsInventoryDetailList.size() > 0) {
					for (GoodsInventoryDetail goodsInventoryDetail : good.goodsInventoryDetailList) {
						PickingBillGood pickingBillGood = new PickingBillGood();
						pickingBillGood.materialGoodsId = good.materialGoodsId;
						if (!TextUtils.isEmpty(good.goodsId)) {
							pickingBillGood.goodsId = good.goodsId;
						}else if (good.goods != null) {
							pickingBillGood.goodsId = good.goods.goodsId;
						}
						pickingBillGood.inventoryId = goodsInventoryDetail.inventoryId;
						pickingBillGood.num = goodsInventoryDetail.num;
						if (TextUtils.isEmpty(goodsInventoryDetail.inventoryInDetailId)) {
							hasNotInventoryGood = true;
							// This only leaves the current good's detail loop; the flag still
							// stops the submit below.
							break;
						}
						pickingBillGood.inventoryInDetailId = goodsInventoryDetail.inventoryInDetailId;
						pickingBillGood.inventoryInDetailCode = goodsInventoryDetail.inventoryInDetailCode;
						pickingBillGoods.add(pickingBillGood);
					}
				} else {
					hasNotInventoryGood = true;
					break;
				}
			}
		}
		// With an empty goods list the request carries no lines but is still sent.
		if (pickingBillGoods.size() > 0) {
			request.pickingBillGoods = pickingBillGoods;
		}
		if (hasNotInventoryGood) {
			Toast.makeText(activity, "请选择出库库位", Toast.LENGTH_SHORT).show();
			return;
		}
		if (employee != null) {
			request.pickingUserId = employee.userId;
		}
		request.remark = remarkEdit.getText().toString();
		request.inventoryInAndOutType = "5";
		AddPickingBillTask task = new AddPickingBillTask(activity,
				new TaskListener<ResponseResult<Void>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onPostExecute(ResponseResult<Void> t) {
						// A null response shows the internal_error text; a failed one shows the
						// server's message.
						dismissProgressDialog();
						String msg = activity.getString(R.string.internal_error);
						boolean success = false;
						if (t != null) {
							msg = t.msg;
							if (t.success) {
								success = true;
								// On success, four separate EventMessage actions are posted and
								// the activity finishes; the toast is skipped.
								EventMessage message = new EventMessage();
								message.setAction("update_material_goods_list_action");
								EventBus.getDefault().post(message);
								EventMessage message1 = new EventMessage();
								message1.setAction("refresh_wait_picking_lis_data");
								EventBus.getDefault().post(message1);
								EventMessage message2 = new EventMessage();
								message2.setAction("refresh_inventory_manager_action");
								EventBus.getDefault().post(message2);
								EventMessage message3 = new EventMessage();
								message3.setAction("update_reception_action");
								EventBus.getDefault().post(message3);
								activity.finish();
							}
						}
						if (!success) {
							Toast.makeText(
									activity,
									msg, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onProgressUpdate(String... t) {
					}
				});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Sums num over every location detail of every good and shows it as the item count; goods
	 * without details add nothing. For details [2, 3] and [1] the total is 6.
	 */
	private void updateTotal() {
		float total = 0f;
		for (MaterialGood good : goods) {
			if (good.goodsInventoryDetailList != null
					&& good.goodsInventoryDetailList.size() > 0) {
				float itemNum = 0f;
				for (GoodsInventoryDetail goodsInventoryDetail : good.goodsInventoryDetailList) {
					itemNum += goodsInventoryDetail.num;
				}
				total += itemNum;
			}
		}
		totalText
				.setText("共" + DecimalUtils.formatFloat(total) + "件");
	}

	/**
	 * Sends every good in the list as the request body. With a carId, each good is tagged with it
	 * and its goodsId is filled from the nested goods, which is the id applySuggestInventory later
	 * matches on; these writes change the shared MaterialGood objects themselves. An empty list
	 * leaves suggestInventoryInDetails unset, but the request still runs.
	 */
	private void requestSuggestInventory() {
		QuerySuggestInventoryInDetailRequest request = new QuerySuggestInventoryInDetailRequest();
		if (goods.size() > 0) {
			request.suggestInventoryInDetails = new ArrayList<MaterialGood>();
			for (MaterialGood good:goods) {
				if (!TextUtils.isEmpty(carId)) {
					good.carId = carId;
					if (good.goods != null) {
						good.goodsId = good.goods.goodsId;
					}
				}
				request.suggestInventoryInDetails.add(good);
			}
		}
		SuggestInventoryInDetailTask task = new SuggestInventoryInDetailTask(
				activity,
				new TaskListener<ResponseResult<List<SuggestInventoryInDetail>>>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onPostExecute(
							ResponseResult<List<SuggestInventoryInDetail>> t) {
						String msg = activity
								.getString(R.string.internal_error);
						// A failed or empty reply is ignored silently, and the rows keep their
						// current locations.
						if (t != null && t.success && t.resultObject != null) {
							List<SuggestInventoryInDetail> sugegestResults = t.resultObject;
							applySuggestInventory(sugegestResults);
						}
					}

					@Override
					public void onProgressUpdate(String... t) {
					}
				});
		task.setRequest(request);
		task.execute();
	}
}
