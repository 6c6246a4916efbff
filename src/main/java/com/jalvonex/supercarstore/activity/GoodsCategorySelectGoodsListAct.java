/*
 * Hosts SelectGoodsFragment as a goods picker and turns the picked items into an "add_item_action"
 * EventBus message. initView reads the intent extras (type, cardId, carId and an initial result)
 * and builds the title-bar buttons. Every change in the fragment relabels the finish button with
 * the total quantity and posts an update event. Tapping finish splits the selection into items
 * that need no download and cloud items. It downloads the cloud ones through DownloadGoodsTask,
 * copies the picked quantities onto the downloaded records, then posts the merged list and
 * finishes.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.SelectGoodsFragment;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrService;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

import app.task2.DownloadGoodsTask;

import app.util3.DecimalUtils;
import app.util3.DateUtils;

public class GoodsCategorySelectGoodsListAct extends TitleWithLeftIconFragAct{
	private Activity activity;
	private SelectGoodsFragment selectFragment = new SelectGoodsFragment();
	/**
	 * Static, so it holds the label of the most recently built instance; it is null until
	 * addFinishButton runs, which is why updateTitle calls that method before setting the initial
	 * count.
	 */
	public static TextView finishText;
	/**
	 * Copied from the "type" extra and sent back with the result; values 7 and 8 also pick the
	 * time span given to downloaded goods.
	 */
	private int itemType;
	private String cardId;
	private String carId;
	private SelectGoodsOrServicesResult selectedResult;
	/**
	 * Selected items that carry a cloud id and no local goodsId; after a successful download its
	 * contents are replaced by the downloaded records.
	 */
	private List<GoodsBillDetail> goodsList = new ArrayList<GoodsBillDetail>();
	/**
	 * Selected items that need no download. Both lists are only appended to by collecetGoods and
	 * are cleared when the download fails, so a retry starts empty.
	 */
	private List<GoodsBillDetail> unbindedGoodsList = new ArrayList<GoodsBillDetail>();
	private boolean submit;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onEventMainThread(EventMessage eventMessage) {  
		if(eventMessage == null) return;
		String action = eventMessage.getAction();
		if(action == null) return;
	}
	
	@Override  
    public void onResume() {  
        super.onResume();  
    }   

	@Override
    public void onPause() {
    	super.onPause();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled: request 1009 adds the returned GoodsBillDetail to
		// the selection, and request 1111 applies the returned filter to the fragment; a missing
		// intent or extra is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1009:
				if(data == null) return;
				GoodsBillDetail gbd = (GoodsBillDetail)data.getSerializableExtra("GoodsBillDetail");
				if(gbd != null){
					selectFragment.addGoods(gbd);
				}
				break;
			case 1111:
				if(data == null) return;
				CommonFilterSelectGoodsInfo goodsInfo = (CommonFilterSelectGoodsInfo)data.getSerializableExtra("CommonFilterSelectGoodsInfo");
				if(goodsInfo != null){
					selectFragment.setFilter(goodsInfo);
				}
				break;
			}
			break;
		default:

			break;
		}

	}
	
	/**
	 * Added only when the ACL set holds the code checked in updateTitle; a tap opens the goods
	 * editor prefilled with the fragment's current search text and cardId.
	 */
	private void addCloudGoodsButton(){
		ImageButton cloudGoodsButton = (ImageButton)LayoutInflater.from(this).inflate(R.layout.layout_title_imagebtn, null);
		cloudGoodsButton.setImageResource(R.drawable.cloudgoods_btn_bg);		
		cloudGoodsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = selectFragment.getSearchText();
				ActivityNavigator.openGoodsEditWithDetail(activity, null, null, null, name,true,cardId,null);
			}
		});
		this.setSlotView(cloudGoodsButton, 0, true);
	}
	
	private void addFinishButton(){
		LinearLayout finishLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.layout_right_txtbtn_in_titlebar, null);
		finishText = (TextView)finishLayout.findViewById(R.id.right_txt_btn);		
		finishText.setText("完成");
		finishText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// submit blocks repeated taps and is cleared only when the cloud goods download
				// fails, so the selection can be finished again.
				if(!submit){
					submit = true;
					addFinishAction();
				}
			}
		});
		this.setSlotView(finishLayout, 1, true);
		
		// Each selection change rebuilds the result, relabels the finish button with the summed
		// quantity and posts UPDATE_ADD_ITEM_ACTION carrying that result.
		selectFragment.setOnSelectedListener(new SelectGoodsFragment.OnSelectedGoodsListener() {
			@Override
			public void onGoodsChanged(Map<String, GoodsBillDetail> goodsMap) {
				SelectGoodsOrServicesResult result = selectFragment.buildResult();
				float nums = getNums(result);
				finishText.setText("完成("+DecimalUtils.formatFloat(nums)+")");
				EventMessage eventMessage = new EventMessage();
				eventMessage.setAction(ReceptionAddItemAct.UPDATE_ADD_ITEM_ACTION);
				eventMessage.putObject("SelectGoodsOrServicesResult",result);
				EventBus.getDefault().post(eventMessage);
			}
		});
	}
	
	/**
	 * The test reads (no cloudGoodsId and no cloudTagId) or has goodsId. So an item with goodsId
	 * "g1" stays unbound even with a cloud id, while one with only cloudTagId "t1" goes to
	 * goodsList with price reset to referencePrice. A null result or goods list adds nothing.
	 */
	private void collecetGoods(SelectGoodsOrServicesResult result){
		if(result == null){
			return;
		}
		List<GoodsBillDetail> list = result.goods;
		if(list == null){
			return;
		}
		for(GoodsBillDetail detail:list){
			if(TextUtils.isEmpty(detail.cloudGoodsId)&&TextUtils.isEmpty(detail.cloudTagId)||!TextUtils.isEmpty(detail.goodsId)){
				unbindedGoodsList.add(detail);
			}else{
				detail.price = detail.referencePrice;
				goodsList.add(detail);
			}
		}
	}
	
	private void addFinishAction(){
		selectFragment.hideKeyboard();
		EventMessage eventMessage = new EventMessage();
		eventMessage.setAction(ReceptionAddItemAct.RECEPTION_FINISH_ACTION);
		EventBus.getDefault().post(eventMessage);
		SelectGoodsOrServicesResult result = selectFragment.buildResult();
		collecetGoods(result);
		// Without cloud items no download is needed: the result holds just the unbound items,
		// possibly an empty list, and is posted with the type before finishing.
		if(goodsList != null && goodsList.size() > 0){
			doDownloadGoods();
		}else{
			selectedResult = new SelectGoodsOrServicesResult();
			selectedResult.goods = new ArrayList<GoodsBillDetail>();
			
			if(unbindedGoodsList != null && unbindedGoodsList.size() > 0){
				selectedResult.goods.addAll(unbindedGoodsList);
			}
			EventMessage secondMessage = new EventMessage();
			secondMessage.setAction("add_item_action");
			secondMessage.putObject("SelectGoodsOrServicesResult", selectedResult);
			secondMessage.putObject("type", itemType);
			EventBus.getDefault().post(secondMessage);
			finish();
		}
	}
	
	private void doDownloadGoods(){
		DownloadToLocalGoodsOrServiceRequest request = buildDownloadGoodsRequest();
		DownloadGoodsTask gettingGoodsTask = new DownloadGoodsTask(activity,
				new TaskListener<ResponseResult<List<GoodsBillDetail>>>() {

					@Override
					public void onPostExecute(ResponseResult<List<GoodsBillDetail>> result) {
						// Stays false unless the call succeeds with at least one record, so a
						// success carrying an empty or null list takes the failure path below.
						boolean succeed = false;
						String message = getString(R.string.load_fail_prompt);
						if (result != null) {
							message = result.msg;							
							if (result.success) {
								if(result.resultObject != null && result.resultObject.size() > 0){
									// This local list is the downloaded one and shadows the field;
									// the field, reached through the outer this, still holds the
									// selected cloud items here.
									List<GoodsBillDetail> goodsList = result.resultObject;
									// For each downloaded record, a selected item with the same
									// cloudGoodsId, or failing that the same cloudTagId, supplies
									// its num and makes the count finite. Type 7 or 8 also sets a
									// forever or non-forever span. Example: picked cloudGoodsId c1
									// with num 3 gives the downloaded c1 record num 3.
									for(GoodsBillDetail detail:result.resultObject){
										for(GoodsBillDetail detail2:GoodsCategorySelectGoodsListAct.this.goodsList){
											if(!TextUtils.isEmpty(detail2.cloudGoodsId)&&detail2.cloudGoodsId.equals(detail.cloudGoodsId)){
												detail.num = detail2.num;
												detail.isNumCountless = false;
												
												if(itemType == 7){
													detail.timeSpan = DateUtils.foreverTimeSpan();
												}else if(itemType == 8){
													detail.timeSpan = DateUtils.nonForeverTimeSpan();
												}
												
											}else if(!TextUtils.isEmpty(detail2.cloudTagId)&&detail2.cloudTagId.equals(detail.cloudTagId)){
												detail.num = detail2.num;
												detail.isNumCountless = false;
												
												if(itemType == 7){
													detail.timeSpan = DateUtils.foreverTimeSpan();
												}else if(itemType == 8){
													detail.timeSpan = DateUtils.nonForeverTimeSpan();
												}
											}
										}
									}
									// The field now holds downloaded records, so the posted result
									// lists them first, followed by the unbound items.
									GoodsCategorySelectGoodsListAct.this.goodsList.clear();
									GoodsCategorySelectGoodsListAct.this.goodsList.addAll(goodsList);
									
									selectedResult = new SelectGoodsOrServicesResult();
									selectedResult.goods = new ArrayList<GoodsBillDetail>();
									
									if(goodsList != null && goodsList.size() > 0){
										selectedResult.goods.addAll(GoodsCategorySelectGoodsListAct.this.goodsList);
									}
									if(unbindedGoodsList != null && unbindedGoodsList.size() > 0){
										selectedResult.goods.addAll(unbindedGoodsList);
									}
									EventMessage secondMessage = new EventMessage();
									secondMessage.setAction("add_item_action");
									secondMessage.putObject("SelectGoodsOrServicesResult", selectedResult);
									secondMessage.putObject("type", itemType);
									EventBus.getDefault().post(secondMessage);
									finish();
									succeed = true;
								}
							}
						}

						// The failure path closes the dialog and shows the server message, or
						// load_fail_prompt when no response came. It also resets both lists and
						// submit, so another tap on finish rebuilds the selection from scratch.
						if (!succeed) {
							dismissProgressDialog();
							ToastUtils.showSampleToast(activity, message);
							GoodsCategorySelectGoodsListAct.this.goodsList.clear();
							unbindedGoodsList.clear();
							submit = false;
						}
					}

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... progresses) {
						
					}
		});
		gettingGoodsTask.setDownloadRequest(request);
		gettingGoodsTask.execute();
	}
	
	/**
	 * Sends only the two cloud ids of each goodsList item, in list order; carId is added when the
	 * intent supplied a non-empty one.
	 */
	private DownloadToLocalGoodsOrServiceRequest buildDownloadGoodsRequest(){
		DownloadToLocalGoodsOrServiceRequest result = new DownloadToLocalGoodsOrServiceRequest();
		result.cloudDatas = new ArrayList<DownloadToLocalGoodsOrService>();
		for(GoodsBillDetail detail:goodsList){
			DownloadToLocalGoodsOrService cloudData = new DownloadToLocalGoodsOrService();
			cloudData.cloudGoodsId = detail.cloudGoodsId;
			cloudData.cloudTagId = detail.cloudTagId;
			result.cloudDatas.add(cloudData);
		}
		if(!TextUtils.isEmpty(carId)){
			result.carId = carId;
		}
		return result;
	}
	
	/**
	 * Null lists count as empty. Example: goods nums 1.5 and 2 plus a service num 1 give 4.5.
	 */
	private float getNums(SelectGoodsOrServicesResult result){
		float nums = 0;
		if(result == null) return nums;
		if(result.goods != null && result.goods.size() > 0){
			for(GoodsBillDetail b:result.goods){
				nums += b.num;
			}
		}
		if(result.services != null && result.services.size() > 0){
			for(ServiceBillDetail d:result.services){
				nums += d.num;
			}
		}
		return nums;
	}
	
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();		
		updateTitle();
	}

	private void findViews() {

	}

	private void bindListeners() {

	}

	/**
	 * Extras are read before the buttons are built, since their click handlers use cardId and
	 * itemType; an initial result sets the finish label's count.
	 */
	private void updateTitle(){
		itemType = activity.getIntent().getIntExtra("type", 0);
		cardId = activity.getIntent().getStringExtra("cardId");
		carId = activity.getIntent().getStringExtra("carId");
		SelectGoodsOrServicesResult result = (SelectGoodsOrServicesResult)activity.getIntent().getSerializableExtra("SelectGoodsOrServicesResult");
		
		addFinishButton();
		if(LocalStore.getAclSet().contains("19")){
			addCloudGoodsButton();
		}

		if(result != null){
			float nums = getNums(result);
			finishText.setText("完成("+DecimalUtils.formatFloat(nums)+")");
		}
	}

	@Override
	protected String getDefaultTitle() {
		return "选择商品";
	}

	@Override
	protected Fragment getContentFragment() {
		return selectFragment;
	}
}
