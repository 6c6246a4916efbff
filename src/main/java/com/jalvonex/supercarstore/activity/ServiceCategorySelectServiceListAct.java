/*
 * Shows a service-picking fragment under a title bar that has a Done button with the running
 * quantity total and, for ACL code "19", a button to create a service. On Done, the fragment's
 * selection is appended to result and split into cloud-only items (cloud item id but no local
 * service id) and local items. Cloud-only items are first turned into local records by
 * DownloadLocalServiceTask, which copies quantities and time spans back onto them. The combined
 * list is then posted on EventBus as "add_item_action" with the intent's type, and the activity
 * finishes. A failed or empty download resets the lists and submitted so Done can be tapped again.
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
import com.jalvonex.supercarstore.fragment.GoodsServiceSelectFragment;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrService;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

import app.task2.DownloadLocalServiceTask;

import app.util3.DecimalUtils;
import app.util3.DateUtils;

/**
 * @functon 服务列表页
 */
public class ServiceCategorySelectServiceListAct extends TitleWithLeftIconFragAct {
	/**
	 * Assigned in initView and used as the Context for navigation, the download task and toasts.
	 */
	private Activity activity;
	/**
	 * Created once and returned as the page content, so every call below talks to the same
	 * fragment instance.
	 */
	private GoodsServiceSelectFragment serviceFragment = new GoodsServiceSelectFragment();
	/**
	 * Accumulates the selection to send; mergeResult appends into it, and both dispatch outcomes
	 * replace it with a new object.
	 */
	private SelectGoodsOrServicesResult result = new SelectGoodsOrServicesResult();
	/**
	 * Read from the intent extra "type" (default 0); values 7 and 8 choose the time span given to
	 * downloaded services, and it is forwarded in the posted event.
	 */
	private int type;
	
	/**
	 * Filled by dispatchResult from result; cleared again on the failure path so a retry does not
	 * pile up entries.
	 */
	private List<ServiceBillDetail> cloudServices = new ArrayList<ServiceBillDetail>();
	private List<ServiceBillDetail> localServices = new ArrayList<ServiceBillDetail>();
	/**
	 * Set on a Done tap and cleared again when the download leaves the page open, so
	 * confirmSelection runs at most once per attempt.
	 */
	private boolean submitted;
	/**
	 * Static so it can be reached outside this instance; onDestroy nulls it only when it was
	 * inflated by the instance being destroyed.
	 */
	public static TextView doneButton;
	
	private void findViews() {
		
	}
	
	private void bindListeners() {
		
	}
	
	private void addShareButton() {
		// Tapping passes the fragment's current search text as the title of a new service in the
		// editor.
		ImageButton addButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.ui3_title_dots_view, null);
		addButton.setImageResource(R.drawable.add_service_btn);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = serviceFragment.getSearchText();
				ActivityNavigator.openServiceEditWithDetail(activity, null, null, null, title, "", false);
			}
		});
		setSlotView(addButton, 0, true);
	}
	
	private void addDoneButton() {
		LinearLayout doneButtonLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ui3_title_text_view, null);
		doneButton = (TextView) doneButtonLayout.findViewById(R.id.actionWord);
		doneButton.setText("完成");
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!submitted) {
					submitted = true;
					confirmSelection();
				}
			}
		});
		
		setSlotView(doneButtonLayout, 1, true);
		// Each selection change recomputes the total for the label and posts the full current
		// selection. For example, services with num 1 and 2.5 give a total of 3.5.
		serviceFragment.setSelectionListener(new GoodsServiceSelectFragment.SelectionListener() {
			@Override
			public void onSelectionChanged(Map<String, ServiceBillDetail> services) {
				SelectGoodsOrServicesResult selectGoodsOrServicesResult = serviceFragment.buildSelectedResult();
				float totalNum = calculateTotalNum(selectGoodsOrServicesResult);
				doneButton.setText("完成("+DecimalUtils.formatFloat(totalNum)+")");
				EventMessage msg = new EventMessage();
				msg.setAction(ReceptionAddItemAct.UPDATE_ADD_ITEM_ACTION);
				msg.putObject("SelectGoodsOrServicesResult", selectGoodsOrServicesResult);
				EventBus.getDefault().post(msg);
			}
		});
	}
	
	private void confirmSelection() {
		// The keyboard is hidden first, then the selection is built, appended to result and
		// dispatched.
		serviceFragment.hideKeyboard();
		SelectGoodsOrServicesResult resultFromFragment = serviceFragment.buildSelectedResult();
		mergeResult(resultFromFragment);
		dispatchResult();
	}

	/**
	 * A null fragment result or a null services list leaves result unchanged; otherwise the
	 * services are appended without removing duplicates, and the list is created if it is still
	 * null.
	 */
	private void mergeResult(SelectGoodsOrServicesResult resultFromFragment) {
		if(resultFromFragment != null) {
			List<ServiceBillDetail> services = resultFromFragment.services;
			if(services != null) {
				List<ServiceBillDetail> resultServices = result.services;
				if(resultServices==null) {
					result.services = new ArrayList<ServiceBillDetail>();
					result.services.addAll(resultFromFragment.services);
				} else {
					resultServices.addAll(services);
				}
			}
		}
	}
	
	private void dispatchResult() {
		if(result != null) {
			List<ServiceBillDetail> services = result.services;
			if(services != null) {
				for(ServiceBillDetail serviceMeal: services) {
					// An item goes to cloudServices only when its cloudServiceItemId is non-empty
					// and its serviceId is empty. For example, cloud id "c1" with no service id is
					// cloud; an item with both ids, or with no cloud id, counts as local.
					if(!TextUtils.isEmpty(serviceMeal.cloudServiceItemId) && TextUtils.isEmpty(serviceMeal.serviceId)) {
						cloudServices.add(serviceMeal);
					} else {
						localServices.add(serviceMeal);
					}
				}
			}
		}
		
		if(cloudServices.size()>0) {
			DownloadToLocalGoodsOrServiceRequest request = new DownloadToLocalGoodsOrServiceRequest();
			request.cloudDatas = new ArrayList<DownloadToLocalGoodsOrService>();
			for(ServiceBillDetail serviceMeal: cloudServices) {
				DownloadToLocalGoodsOrService downloadToLocalGoodsOrService = new DownloadToLocalGoodsOrService();
				if(!TextUtils.isEmpty(serviceMeal.cloudServiceItemId)) {
					downloadToLocalGoodsOrService.cloudServiceItemId = serviceMeal.cloudServiceItemId;
				}
				request.cloudDatas.add(downloadToLocalGoodsOrService);
			}
			
			// The task returns local records for the cloud items; its callbacks show and dismiss
			// the progress dialog.
			DownloadLocalServiceTask downloadLocalServiceTask = new DownloadLocalServiceTask(activity, new TaskListener<ResponseResult<List<ServiceBillDetail>>>() {

				@Override
				public void onPreExecute() {
					showProgressDialog();
				}

				@Override
				public void onPostExecute(
						ResponseResult<List<ServiceBillDetail>> response) {
					dismissProgressDialog();
					// Used when the response is null; otherwise the server's message replaces it.
					String msg = activity.getString(R.string.base_http_error_tip);
					boolean success = false;
					if (response != null) {
						msg = response.msg;
						success = response.success;
						if(success){
							// Success with an empty or null list skips this block and falls
							// through to the reset below without a toast.
							if(response.resultObject != null && response.resultObject.size()>0){
								List<ServiceBillDetail> addedServiceBillDetails = response.resultObject;
                                for(ServiceBillDetail addedServiceBillDetail:addedServiceBillDetails){
									for(ServiceBillDetail cloudServiceBillDetail:cloudServices){
										// Matches on cloudServiceItemId and copies the picked
										// quantity onto the downloaded record, marks it counted,
										// and sets a forever span for type 7 or a limited span for
										// type 8; other types keep the record's own span.
										if(!TextUtils.isEmpty(cloudServiceBillDetail.cloudServiceItemId) && cloudServiceBillDetail.cloudServiceItemId.equals(addedServiceBillDetail.cloudServiceItemId)){
											addedServiceBillDetail.num = cloudServiceBillDetail.num;
											addedServiceBillDetail.isNumCountless = false;
											if(type == 7){
												addedServiceBillDetail.timeSpan = DateUtils.foreverTimeSpan();
											}else if(type == 8){
												addedServiceBillDetail.timeSpan = DateUtils.nonForeverTimeSpan();
											}
										}
									}
								}
								// The downloaded records replace the cloud entries, so the posted
								// list holds them first, followed by the local items.
								cloudServices.clear();
								cloudServices.addAll(addedServiceBillDetails);
								result = new SelectGoodsOrServicesResult();
								result.services = new ArrayList<ServiceBillDetail>();
								result.services.addAll(cloudServices);
								if(localServices.size()>0){
									result.services.addAll(localServices);
								}

								EventMessage eventMessage = new EventMessage();
								eventMessage.setAction("add_item_action");
								eventMessage.putObject("SelectGoodsOrServicesResult", result);
								eventMessage.putObject("type", type);
								EventBus.getDefault().post(eventMessage);
								finish();
								return;
							}
						}
					}
					if(!success){
						ToastUtils.showSampleToast(activity,msg);
					}
					// Clearing both lists and result and releasing submitted lets the next Done
					// tap start from a clean state.
					cloudServices.clear();
					localServices.clear();
					result = new SelectGoodsOrServicesResult();
					submitted = false;
				}

				@Override
				public void onProgressUpdate(String... progress) {
					
				}
			});
			downloadLocalServiceTask.setRequest(request);
			downloadLocalServiceTask.execute();
		}else{
			// With no cloud items nothing needs downloading; the local items are posted directly,
			// and an empty list is still posted if nothing was chosen.
			result = new SelectGoodsOrServicesResult();
			result.services = new ArrayList<ServiceBillDetail>();
			if(localServices.size()>0){
				result.services.addAll(localServices);
			}

			EventMessage eventMessage = new EventMessage();
			eventMessage.setAction("add_item_action");
			eventMessage.putObject("SelectGoodsOrServicesResult", result);
			eventMessage.putObject("type", type);
			EventBus.getDefault().post(eventMessage);
			finish();
		}
	}

	/**
	 * Adds the num of every goods and service entry; a null result or null lists contribute 0. For
	 * example, one goods entry of 2 and services of 1 and 0.5 give 3.5.
	 */
	private float calculateTotalNum(SelectGoodsOrServicesResult result) {
		float totalNum = 0;
		if(result != null) {
			List<GoodsBillDetail> goods = result.goods;
			if(goods != null && goods.size()>0) {
				for(GoodsBillDetail goodsBillDetail: result.goods) {
					totalNum += goodsBillDetail.num;
				}
			}
			List<ServiceBillDetail> services = result.services;
			if(services != null && services.size()>0) {
				for(ServiceBillDetail serviceItem: result.services) {
					totalNum += serviceItem.num;
				}
			}
		}
		
		return totalNum;
	}
	
	/**
	 * The intent's SelectGoodsOrServicesResult is used here only to label the Done button with its
	 * total; it is not merged into result.
	 */
	private void updateTitle() {
		type = activity.getIntent().getIntExtra("type",0);
		SelectGoodsOrServicesResult selectGoodsOrServicesResult = (SelectGoodsOrServicesResult) activity.getIntent().getSerializableExtra("SelectGoodsOrServicesResult");
		addDoneButton();
		if(LocalStore.getAclSet().contains("19")) {
			addShareButton();
		}
		if(selectGoodsOrServicesResult != null) {
			float totalNum = calculateTotalNum(selectGoodsOrServicesResult);
			doneButton.setText("完成("+DecimalUtils.formatFloat(totalNum)+")");
		}
	}

	@Override
	protected String getPageTitle() {
		return "选择服务";
	}
	
	@Override
	protected Fragment getContentFragment() {
		return serviceFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or other results are ignored.
		switch (resultCode) {
			// Any result other than RESULT_OK returns before the request code is looked at.
			case RESULT_OK:
				break;
			default:
				return;
		}
		
		switch (requestCode) {
			// Request 11 returns a category and sub-category, which become the fragment's list
			// filter.
			case 11:
				if(data == null) {
					return;
				}
				
				if(serviceFragment != null) {
					ServiceCategory serviceCategory = (ServiceCategory) data.getSerializableExtra("category");
					ServiceSubCategory serviceSubCategory = (ServiceSubCategory) data.getSerializableExtra("subCategory");
					serviceFragment.setCategoryFilter(serviceCategory, serviceSubCategory);
				}
				
				break;
			// Request 88 returns one ServiceBillDetail, which is added to the fragment's
			// selection.
			case 88:
				if(data == null) {
					return;
				}

				ServiceBillDetail service = (ServiceBillDetail) data.getSerializableExtra("ServiceBillDetail");
				if(service != null) {
					serviceFragment.addSelectedService(service);
				}
				
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is needed for the @Subscribe method below and is undone in onDestroy.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if(doneButton != null && doneButton.getContext() == this) {
			doneButton = null;
		}
	}
	
	@Subscribe
	public void onEventMainThread(EventMessage event) { 
		if(event==null)
			return;
		String action = event.getAction();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initView() {
		super.initView();
		// activity must be assigned before updateTitle, which reads the intent through it.
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}
}
