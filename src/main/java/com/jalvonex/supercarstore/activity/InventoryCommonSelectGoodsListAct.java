/*
 * Lets the user pick goods in a GoodsSelectFragment and returns the choice to the caller as an
 * EventBus "select_goods_action" message. The fragment reports selections as a map through a
 * listener; the activity stores that map and shows the summed quantity on the done button. On
 * done, the map is split into two groups: entries that are already local, and cloud entries that
 * must be downloaded first. Cloud entries go through DownloadGoodsTask, and the records it returns
 * replace them in the map before the message is posted and the screen closes. EventBus events for
 * added goods and car info also update the fragment.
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
import com.jalvonex.supercarstore.fragment.GoodsSelectFragment;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.CloudTagBean;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrService;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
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

public class InventoryCommonSelectGoodsListAct extends TitleWithLeftIconFragAct
{

	/**
	 * Set to this in initView; the anonymous listeners and the download callback reach it through
	 * getActivity(act) to read strings and finish the screen.
	 */
	private Activity			activity;
	/**
	 * Created with the activity and returned by getContentFragment, so the listeners set here act
	 * on the fragment that is actually displayed.
	 */
	private GoodsSelectFragment	goodsFragment	= new GoodsSelectFragment();
	private int					type;
	/**
	 * Read from the intent extra "isFromEditMaterialList" (default false) and passed on to the
	 * cloud goods list that the scan button opens.
	 */
	private boolean				isFromEditMaterialList;
	/**
	 * Cloud entries queued for download, rebuilt on each done tap by splitSelectedGoods; after a
	 * successful download it holds the returned local records instead.
	 */
	private List<GoodsBillDetail>	selectedGoodsList	= new ArrayList<GoodsBillDetail>();
	/**
	 * Entries that need no download, kept apart so they can be merged back into the map after the
	 * download.
	 */
	private List<GoodsBillDetail>	existingGoodsList	= new ArrayList<GoodsBillDetail>();
	/**
	 * Latest map handed over by the fragment's selection listener; it stays null until the first
	 * report, and after a download it is rebuilt keyed by goodsId.
	 */
	private Map<String, GoodsBillDetail>	selectedGoodsMap;
	
	@Override
	protected String getPageTitle()
	{
		return "选择商品";
	}
	
	/**
	 * Scan icon in title slot 0, added only when the ACL set contains "19"; it opens the cloud
	 * goods list with a null filter and the fragment's current search text, so the search carries
	 * over.
	 */
	private void addScanButton()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		ImageButton rightButton = (ImageButton) inflater.inflate(
				R.layout.reuse_title_bar_slot, null);
		rightButton.setImageResource(R.drawable.button_scan_selector);
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ActivityNavigator.openAddCloudGoodsList(
						getActivity(InventoryCommonSelectGoodsListAct.this),
						null,
						isFromEditMaterialList(InventoryCommonSelectGoodsListAct.this),
						0,
						getGoodsFragment(InventoryCommonSelectGoodsListAct.this)
								.getSearchText());
			}
		});
		setSlotView(rightButton, 0, true);
	}

	/**
	 * Done button in title slot 1. The fragment's selection listener is also attached here because
	 * it needs the button's TextView to update the count.
	 */
	private void addDoneButton()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.reuse_title_bar_slot_text_full, null);
		final TextView titleTextView = (TextView) ll.findViewById(R.id.tv);
		titleTextView.setText("完成");
		titleTextView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The keyboard is hidden first. splitSelectedGoodsOf must then run before
				// finishSelectionOf, because finishSelection chooses its path from the list that
				// the split fills.
				getGoodsFragment(InventoryCommonSelectGoodsListAct.this)
						.hideKeyboard();
				splitSelectedGoodsOf(InventoryCommonSelectGoodsListAct.this);
				finishSelectionOf(InventoryCommonSelectGoodsListAct.this);
			}
		});
		setSlotView(ll, 1, true);
		goodsFragment
				.setSelectionListener(new GoodsSelectFragment.OnSelectionChangedListener()
				{
					
					@Override
					public void onSelectionChanged(
							Map<String, GoodsBillDetail> goodsMap)
					{
						setSelectedGoodsMap(
								InventoryCommonSelectGoodsListAct.this,
								goodsMap);
						// Quantities are summed, not entries counted: two goods with num 1 and 2.5
						// give 3.5, which DecimalUtils formats into the label after 完成.
						float selectCount = 0.0f;
						for (Map.Entry<String, GoodsBillDetail> entry : goodsMap
								.entrySet())
						{
							GoodsBillDetail gill = entry.getValue();
							selectCount += gill.num;
						}
						titleTextView.setText("完成"
								+ "("
								+ DecimalUtils.formatFloat(Float.valueOf(selectCount))
								+ ")");
					}
				});
	}

	/**
	 * Both lists are cleared first so repeated done taps do not pile up entries. A null or empty
	 * map leaves both lists empty, and finishSelection then posts the map unchanged.
	 */
	private void splitSelectedGoods()
	{
		selectedGoodsList.clear();
		existingGoodsList.clear();
		if (selectedGoodsMap != null && selectedGoodsMap.size() > 0)
		{
			for (Map.Entry<String, GoodsBillDetail> entry : selectedGoodsMap
					.entrySet())
			{
				GoodsBillDetail gill = entry.getValue();
				// An entry counts as existing when it has neither cloud id or already has a
				// goodsId. For example, goodsId "g1" with cloudGoodsId "c1" is existing, while an
				// entry with only cloudTagId "t1" is queued, always with an empty goodsId.
				if ((TextUtils.isEmpty(gill.cloudGoodsId) && TextUtils
						.isEmpty(gill.cloudTagId))
						|| !TextUtils.isEmpty(gill.goodsId))
				{
					existingGoodsList.add(gill);
				}
				else
				{
					// Queued entries take referencePrice as their price; the download callback
					// later copies this price onto the downloaded record.
					gill.price = gill.referencePrice;
					selectedGoodsList.add(gill);
				}
			}
		}
	}

	/**
	 * With nothing to download, the map is posted as is and the screen closes at once; otherwise
	 * both happen only in the download callback, after it succeeds.
	 */
	private void finishSelection()
	{
		if (selectedGoodsList.size() > 0)
		{
			downloadSelectedGoods();
		}
		else
		{
			EventMessage message = new EventMessage();
			message.setAction("select_goods_action");
			message.putObject("SelectGoods", this.selectedGoodsMap);
			EventBus.getDefault().post(message);
			activity.finish();
		}
	}

	/**
	 * Sends one request for all queued entries and shows progress in onPreExecute; the callback
	 * either finishes the screen or stays with a toast.
	 */
	private void downloadSelectedGoods()
	{
		DownloadToLocalGoodsOrServiceRequest request = buildDownloadRequest();
		DownloadGoodsTask task = new DownloadGoodsTask(activity, new TaskListener<ResponseResult<List<GoodsBillDetail>>>()
		{

			@Override
			public void onProgressUpdate(String... progress)
			{

			}

			@Override
			public void onPreExecute()
			{
				showProgress();
			}

			@Override
			public void onPostExecute(ResponseResult<List<GoodsBillDetail>> result)
			{
				// Success needs a non-null result with its success flag set and a non-empty
				// resultObject. The tip starts as the operationFailed string and becomes the
				// server's msg whenever a result arrives.
				boolean success = false;
				String tip = getActivity(InventoryCommonSelectGoodsListAct.this).getString(R.string.operationFailed);
				if (result != null)
				{
					tip = result.msg;
					success = result.success && result.resultObject != null
							&& result.resultObject.size() > 0;
					if (success && result.resultObject != null
							&& result.resultObject.size() > 0)
					{
						List<GoodsBillDetail> goodsList = result.resultObject;
						for (GoodsBillDetail goodsDetail : goodsList)
						{
							// A queued entry has no goodsId yet: the one with the record's cloudGoodsId,
							// or else its cloudTagId, passes its num and price on.
							for (GoodsBillDetail selectedGoodsDetail : (List<GoodsBillDetail>) getSelectedGoodsList(InventoryCommonSelectGoodsListAct.this))
							{
								if ((!TextUtils.isEmpty(selectedGoodsDetail.cloudGoodsId) 
										&& selectedGoodsDetail.cloudGoodsId.equals(goodsDetail.cloudGoodsId))
										|| (!TextUtils.isEmpty(selectedGoodsDetail.cloudTagId) 
										&& selectedGoodsDetail.cloudTagId.equals(goodsDetail.cloudTagId)))
								{
									goodsDetail.num = selectedGoodsDetail.num;
									goodsDetail.price = selectedGoodsDetail.price;
									selectedGoodsDetail.goodsId = goodsDetail.goodsId;
								}
							}
						}
						// The queued entries are replaced by the downloaded records, which now
						// carry the user's num and price.
						getSelectedGoodsList(InventoryCommonSelectGoodsListAct.this).clear();
						getSelectedGoodsList(InventoryCommonSelectGoodsListAct.this).addAll(
								goodsList);
						
						// The map is rebuilt keyed by goodsId, downloaded goods first and then
						// existing goods; an existing entry with the same goodsId overwrites a
						// downloaded one.
						getSelectedGoodsMap(InventoryCommonSelectGoodsListAct.this).clear();
						if (getSelectedGoodsList(InventoryCommonSelectGoodsListAct.this).size() > 0)
						{
							for (GoodsBillDetail goods : (List<GoodsBillDetail>) getSelectedGoodsList(InventoryCommonSelectGoodsListAct.this))
							{
								getSelectedGoodsMap(InventoryCommonSelectGoodsListAct.this).put(goods.goodsId,
										goods);
							}
						}
						if (getExistingGoodsList(InventoryCommonSelectGoodsListAct.this).size() > 0)
						{
							for (GoodsBillDetail goods : (List<GoodsBillDetail>) getExistingGoodsList(InventoryCommonSelectGoodsListAct.this))
							{
								getSelectedGoodsMap(InventoryCommonSelectGoodsListAct.this).put(goods.goodsId,
										goods);
							}
						}
						
						// On success the progress is not hidden here; the screen finishes right
						// after posting the rebuilt map.
						EventMessage message = new EventMessage();
						message.setAction("select_goods_action");
						message.putObject("SelectGoods", getSelectedGoodsMap(InventoryCommonSelectGoodsListAct.this));
						EventBus.getDefault().post(message);
						getActivity(InventoryCommonSelectGoodsListAct.this).finish();
					}
				}
				// On failure the progress is hidden and the tip is toasted, and the screen stays
				// open, so a later done tap splits and downloads again.
				if (!success)
				{
					hideProgress();
					ToastUtils.showSampleToast(
							getActivity(InventoryCommonSelectGoodsListAct.this),
							tip);
				}
			}
		});
		task.setDownloadRequest(request);
		task.execute();
	}

	/**
	 * Builds one DownloadToLocalGoodsOrService per queued entry with its cloudGoodsId, cloudTagId
	 * and goodsId; the split always leaves goodsId empty for these entries.
	 */
	private DownloadToLocalGoodsOrServiceRequest buildDownloadRequest()
	{
		DownloadToLocalGoodsOrServiceRequest result = new DownloadToLocalGoodsOrServiceRequest();
		result.cloudDatas = new ArrayList<DownloadToLocalGoodsOrService>();
		for (GoodsBillDetail gill : selectedGoodsList)
		{
			DownloadToLocalGoodsOrService serviceTemp = new DownloadToLocalGoodsOrService();
			serviceTemp.cloudGoodsId = gill.cloudGoodsId;
			serviceTemp.cloudTagId = gill.cloudTagId;
			serviceTemp.goodsId = gill.goodsId;
			result.cloudDatas.add(serviceTemp);
		}
		return result;
	}

	/**
	 * Reads the intent extras, then adds the done button on every call and the scan button only
	 * when the ACL set contains "19".
	 */
	private void updateTitle()
	{
		type = activity.getIntent().getIntExtra("type", 0);
		isFromEditMaterialList = activity.getIntent().getBooleanExtra(
				"isFromEditMaterialList", false);
		addDoneButton();
		if (LocalStore.getAclSet().contains("19"))
		{
			addScanButton();
		}
	}

	@Override
	protected Fragment getContentFragment()
	{
		return goodsFragment;
	}

	/**
	 * Only RESULT_OK is handled. Request 1 passes a CloudTagBean from "param_tag_bean" to the
	 * fragment; request 1111 passes filter info, and ignores a null intent or a missing extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		switch (resultCode)
		{
			case Activity.RESULT_OK:
			{
				switch (requestCode)
				{
					case 1:
					{
						CloudTagBean cloudTagBean = (CloudTagBean) data
								.getSerializableExtra("param_tag_bean");
						goodsFragment.setCloudTag(cloudTagBean);
						break;
					}
					case 1111:
					{
						if (data == null)
						{
							return;
						}
						CommonFilterSelectGoodsInfo selectGoodsInfo = (CommonFilterSelectGoodsInfo) data
								.getSerializableExtra("CommonFilterSelectGoodsInfo");
						if (selectGoodsInfo != null)
						{
							goodsFragment.setFilterInfo(selectGoodsInfo);
						}
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * activity has to be set before updateTitle, which reads the intent through it.
	 */
	@Override
	protected void initView()
	{
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void bindListeners()
	{

	}

	private void findViews()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The registration is paired with unregister in onDestroy, so events stop reaching a
		// destroyed screen.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * For "request_add_goods", the goods is shown alone with num 1 only when its name contains the
	 * current search text. With search "oil", "engine oil" matches; an empty search text matches
	 * any name, and otherwise the empty state is shown.
	 */
	@Subscribe
	public void onEventMainThread(EventMessage event)
	{
		if (event == null)
		{
			return;
		}
		String action = event.getAction();
		if ("request_add_goods".equals(action))
		{
			GoodsBillDetail goods = (GoodsBillDetail) event.getObject("GoodsBillDetail");
			if (goods != null)
			{
				if (goods.goodsName.contains(goodsFragment.getSearchText()))
				{
					goods.num = 1;
					goodsFragment.showSingleGoods(goods);
				}
				else
				{
					goodsFragment.showEmptyState();
				}
			}
		}
		else if ("refresh_client_info_action".equals(action))
		{
			CarInfoDetailResult r = (CarInfoDetailResult) event.getObject("CarInfoDetailResult");
			if (r != null)
			{
				goodsFragment.setCarUniqueId(r.uniqueId);
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Package-level static accessors that the anonymous listeners use to reach private state; the
	 * raw List and Map types make callers cast.
	 */
	static List getSelectedGoodsList(InventoryCommonSelectGoodsListAct act)
	{
		return act.selectedGoodsList;
	}
	
	static Map getSelectedGoodsMap(InventoryCommonSelectGoodsListAct act)
	{
		return act.selectedGoodsMap;
	}

	static GoodsSelectFragment getGoodsFragment(InventoryCommonSelectGoodsListAct act)
	{
		return act.goodsFragment;
	}

	static boolean isFromEditMaterialList(InventoryCommonSelectGoodsListAct act)
	{
		return act.isFromEditMaterialList;
	}
	
	static List getExistingGoodsList(InventoryCommonSelectGoodsListAct act)
	{
		return act.existingGoodsList;
	}
	
	static Activity getActivity(InventoryCommonSelectGoodsListAct act)
	{
		return act.activity;
	}
	
	static void setSelectedGoodsMap(InventoryCommonSelectGoodsListAct act, Map m)
	{
		act.selectedGoodsMap = m;
	}
	
	static void splitSelectedGoodsOf(InventoryCommonSelectGoodsListAct act)
	{
		act.splitSelectedGoods();
	}
	
	static void finishSelectionOf(InventoryCommonSelectGoodsListAct act)
	{
		act.finishSelection();
	}
}
