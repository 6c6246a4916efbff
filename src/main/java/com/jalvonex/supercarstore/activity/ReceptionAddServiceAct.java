/*
 * Lets the user pick services from the member, all and common tabs of a CarBillsFragment and
 * returns them through EventBus. On finish it posts the extra selections once, merges the all and
 * common selections into resultHolder, and splits those into local lines and cloud-only lines.
 * DownloadLocalServiceTask first downloads the cloud-only lines into local services, and the
 * chosen quantity and price are kept on them. A single add_item_action then carries the combined
 * list and lastDetail, and the screen closes. Events from the tabs keep selectedDetails and the
 * finish label's total current, and results from the search and category screens go to the
 * matching tab.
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
import com.jalvonex.supercarstore.fragment.CarBillsFragment;
import com.jalvonex.supercarstore.fragment.ReceptionQuickServiceFragment;
import com.jalvonex.supercarstore.fragment.ReceptionServiceSelectFragment;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrService;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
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

import org.android.tools.Toast.ToastUtils;

import app.task2.DownloadLocalServiceTask;

import app.util3.DecimalUtils;
import app.util3.DateUtils;

public class ReceptionAddServiceAct extends TitleWithLeftIconFragAct {

	/**
	 * Set to this in initView; used for navigation, the download task, string lookup and EventBus
	 * registration.
	 */
	private Activity activity;
	private String cardId;
	/**
	 * Intent extra: 12 sends the member selection as add_item_action, 7 and 8 choose the time span
	 * of downloaded services, and 11 changes when the static pending fields are cleared.
	 */
	private int type;
	private CarBillsFragment fragment;

	/**
	 * Static so the label can be reached from outside; onDestroy clears it only when this instance
	 * built it.
	 */
	public static TextView finishText;
	private String finishLabel = "完成";
	/**
	 * Blocks repeat finish taps while a submit is running; it goes back to false only when the
	 * download fails, so the user can retry.
	 */
	private boolean submitting;
	// Set once the member and added selections are posted, so a retried finish does not post them again.
	private boolean extrasPosted;
	/**
	 * Cleared to empty strings on the finish tap when type is 11, and in onDestroy for every other
	 * type.
	 */
	public static String pendingAction;
	public static String pendingCategory;

	/**
	 * Collects the services to submit; submitServices replaces it on every outcome, so a retry
	 * does not merge the same lines twice.
	 */
	private SelectGoodsOrServicesResult resultHolder = new SelectGoodsOrServicesResult();
	/**
	 * Holds lines that have a cloudServiceItemId but no serviceId and are waiting for download;
	 * after a successful download it holds the downloaded lines instead.
	 */
	private List<ServiceBillDetail> pendingCloudDetails = new ArrayList<ServiceBillDetail>();
	private List<ServiceBillDetail> localDetails = new ArrayList<ServiceBillDetail>();
	/**
	 * Filled by request_add_goods events, with each line forced to quantity 1, and posted as one
	 * batch on the first finish tap.
	 */
	private ArrayList<ServiceBillDetail> selectedDetails = new ArrayList<ServiceBillDetail>();

	/**
	 * Read from the ServiceBillDetail intent extra and attached to every posted result under
	 * LastServiceBillDetail.
	 */
	private ServiceBillDetail lastDetail;

	/**
	 * Opens the cloud service list with the all tab's current search keyword; does nothing until
	 * the content fragment and its all tab exist.
	 */
	private void addSearchButton() {
		ImageButton btnRight = (ImageButton) LayoutInflater.from(this).inflate(R.layout.image_btn_other, null);
		btnRight.setImageResource(R.drawable.ic_btn_search);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (fragment != null && fragment.allFragment != null) {
					ActivityNavigator.openAddCloudServiceListByPosition(activity, false, 0, fragment.allFragment.getSearchKeyword());
				}
			}
		});
		setSlotView(btnRight, 0, true);
	}

	private void addFinishButton() {
		LinearLayout titleRight = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_btn_done, null);
		finishText = (TextView) titleRight.findViewById(R.id.tv_done);
		finishText.setText(finishLabel);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!submitting) {
					submitting = true;
					// The first tap posts the individually added services and the member tab's
					// selection; extrasPosted stops a retry after a failed download from posting
					// them again.
					if (!extrasPosted && selectedDetails != null && selectedDetails.size() > 0) {
						SelectGoodsOrServicesResult result = new SelectGoodsOrServicesResult();
						result.services = selectedDetails;
						EventMessage msg = new EventMessage();
						msg.setAction("reception_new_added_goods_action");
						msg.putObject("SelectGoodsOrServicesResult", result);
						msg.putObject("LastServiceBillDetail", lastDetail);
						EventBus.getDefault().post(msg);
					}
					if (!extrasPosted && fragment.memberFragment != null) {
						EventMessage m = new EventMessage();
						// With type 12 the member selection goes out under add_item_action, and
						// other types use the member-specific action.
						if (type == 12) {
							m.setAction("add_item_action");
						} else {
							m.setAction("reception_add_member_item_action");
						}
						m.putObject("SelectGoodsOrServicesResult", fragment.memberFragment.getSelectedGoodsOrServices());
						m.putObject("LastServiceBillDetail", lastDetail);
						EventBus.getDefault().post(m);
					}
					extrasPosted = true;
					// The all and common tabs are merged again on every tap because resultHolder
					// is reset after each attempt.
					if (fragment.allFragment != null) {
						SelectGoodsOrServicesResult result = fragment.allFragment.buildResult();
						mergeServices(result);
					}
					if (fragment.commonFragment != null) {
						SelectGoodsOrServicesResult result = fragment.commonFragment.getSelectedResult();
						mergeServices(result);
					}
					submitServices();
					// For type 11 the pending fields are cleared here, not in onDestroy.
					if (type == 11) {
						pendingAction = "";
						pendingCategory = "";
					}
				}
			}
		});
		setSlotView(titleRight, 1, true);
	}

	/**
	 * Appends the result's services to resultHolder and creates the list on first use; a null
	 * result or null list adds nothing, and duplicate lines are not removed.
	 */
	private void mergeServices(SelectGoodsOrServicesResult result) {
		if (result != null && result.services != null) {
			if (resultHolder.services == null) {
				resultHolder.services = new ArrayList<ServiceBillDetail>();
				resultHolder.services.addAll(result.services);
			} else {
				resultHolder.services.addAll(result.services);
			}
		}
	}

	/**
	 * A line goes to the cloud list only when it has a cloudServiceItemId and no serviceId; every
	 * other line, including one with both ids, counts as local.
	 */
	private void submitServices() {
		// 拆分成本地或者云端
		if (resultHolder != null && resultHolder.services != null) {
			for (ServiceBillDetail detail : resultHolder.services) {
				if (!TextUtils.isEmpty(detail.cloudServiceItemId) && TextUtils.isEmpty(detail.serviceId)) {
					pendingCloudDetails.add(detail);
				} else {
					localDetails.add(detail);
				}
			}
		}

		// 提交从云端获取的服务的Item
		if (pendingCloudDetails.size() > 0) {
			// The request carries only the cloud item ids; quantity and price stay in
			// pendingCloudDetails and are copied back after the download.
			DownloadToLocalGoodsOrServiceRequest request = new DownloadToLocalGoodsOrServiceRequest();
			request.cloudDatas = new ArrayList<DownloadToLocalGoodsOrService>();
			for (ServiceBillDetail detail : pendingCloudDetails) {
				DownloadToLocalGoodsOrService cloudData = new DownloadToLocalGoodsOrService();
				if (!TextUtils.isEmpty(detail.cloudServiceItemId)) {
					cloudData.cloudServiceItemId = detail.cloudServiceItemId;
				}
				request.cloudDatas.add(cloudData);
			}
			DownloadLocalServiceTask task2 = new DownloadLocalServiceTask(activity, new TaskListener<ResponseResult<List<ServiceBillDetail>>>() {

				@Override
				public void onPreExecute() {
					showProgressDialog();
				}

				@Override
				public void onProgressUpdate(String... values) {

				}

				@Override
				public void onPostExecute(ResponseResult<List<ServiceBillDetail>> result) {
					dismissProgressDialog();
					boolean success = false;
					// The network error text is shown only when no result arrives; otherwise the
					// server's message is shown on failure.
					String msg = activity.getString(R.string.network_connect_errors);
					if (result != null) {
						msg = result.msg;
						if (result.success) {
							// A successful reply with an empty list still counts as a failure.
							if (result.resultObject != null && result.resultObject.size() > 0) {
								success = true;
								List<ServiceBillDetail> cloudDetails = result.resultObject;
								// 数量同步
								for (ServiceBillDetail cloudDetail : cloudDetails) {
									for (ServiceBillDetail pendingDetail : pendingCloudDetails) {
										if (!TextUtils.isEmpty(pendingDetail.cloudServiceItemId) && pendingDetail.cloudServiceItemId.equals(cloudDetail.cloudServiceItemId)) {
											cloudDetail.num = pendingDetail.num;
											cloudDetail.price = pendingDetail.price;
											cloudDetail.isNumCountless = false;
											if (type == 7) {
												cloudDetail.timeSpan = DateUtils.foreverTimeSpan();
											} else if (type == 8) {
												cloudDetail.timeSpan = DateUtils.nonForeverTimeSpan();
											}
										}
									}
								}
								pendingCloudDetails.clear();
								pendingCloudDetails.addAll(cloudDetails);

								// The posted list puts the downloaded lines first, then the local
								// ones.
								resultHolder = new SelectGoodsOrServicesResult();
								resultHolder.services = new ArrayList<ServiceBillDetail>();
								resultHolder.services.addAll(pendingCloudDetails);
								if (localDetails.size() > 0) {
									resultHolder.services.addAll(localDetails);
								}
								EventMessage m1 = new EventMessage();
								m1.setAction("add_item_action");
								m1.putObject("SelectGoodsOrServicesResult", resultHolder);
								m1.putObject("LastServiceBillDetail", lastDetail);
								EventBus.getDefault().post(m1);
								ReceptionAddServiceAct.this.finish();
							}
						}
					}
					// On failure all collected state is dropped and submitting is reset, so the
					// next tap rebuilds the list from the tabs.
					if (!success) {
						submitting = false;
						pendingCloudDetails.clear();
						localDetails.clear();
						resultHolder = new SelectGoodsOrServicesResult();
						ToastUtils.showSampleToast(activity, msg);
					}
				}
			});
			task2.setRequest(request);
			task2.execute();
		} else {
			// With no cloud lines the local lines are posted at once with no network call; if
			// nothing was selected, an empty list is still posted and the screen closes.
			resultHolder = new SelectGoodsOrServicesResult();
			resultHolder.services = new ArrayList<ServiceBillDetail>();
			if (localDetails.size() > 0) {
				resultHolder.services.addAll(localDetails);
			}
			EventMessage m2 = new EventMessage();
			m2.setAction("add_item_action");
			m2.putObject("SelectGoodsOrServicesResult", resultHolder);
			m2.putObject("LastServiceBillDetail", lastDetail);
			EventBus.getDefault().post(m2);
			ReceptionAddServiceAct.this.finish();
		}
	}

	@Override
	protected String getTitleText() {
		return "添加服务";
	}

	/**
	 * Reads type, cardId and lastDetail before building the buttons so their click handlers see
	 * those values.
	 */
	private void updateTitle() {
		type = activity.getIntent().getIntExtra("type", 0);
		cardId = activity.getIntent().getStringExtra("cardId");
		lastDetail = (ServiceBillDetail) activity.getIntent().getSerializableExtra("ServiceBillDetail");

		addFinishButton();
		addSearchButton();
	}

	@Override
	protected Fragment getContentFragment() {
		fragment = new CarBillsFragment();
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK != resultCode) {
			return;
		}
		if (requestCode == AddGoodsItemSearchAct.ADD_ITEM_REQUEST_CODE) {
			if (null == data) {
				return;
			}
			GoodServiceItem item = (GoodServiceItem) data.getSerializableExtra("GoodServiceItem");
			int quickAddItemPps = data.getIntExtra("quickAddItemPos", 0);
			// An item quick-added from the search screen goes into the common tab at the returned
			// position; if that tab is absent the result is dropped.
			ReceptionQuickServiceFragment common = fragment.commonFragment;
			if (common != null) {
				common.addQuickItem(item, quickAddItemPps);
			}
		} else if (requestCode == 11) {

			// Request code 11 returns a chosen category and subcategory, which are passed to the
			// all tab.
			if (null == data) {
				return;
			}
			if (fragment != null) {

				ServiceCategory category = (ServiceCategory) data.getSerializableExtra("category");
				ServiceSubCategory subCategory = (ServiceSubCategory) data.getSerializableExtra("subCategory");
				ReceptionServiceSelectFragment service = fragment.allFragment;
				if (service != null) {
					service.setCategory(category, subCategory);
				}
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
		// Clears the shared label only when this instance built it.
		if (finishText != null && finishText.getContext() == this) {
			finishText = null;
		}
		if (type != 11) {
			pendingAction = "";
			pendingCategory = "";
		}
	}

	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		if (msg == null) {
			return;
		}
		String action = msg.getAction();
		// Each added line is forced to quantity 1, which is why the total below counts these lines
		// instead of summing their quantities.
		if ("request_add_goods".equals(action)) {
			ServiceBillDetail detail = (ServiceBillDetail) msg.getObject("ServiceBillDetail");
			if (detail != null) {
				detail.num = 1f;
				selectedDetails.add(detail);
			}
		} else if ("reception_add_item_cal_total_action".equals(action)) {
			// Starts from the number of individually added lines, then combines in each present
			// tab's total string through DecimalUtils.add2 before parsing it to a float; a value
			// of 0 or less shows the label alone.
			String totalNum = "0";
			if (selectedDetails != null && selectedDetails.size() > 0) {
				totalNum = selectedDetails.size() + "";
			}
			if (fragment.memberFragment != null) {
				totalNum = DecimalUtils.add2(totalNum, fragment.memberFragment.getTotalNum());
			}

			if (fragment.allFragment != null) {
				totalNum = DecimalUtils.add2(totalNum, fragment.allFragment.getTotalNum());
			}
			if (fragment.commonFragment != null) {
				totalNum = DecimalUtils.add2(totalNum, fragment.commonFragment.getTotalNum());
			}

			float totalF = Float.parseFloat(totalNum);
			if (totalF > 0) {
				finishText.setText(finishLabel + "(" + DecimalUtils.formatFloat(totalF) + ")");
			} else {
				finishText.setText(finishLabel);
			}
		} else if ("request_add_goods".equals(action)) {
			fragment.allFragment.init();
		} else if ("add_normal_service".equals(action)) {
			// 加入普通服务
			ServiceBillDetail bill = (ServiceBillDetail) msg.getObject("ServiceBillDetail");
			int position = (Integer) msg.getObject("position");
			// Converts the posted service line into a quick item of type "1", copies its ids,
			// code, name, quantity, remark and price, and inserts it into the common tab at the
			// given position.
			if (bill != null) {
				GoodServiceItem item = new GoodServiceItem();
				item.itemId = bill.serviceId;
				item.itemCode = bill.serviceItemCode;
				item.itemName = bill.name;
				item.itemType = "1";
				item.num = bill.num;
				item.cloudServiceItemId = bill.cloudServiceItemId;
				item.cloudServiceId = bill.cloudServiceId;
				item.remark = bill.remark;
				item.price = bill.price;
				fragment.commonFragment.addQuickItem(item, position);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initView() {
		super.initView();
		// activity must be set before updateTitle, which reads the intent through it.
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void bindListeners() {
	}

	private void findViews() {
	}
}
