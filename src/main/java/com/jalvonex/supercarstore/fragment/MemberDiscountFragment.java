/*
 * Lets the user view and edit a member card's four discount groups: normal goods, normal services,
 * special goods and special services. init reads a MemberDetail from the activity's intent and
 * wraps each of its lists in a holder object. The public setters store a holder and show its icon
 * when the group has content. Clicking a group's text opens its editor through ActivityNavigator
 * with the current holder. The save button asks for confirmation, then sends the card id and the
 * groups through EditMemberCardDiscountTask. On success it posts a refresh message on EventBus,
 * returns the saved member as the activity result and finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsDiscountCategory;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceDiscountCategory;
import com.jalvonex.supercarstore.model.SpecialGoodsDiscount;
import com.jalvonex.supercarstore.model.SpecialServiceDiscount;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.EditMemberCardDiscountTask;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MemberDiscountFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = MemberDiscountFragment.class.getSimpleName();
	/**
	 * Host activity, set in initView and used for the intent, navigation, the confirm dialog and
	 * the returned result.
	 */
	private Activity activity;
	
	/**
	 * Each marker icon is shown only when its matching group has content, and is toggled by the
	 * four setters.
	 */
	private ImageView goodsDiscountIcon;
	private ImageView serviceDiscountIcon;
	private ImageView specialGoodsIcon;//特殊商品
	private ImageView specialServiceIcon;//特殊服务
	private TextView goodsDiscountView;
	private TextView serviceDiscountView;
	private TextView specialGoodsView;
	private TextView specialServiceView;
	private Button saveButton;
	
	/**
	 * Member read from the intent; saveMember needs it to be non-null because it reads its cardId.
	 */
	private MemberDetail member;
	/**
	 * Current holder for each group. Each is first built from member and can be replaced through
	 * the public setters.
	 */
	private GoodsDiscountCategory goodsDiscount;
	private ServiceDiscountCategory serviceDiscount;
	private SpecialGoodsDiscount specialGoodsDiscount;
	private SpecialServiceDiscount specialServiceDiscount;
	
	/**
	 * For the two normal groups, isModify is set only when their list is non-empty. That flag both
	 * shows the icon and decides whether saveMember sends the list. The special groups have no
	 * flag, so their icons follow list size alone.
	 */
	private void fillDiscountsFromMember(){
		if(member!=null){
			//普通商品折扣
			GoodsDiscountCategory goodsDiscountCategory = new GoodsDiscountCategory();
			goodsDiscountCategory.goodsDiscountCategoryList = member.cardGoodsDiscountCategoryList;
			if(goodsDiscountCategory.goodsDiscountCategoryList!=null&&goodsDiscountCategory.goodsDiscountCategoryList.size()>0){
				goodsDiscountCategory.isModify = true;
			}
			setGoodsDiscountCategory(goodsDiscountCategory);
			//普通服务折扣
			ServiceDiscountCategory serviceDiscountCategory = new ServiceDiscountCategory();
			serviceDiscountCategory.serviceDiscountCategoryList = member.cardServiceDiscountCategoryList;
			if(serviceDiscountCategory.serviceDiscountCategoryList!=null&&serviceDiscountCategory.serviceDiscountCategoryList.size()>0){
				serviceDiscountCategory.isModify = true;
			}
			setServiceDiscountCategory(serviceDiscountCategory);
			//特殊商品
			SpecialGoodsDiscount specialGoodsDiscount = new SpecialGoodsDiscount();
			specialGoodsDiscount.specialGoodsList = member.specialDiscountOrMemberPriceGoodsList;
			setSpecialGoodsDiscount(specialGoodsDiscount);
			//特殊服务
			SpecialServiceDiscount specialServiceDiscount = new SpecialServiceDiscount();
			specialServiceDiscount.specialServiceList = member.specialDiscountOrMemberPriceServiceList;
			setSpecialServiceDiscount(specialServiceDiscount);
		}
	}
	
	private void init(){
		Intent intent = activity.getIntent();
		// When the extra is absent, nothing is filled: every holder stays null and the icons keep
		// their layout state.
		member = (MemberDetail)intent.getSerializableExtra("MemberDetail");
		if(member!=null){
			fillDiscountsFromMember();
		}
	}
	
	private void setListener(){
		goodsDiscountView.setOnClickListener(this);
		serviceDiscountView.setOnClickListener(this);
		specialGoodsView.setOnClickListener(this);
		specialServiceView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}
	
	private void bindViews(View view){
		goodsDiscountIcon = (ImageView) view.findViewById(R.id.goods_icon);
		serviceDiscountIcon = (ImageView) view.findViewById(R.id.service_icon);
		specialGoodsIcon = (ImageView) view.findViewById(R.id.special_goods_icon);
		specialServiceIcon =(ImageView) view.findViewById(R.id.special_service_icon);
		goodsDiscountView = (TextView) view.findViewById(R.id.tv_member_discount_goods_discount);
		serviceDiscountView = (TextView) view.findViewById(R.id.tv_member_discount_service_discount);
		specialGoodsView = (TextView) view.findViewById(R.id.tv_member_special_goods);
		specialServiceView = (TextView) view.findViewById(R.id.tv_member_special_service);
		saveButton = (Button) view.findViewById(R.id.btn_save);
	}
	
	/**
	 * Builds an edit request that holds only cardId and the discount groups. Special lists are
	 * always sent, copied into new lists, and are empty when unset. Normal categories are sent
	 * only when their holder is marked modified; otherwise those fields keep the defaults of a new
	 * MemberDetail.
	 */
	public void saveMember(){
		MemberDetail memberEdit = new MemberDetail();
		memberEdit.cardId = member.cardId;
		//特殊商品
		ArrayList<GoodsBillDetail> specialGoodsList = new ArrayList<GoodsBillDetail>();
		if(specialGoodsDiscount!=null
				&&specialGoodsDiscount.specialGoodsList!=null 
				&&specialGoodsDiscount.specialGoodsList.size()>0){
			specialGoodsList.addAll(specialGoodsDiscount.specialGoodsList);
		}
		memberEdit.specialDiscountOrMemberPriceGoodsList = specialGoodsList;
		//特殊服务
		ArrayList<ServiceBillDetail> specialServiceList = new ArrayList<ServiceBillDetail>();
		if(specialServiceDiscount!=null
				&&specialServiceDiscount.specialServiceList!=null
				&&specialServiceDiscount.specialServiceList.size()>0){
			specialServiceList.addAll(specialServiceDiscount.specialServiceList);
		}
		memberEdit.specialDiscountOrMemberPriceServiceList = specialServiceList;
		//普通商品
		if(goodsDiscount!=null 
				&& goodsDiscount.isModify){
			memberEdit.cardGoodsDiscountCategoryList = goodsDiscount.goodsDiscountCategoryList;
		}
		//普通服务
		if(serviceDiscount!=null
				&&serviceDiscount.isModify){
			memberEdit.cardServiceDiscountCategoryList = serviceDiscount.serviceDiscountCategoryList;
		}

		EditMemberCardDiscountTask editMemberTask = 
				new EditMemberCardDiscountTask(activity,new TaskListener<ResponseResult<MemberDetail>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}
					@Override
					public void onPostExecute(ResponseResult<MemberDetail> result) {
						dismissProgressDialog();
						boolean success = false;
						String msg = activity.getString(R.string.toast_network_error);
						if(result!=null){
							msg = result.msg;
							if(result.success){
								success = true;
								// On success, "refresh_member_data_action" is posted on the
								// default EventBus. The returned member then goes back to the
								// caller under the "MemberDetail" extra before the activity
								// closes.
								EventMessage message = new EventMessage();
								message.setAction("refresh_member_data_action");
								EventBus.getDefault().post(message);
								Intent data=new Intent();
								data.putExtra("MemberDetail", result.resultObject);
								activity.setResult(Activity.RESULT_OK, data);
								activity.finish();
							}
						}
						// A failure keeps the screen open and toasts the server message, or the
						// network-error text when no result came back.
						if(!success){
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void onProgressUpdate(String... values) {
						
					}
				});
		editMemberTask.setRequest(memberEdit);
		editMemberTask.execute(new String[0]);
	}
	
	/**
	 * Stores the holder even when it is null. The icon shows only for a non-null holder with
	 * isModify set.
	 */
	public void setGoodsDiscountCategory(GoodsDiscountCategory goodsDiscount){
		this.goodsDiscount = goodsDiscount;
		if(goodsDiscount!= null 
				&& goodsDiscount.isModify){
			goodsDiscountIcon.setVisibility(View.VISIBLE);
		}else{
			goodsDiscountIcon.setVisibility(View.GONE);
		}
	}
	
	public void setServiceDiscountCategory(ServiceDiscountCategory serviceDiscount){
		this.serviceDiscount = serviceDiscount;
		if(serviceDiscount!= null 
				&& serviceDiscount.isModify){
			serviceDiscountIcon.setVisibility(View.VISIBLE);
		}else{
			serviceDiscountIcon.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_member_discount;
	}

	/**
	 * activity must be set before init reads the intent, and the views must be bound before init's
	 * setters toggle the icons.
	 */
	@Override
	protected void initView(View view) {
		activity = getActivity();
		bindViews(view);
		setListener();
		init();
	}

	/**
	 * The icon shows only for a non-empty special goods list; a null holder or a null list hides
	 * it.
	 */
	public void setSpecialGoodsDiscount(SpecialGoodsDiscount specialGoodsDiscount){
		this.specialGoodsDiscount = specialGoodsDiscount;
		if(specialGoodsDiscount!= null 
				&& specialGoodsDiscount.specialGoodsList!=null
				&& specialGoodsDiscount.specialGoodsList.size()>0){
			specialGoodsIcon.setVisibility(View.VISIBLE);
		}else{
			specialGoodsIcon.setVisibility(View.GONE);
		}
	}
	
	public void setSpecialServiceDiscount(SpecialServiceDiscount specialServiceDiscount){
		this.specialServiceDiscount = specialServiceDiscount;
		if(specialServiceDiscount!= null 
				&& specialServiceDiscount.specialServiceList!=null
				&& specialServiceDiscount.specialServiceList.size()>0){
			specialServiceIcon.setVisibility(View.VISIBLE);
		}else{
			specialServiceIcon.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_member_discount_goods_discount:
			//普通商品折扣
			ActivityNavigator.openMemberNormalGoodsDiscountEdit(activity, goodsDiscount,true);
			break;
		case R.id.tv_member_discount_service_discount:
			//普通服务折扣
			ActivityNavigator.openMemberNormalServiceDiscountEdit(activity, serviceDiscount,true);
			break;
		case R.id.tv_member_special_goods:
			//特殊商品
			ActivityNavigator.openMemberSpecialGoodsDiscountEdit(activity, specialGoodsDiscount, true);
			break;
		case R.id.tv_member_special_service:
			//特殊服务
			ActivityNavigator.openMemberSpecialServiceDiscountEdit(activity, specialServiceDiscount, true);
			break;
		case R.id.btn_save:
			showSaveConfirmDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * Created on the first save tap and reused on every later one.
	 */
	private ConfirmDialog<Void> saveDialog;
	private ConfirmDialog.ConfirmListener<Void> dialogCallback = new ConfirmDialog.ConfirmListener<Void>() {
		@Override
		public void onConfirm(Void... params) {
			// Confirming runs the save; cancelling does nothing.
			saveMember();
		}
		@Override
		public void onCancelClick() {
			
		}
	};
	public void showSaveConfirmDialog() {
		// The isShowing check stops a repeated tap from calling show again on a dialog that is
		// already open.
		if(saveDialog==null){
			saveDialog = new ConfirmDialog<Void>(activity, "", dialogCallback, new Void[0]);
			saveDialog.setMessage("确认保存？");
		}
		if(!saveDialog.isShowing()){
			saveDialog.show();
		}
	}
}
