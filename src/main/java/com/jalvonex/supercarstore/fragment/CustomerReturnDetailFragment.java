/*
 * Loads one customer return bill, using the customerReturnBillId extra from the host activity's
 * intent, and fills a read-only detail screen with it. initView finds the views, hooks up the
 * refresh button and calls init, which runs CustomerReturnDetailTask. The content stays hidden
 * behind a progress dialog until the response arrives. On success the detail is stored, passed to
 * the optional callback, and handed to bindDetail. bindDetail fills the header, payment, goods,
 * totals and cancellation fields, and builds the goods list through bindGoods. On failure a toast
 * appears and the content stays hidden.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.CustomerReturnBillDetailAct;
import com.jalvonex.supercarstore.model.CheckDetail;
import com.jalvonex.supercarstore.model.CustomerReturnBillGoods;
import com.jalvonex.supercarstore.model.CustomerReturnDetail;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.ReturnInventoryIn;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.CustomerReturnDetailTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;

/**
 * The lint check is suppressed because of the constructor that takes a callback. An instance made
 * through the no-argument constructor has no callback, and onPostExecute checks for that null.
 */
@SuppressLint("ValidFragment")
public class CustomerReturnDetailFragment extends BaseProgressFragment implements View.OnClickListener{
	private static final String TAG = CustomerReturnDetailFragment.class.getSimpleName();
	private Activity activity;
	private ScrollView scrollView;
	private TextView stateText;
	private TextView carNumberText;
	private TextView billCodeText;
	private TextView creatorText;
	private TextView createDateText;
	private LinearLayout goodsLayout;
	private MyListView goodsList;
	private ViewHolderAdapter<CustomerReturnBillGoods> goodsAdapter;
	private TextView goodsCountText;
	private TextView originalTotalText;
	private TextView paidText;
	private LinearLayout payLayout;
	private TextView payDetailText;
	private TextView remarkText;
	private LinearLayout extraLayout;
	private TextView operatorText;
	private TextView returnDateText;
	private LinearLayout cancelLayout;
	private TextView cancelTimeText;
	private TextView cancelUserText;
	private TextView cancelReasonText;
	private Button refreshButton;

	/**
	 * Holds the bill from the last successful load. Every successful load replaces it.
	 */
	private CustomerReturnDetail detail;
	/**
	 * Optional listener that is told about each loaded detail. It is null when the no-argument
	 * constructor is used.
	 */
	private CustomerReturnBillDetailAct.CustomerReturnDetailCallback callback;

	public CustomerReturnDetailFragment() {
	}

	public CustomerReturnDetailFragment(CustomerReturnBillDetailAct.CustomerReturnDetailCallback callback) {
	    this.callback = callback;
    }
	
	@Override
	protected int getContentView() {
		return R.layout.customer_return_bill_detail_frag;
	}

	private void findViews(View v) {
		scrollView = (ScrollView)v.findViewById(R.id.sv_content);
		stateText = (TextView)v.findViewById(R.id.state_text_2);
		carNumberText = (TextView)v.findViewById(R.id.car_palte);
		billCodeText = (TextView)v.findViewById(R.id.bill_code_text);
		operatorText = (TextView)v.findViewById(R.id.operator_text_3);
		returnDateText = (TextView)v.findViewById(R.id.return_date_text);
		goodsLayout = (LinearLayout)v.findViewById(R.id.goods_layout_2);
		payLayout = (LinearLayout)v.findViewById(R.id.pay_layout_2);
		payDetailText = (TextView)v.findViewById(R.id.pay_detail_text);
		goodsList = (MyListView)v.findViewById(R.id.list_view_2);
		goodsCountText = (TextView)v.findViewById(R.id.goods_count_text);
		originalTotalText = (TextView)v.findViewById(R.id.original_total_text);
		paidText = (TextView)v.findViewById(R.id.paid_text);
		creatorText = (TextView)v.findViewById(R.id.creator_text);
		createDateText = (TextView)v.findViewById(R.id.create_date_text);
		remarkText = (TextView)v.findViewById(R.id.remark_tv);
		extraLayout = (LinearLayout)v.findViewById(R.id.extra_layout);
		cancelLayout = (LinearLayout)v.findViewById(R.id.cancel_layout_2);
		cancelTimeText = (TextView)v.findViewById(R.id.cancel_time_text);
		cancelUserText = (TextView)v.findViewById(R.id.cancel_user_text);
		cancelReasonText = (TextView)v.findViewById(R.id.cancel_reason_text);
		refreshButton = (Button)v.findViewById(R.id.btn_confirm);
	}

	private void setListener() {
		refreshButton.setOnClickListener(this);
	}

	public void init(){

		// The bill id is read from the intent on every call, so a refresh always requests the same
		// bill.
		String customerReturnBillId = activity.getIntent().getStringExtra("customerReturnBillId");
		InventoryRequest request = new InventoryRequest();
		request.customerReturnBillId = customerReturnBillId;
		CustomerReturnDetailTask requestTask = new CustomerReturnDetailTask(activity, new TaskListener<ResponseResult<CustomerReturnDetail>>() {
			@Override
			public void onPreExecute() {
				// The content is hidden during the request so that empty or stale fields are not
				// seen behind the dialog.
				scrollView.setVisibility(View.GONE);
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<CustomerReturnDetail> result) {
				dismissProgressDialog();
				boolean success = false;
				String errorMsg = activity.getString(R.string.common_request_failed);
				if (result == null) {
					success = false;
				} else if (result != null && !result.success) {
					success = false;
					errorMsg = result.msg;
				} else if(result != null && result.success){
					success = true;
					scrollView.setVisibility(View.VISIBLE);
					detail = result.resultObject;
					// The callback receives the detail before the views are bound. resultObject
					// may be null, and bindDetail then does nothing.
					if (callback != null) {
						callback.onDetailReceived(detail);
					}
					bindDetail(detail);
				}
				if (!success) {
					ToastUtils.showSampleToast(activity, errorMsg);
					scrollView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onProgressUpdate(String... paramArrayOfProgress) { }

		});
		requestTask.setRequest(request);
		requestTask.execute();
	}

    /**
     * Most fields are set only when a value is present, so a reload that lacks a value leaves the
     * earlier text in place. The creator and creation-date labels are always rewritten, falling
     * back to just their prefix.
     */
    private void bindDetail(CustomerReturnDetail detail){
		if(detail != null){
			if(!TextUtils.isEmpty(detail.carNumber)){
				carNumberText.setText(detail.carNumber);
			}
			if(!TextUtils.isEmpty(detail.customerReturnBillCode)){
				billCodeText.setText(detail.customerReturnBillCode);
			}
			if(detail.stateOption != null){
				stateText.setText(detail.stateOption.getDesc());
			}
			if(!TextUtils.isEmpty(detail.creatorName)){
				creatorText.setText("创建人：" + detail.creatorName);
			}else{
				creatorText.setText("创建人：");
			}
			if(!TextUtils.isEmpty(detail.dateCreate)){
				createDateText.setText("创建日期：" + detail.dateCreate);
			}else{
				createDateText.setText("创建日期：");
			}
			// Each payment becomes an optional bracketed type followed by a yuan-sign price, one
			// per line, with no newline after the last. For example, a typed check of 50 and an
			// untyped check of 20 give "(type)¥50" on the first line and "¥20" on the second.
			if(detail.checkDetails != null && detail.checkDetails.size() > 0){
				payLayout.setVisibility(View.VISIBLE);
				StringBuffer checkBuffer = new StringBuffer();
					int size = detail.checkDetails.size();
					for (int i = 0; i < size; i++) {
						CheckDetail check = detail.checkDetails.get(i);
						String payType = "";
						if(check.payTypeOption != null){
							payType = "(" + check.payTypeOption.getDesc() + ")";
						}
						String price = "¥" + check.price;
						if(i != detail.checkDetails.size() - 1){
							checkBuffer.append(payType + price + "\n");
						}else{
							checkBuffer.append(payType + price);
						}
						payDetailText.setText(checkBuffer.toString());
					}
			}else{
				payLayout.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(detail.operatorName)){
				operatorText.setText(detail.operatorName);
			}
			if(!TextUtils.isEmpty(detail.returnDate)){
				returnDateText.setText(detail.returnDate);
			}
			if(detail.returnGoods != null){
				goodsLayout.setVisibility(View.VISIBLE);
				bindGoods(detail.returnGoods);
				// Quantities are summed as a float so fractional amounts count. For example, 1.5
				// and 2 give 3.5 before formatting.
				float num = 0;
				for(CustomerReturnBillGoods goods : detail.returnGoods){
					num += goods.num;
				}
				goodsCountText.setText("共" + DecimalUtils.formatFloat(num) + "件");
				// The strike-through flag is ORed into the existing paint flags so the other flags
				// stay set. The original total is hidden only when paid is present and equals
				// total, and is shown otherwise.
				if(detail.total != null){
					originalTotalText.getPaint().setAntiAlias(true);
					originalTotalText.getPaint().setFlags(originalTotalText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					originalTotalText.setText("¥" + detail.total);
					if(detail.paid != null && detail.paid.equals(detail.total)){
						originalTotalText.setVisibility(View.GONE);
					}else{
						originalTotalText.setVisibility(View.VISIBLE);
					}
				}
				if(detail.paid != null){
					paidText.setText("¥" + detail.paid);
				}
			}else{
				goodsLayout.setVisibility(View.GONE);
			}
			// The remark and the cancel reason are set even when null. setText(null) then shows
			// empty text, which clears any earlier value.
			remarkText.setText(detail.remark);
			if(!TextUtils.isEmpty(detail.cancelTime)){
				cancelTimeText.setText(DateUtils.formatDotDateFromDateTime(detail.cancelTime));
			}
			if(!TextUtils.isEmpty(detail.cancelUserName)){
				cancelUserText.setText(detail.cancelUserName);
			}
			cancelReasonText.setText(detail.cancelReason);
		}
	}

	/**
	 * A new adapter is built on every load and replaces the previous one. The list is disabled so
	 * its rows do not react to touches.
	 */
	private void bindGoods(List<CustomerReturnBillGoods> data){
		goodsAdapter = new ViewHolderAdapter<CustomerReturnBillGoods>(activity, data, R.layout.inventory_purchase_bill_detail_list_item) {
            @Override
			public void convert(ViewHolder holder, final CustomerReturnBillGoods bean, int position) {
				LinearLayout rowLayout = (LinearLayout)holder.findView(R.id.select_store_room_location_act_id);
				RemoteImageView remote = (RemoteImageView)holder.findView(R.id.remote);
				TextView nameText = (TextView)holder.findView(R.id.client_name_2);
				TextView codeText = (TextView)holder.findView(R.id.code_text_2);
				TextView priceText = (TextView)holder.findView(R.id.price_text_2);
				TextView numText = (TextView)holder.findView(R.id.num_text);
				LinearLayout modifyLayout = (LinearLayout)holder.findView(R.id.modify_layout);
				TextView originalPriceText = (TextView)holder.findView(R.id.original_price_text);
				TextView modifyText = (TextView)holder.findView(R.id.state_text_2);
				TextView modifyStateText = (TextView)holder.findView(R.id.modify_state_text);
				LinearLayout inventoryLayout = (LinearLayout)holder.findView(R.id.inventory_layout);
				TextView inventoryText = (TextView)holder.findView(R.id.inventory_text);
				modifyLayout.setVisibility(View.GONE);
				// The default image is shown first, and loadUrl then fetches the thumbnail in its
				// place.
				remote.showResource(R.drawable.default_cache_image);
				remote.loadUrl(bean.thumbnail);
				if(!TextUtils.isEmpty(bean.goodsName)){
					// highlighted search matches arrive as </font> markup
					if(bean.goodsName.contains("</font>")){
						SpannableString string = TextFormatUtils.highlightRedText(bean.goodsName);
						if(string != null){
							nameText.setText(string);
						}
					}else{
						nameText.setText(bean.goodsName);
					}
				}else{
					nameText.setText(bean.goodsName);
				}
				codeText.setText(bean.goodsCode);
				priceText.setText(bean.returnPrice);
				numText.setText(DecimalUtils.formatFloat(bean.num));
				// INVISIBLE keeps the view's space in the row layout, where GONE would collapse
				// it.
				modifyText.setVisibility(View.INVISIBLE);
				inventoryLayout.setVisibility(View.VISIBLE);
				List<ReturnInventoryIn> inventoryIns = bean.returnInventoryIn;
				// Each stock entry is written as room, then "-" and location when present, then
				// the formatted quantity in brackets, one entry per line. For example, room A,
				// location B and quantity 2 become "A-B" followed by the formatted 2 in brackets.
				if(inventoryIns != null && inventoryIns.size() > 0){
					StringBuffer inventoryBuffer = new StringBuffer();
					int size = bean.returnInventoryIn.size();
					for(int i = 0; i < size; i++){
						ReturnInventoryIn returnInventoryIn = bean.returnInventoryIn.get(i);
						if(!TextUtils.isEmpty(returnInventoryIn.storeRoomName)){
							inventoryBuffer.append(returnInventoryIn.storeRoomName);
						}
						if(!TextUtils.isEmpty(returnInventoryIn.locationName)){
							inventoryBuffer.append("-" + returnInventoryIn.locationName);
						}
						inventoryBuffer.append("(" + DecimalUtils.formatFloat(returnInventoryIn.num) + ")");
						if(i != bean.returnInventoryIn.size() - 1){
							inventoryBuffer.append("\n");
						}
					}
					inventoryText.setText(inventoryBuffer.toString());
				}
			}
		};
		goodsList.setAdapter(goodsAdapter);
		goodsList.setEnabled(false);
	}

	@Override
	protected void initView(View v) {
		activity = getActivity();
		findViews(v);
		setListener();
		init();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The confirm button repeats the whole request and binding for the same bill.
		case R.id.btn_confirm:
			init();
			break;
		default:
			break;
		}
	}

}
