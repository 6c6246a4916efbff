/*
 * Implements a goods-picking screen: it pages an inventory list from the server ten rows at a
 * time, lets the user narrow it by name, goods code, brand, tag, category filter and car model,
 * and lets them add goods and change their quantities and prices. A filter change cancels any
 * running request and calls init, which resets paging and reloads from page zero; pulling past the
 * end of the list loads the next page. Picked goods live in three maps, keyed by store goods id,
 * cloud goods id or cloud tag id. Each change to them rebinds the list and sends the merged maps
 * to the registered selection listener. initView must run first, because it finds the views,
 * attaches listeners and reads the activity's intent before the first load.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CloudTagBean;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryGoodsItem;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.MemberPriceGoods;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.TagEditText;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import app.task2.InventoryGoodsListTask;
import app.task2.SettingDetailTask;
import app.util3.DecimalUtils;
import app.util3.ListUtils;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * 商品选择
 */
public class GoodsSelectFragment extends BaseProgressFragment implements OnClickListener {
	private static final String TAG = GoodsSelectFragment.class.getSimpleName();

	/**
	 * Host activity, set in initView; intent extras, string resources, toasts, dialogs and
	 * navigation all go through it, so no other method may run before initView.
	 */
	private Activity activity;

	private LinearLayout rootLayout;
	private ClearEditTextForSearch searchEditText;
	private TagEditText goodsCodeTagEdit;
	private TagEditText brandTagEdit;
	private LinearLayout loadingLayout;//数据加载页
	private TextView searchGoodsText;
	private LinearLayout emptyLayout;
	private LinearLayout resultLayout;
	private LinearLayout filterLayout;
	public LinearLayout tagLayout;//标签容器布局
	private TextView headerText;
	private LinearLayout carMatchLayout;

	private TextView tagNameText;
	private TextView carHintText;
	private ImageView clearTagButton;
	private ImageView clearCarMatchButton;
	private TextView totalCountText;
	private TextView billSettingText;
	private PullToRefreshListView listView;

	/**
	 * Created by setInventoryItems for the first non-empty page and set to null by resetList. A
	 * null adapter means the next page replaces the list instead of being appended, and
	 * loadInventory uses it to choose between the "no more" toast and the empty view.
	 */
	private ViewHolderAdapter goodsAdapter;

	/**
	 * The most recently started list request; the filter listeners and loadInventory cancel it
	 * through this reference while isLoading is true.
	 */
	private InventoryGoodsListTask inventoryTask;

	/**
	 * Number of pages already loaded and the offset of the next one: buildRequest sends start =
	 * currentPage * 10, so page 2 asks for rows from 20. Each successful response increments it,
	 * and resetList sets it back to zero.
	 */
	private int currentPage = 0;
	/**
	 * True from the request's onPreExecute until its onPostExecute. The pull listener ignores
	 * pulls while it is set, and the filter listeners use it to decide whether there is a request
	 * to cancel.
	 */
	private boolean isLoading = false;

	/**
	 * Bounds for the plus and minus buttons: a decrease landing exactly on minQuantity removes the
	 * selection, and an increase past maxQuantity is refused with a toast.
	 */
	private int minQuantity = 0;
	private int maxQuantity = 10000;

	/**
	 * Selected store goods keyed by goodsId; convert shows a row as selected when its goods id is
	 * a key here.
	 */
	private Map<String, GoodsBillDetail> selectedGoodsMap = new HashMap<>();
	/**
	 * Selected cloud goods that have no store goods id, keyed by cloudGoodsId.
	 */
	private Map<String, GoodsBillDetail> cloudGoodsMap = new HashMap<>();
	/**
	 * Selected cloud tag items that have neither a store nor a cloud goods id, keyed by
	 * cloudTagId.
	 */
	private Map<String, GoodsBillDetail> cloudTagMap = new HashMap<>();//标签

	//筛选器,筛选信息回显
	private CommonFilterSelectGoodsInfo filterInfo = new CommonFilterSelectGoodsInfo();
	/**
	 * Receives the merged selection after each change; notifySelectionChanged does nothing while
	 * it is null.
	 */
	private OnSelectionChangedListener selectionListener;

	/**
	 * Kept in fields so the dialog callbacks can dismiss them; each opening replaces the previous
	 * instance.
	 */
	private QuantityInputDialog quantityDialog;
	private PriceCountDialog editDialog;

	//是否显示编辑按钮
	private boolean showEdit;

	//是否来自修改材料单
	private boolean isFromEditMaterialList;
	//当前车辆
	private CarInfo carInfo;
	/**
	 * Car id used by the model-match filter. When empty, updateCarMatchView shows a prompt that
	 * opens car editing in place of the match toggle. It is set from carInfo in readIntentArgs and
	 * later through setCarUniqueId.
	 */
	private String carUniqueId;

	/**
	 * Binds every view field from the inflated layout; it must run before any other method that
	 * touches those fields.
	 */
	private void findViews(View view) {
		rootLayout= (LinearLayout) view.findViewById(R.id.ll_root);
		searchEditText = (ClearEditTextForSearch) view.findViewById(R.id.cet_search);
		loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
		emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
		searchGoodsText = (TextView) view.findViewById(R.id.tv_search_goods);
		resultLayout = (LinearLayout) view.findViewById(R.id.ll_result);
		filterLayout= (LinearLayout) view.findViewById(R.id.ll_filter);
		headerText= (TextView) view.findViewById(R.id.tv_header);
		carMatchLayout= (LinearLayout) view.findViewById(R.id.ll_car_match);
		tagLayout= (LinearLayout) view.findViewById(R.id.ll_tag);
		carHintText= (TextView) view.findViewById(R.id.tv_car_hint);
		tagNameText= (TextView) view.findViewById(R.id.tv_tag_name);
		clearCarMatchButton= (ImageView) view.findViewById(R.id.iv_clear_match);
		clearTagButton= (ImageView) view.findViewById(R.id.iv_clear_tag);
		goodsCodeTagEdit = (TagEditText) view.findViewById(R.id.tet_goods_code);
		brandTagEdit = (TagEditText) view.findViewById(R.id.tet_brand);
		totalCountText= (TextView) view.findViewById(R.id.tv_total_count);
		billSettingText= (TextView) view.findViewById(R.id.tv_bill_setting);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_goods);
	}

	/**
	 * Reads the launching intent's flags and car, wires the goods-code and brand fields, and
	 * copies the current filter into the widgets. showEdit defaults to true and
	 * isFromEditMaterialList to false when those extras are absent; carInfo may be null.
	 */
	private void readIntentArgs() {
		showEdit=activity.getIntent().getBooleanExtra("showEdit",true);
		isFromEditMaterialList=activity.getIntent().getBooleanExtra("isFromEditMaterialList",false);
		carInfo= (CarInfo) activity.getIntent().getSerializableExtra("carInfo");
		if(carInfo!=null){
			carUniqueId=carInfo.uniqueId;
		}
		searchEditText.getEditText().setHint("搜索商品名称");
		//商家商品编码
		goodsCodeTagEdit.setHint2("搜索商品编码");
		// A goods-code edit cancels a running request, stores the code in the shared filter and
		// reloads from page zero through init, so the new request replaces the old one instead of
		// running beside it.
		goodsCodeTagEdit.setTextChangeListener(new TagEditText.TextChangeListener() {
			@Override
			public void onTextChanged4(Editable s) {
				if(isLoading){
					inventoryTask.cancel(true);
					isLoading=false;
				}
				filterInfo.goodsCode=s.toString();
				init();
			}
		});
		//品牌
		brandTagEdit.setHint2("搜索品牌");
		// Same flow for the brand. buildRequest reads the brand from this field's text, not from
		// filterInfo.brandName.
		brandTagEdit.setTextChangeListener(new TagEditText.TextChangeListener() {
			@Override
			public void onTextChanged4(Editable s) {
				if(isLoading){
					inventoryTask.cancel(true);
					isLoading=false;
				}
				filterInfo.brandName=s.toString();
				init();
			}
		});
		if(null!=filterInfo){
			//商家商品编码
			goodsCodeTagEdit.setText(filterInfo.goodsCode);
			//品牌
			brandTagEdit.setText(filterInfo.brandName);
			//标签
			CloudTagBean cloudTagBean=filterInfo.cloudTagBean;
			// Shows the tag name, or an empty label when no tag is set; the text watcher added in
			// setListener then shows or hides the tag clear button to match.
			tagNameText.setText(cloudTagBean!=null?cloudTagBean.getTagName():"");
			//取消筛选图标
			clearCarMatchButton.setVisibility(cloudTagBean!=null?View.GONE:View.VISIBLE);
			//标签不可点击
			tagLayout.setEnabled(cloudTagBean!=null?false:true);
		}
		// In edit-material-list mode the model-match filter starts off, and the car-match row is
		// built and made visible. buildRequest sends the match flag only while that row is
		// visible.
		if(isFromEditMaterialList){
			filterInfo.isMatchThisModel=false;
			updateCarMatchView();
		}
		// The bill setting entry is shown only in edit-material-list mode; loadBillSetting may
		// hide it again once the settings arrive.
		billSettingText.setVisibility(isFromEditMaterialList?View.VISIBLE:View.GONE);
		// Without ACL code "347" the entry loses its drawables and is disabled, so a tap on it
		// never reaches onClick.
		if(!UserSession.getAclSet().contains("347")){
			billSettingText.setCompoundDrawables(null,null,null,null);
			billSettingText.setEnabled(false);
		}
	}
	/**
	 * Rebuilds the car-match row from filterInfo.isMatchThisModel and carUniqueId. With the filter
	 * on and a car id, it shows a fixed label and a clear icon that turns the filter off, and
	 * disables the row. With the filter off and a car id, it shows a tappable hint that turns the
	 * filter on. Without a car id, in either case, it shows the prompt that opens car editing.
	 */
	private void updateCarMatchView(){
		carMatchLayout.setVisibility(View.VISIBLE);
		if(null!=filterInfo&&filterInfo.isMatchThisModel){
			//当前只看适配本车型
			if(!TextUtils.isEmpty(carUniqueId)){
				carHintText.setHint("");
				carHintText.setText("只看适配本车型");
				clearCarMatchButton.setVisibility(View.VISIBLE);
				clearCarMatchButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setMatchThisModel(false);
					}
				});
				// Disabled while the filter is on, so only the clear icon can turn it off.
				carMatchLayout.setEnabled(false);
			}else{
				showCarNumberPrompt();
			}
		}else{
			//默认不是只看本车型
			if(TextUtils.isEmpty(carUniqueId)){
				showCarNumberPrompt();
			}else{
				carMatchLayout.setEnabled(true);
				carHintText.setHint("点击只看适配本车型");
				carHintText.setText("");
				clearCarMatchButton.setVisibility(View.GONE);
				carMatchLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setMatchThisModel(true);
					}
				});
			}
		}
	}
	/**
	 * Fetches the store's bill settings. When billSettingModel is present and usingCloudGoods is
	 * true, it hides the bill setting entry; otherwise the entry's visibility follows
	 * isFromEditMaterialList again. A failed response toasts the server message, and a null result
	 * toasts the network error string.
	 */
	private void loadBillSetting(){
		SettingDetailTask task=new SettingDetailTask(activity, new TaskCallback<ResponseResult<SettingDetailResult>>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(ResponseResult<SettingDetailResult> result) {
				String msg=activity.getString(R.string.network_exception);
				boolean success=false;
				if(null!=result){
					msg=result.msg;
					if(result.success){
						if(null!=result.resultObject&&null!=result.resultObject.billSettingModel){
							billSettingText.setVisibility(result.resultObject.billSettingModel.usingCloudGoods?View.GONE:(isFromEditMaterialList?View.VISIBLE:View.GONE));
						}
						success=true;
					}
				}
				if(!success){
					ToastUtils.showSampleToast(activity,msg);
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}
		});
		task.execute();
	}
	/**
	 * 加载商品列表
	 */
	private void loadInventory() {
		// Cancels an outstanding request first, so the new one replaces it rather than running
		// alongside it.
		if(isLoading){
			inventoryTask.cancel(true);
			isLoading=false;
		}
		inventoryTask = new InventoryGoodsListTask(activity, new TaskCallback<ResponseResult<CommonRowsResult<InventoryGoodsItem>>>() {

			@Override
			public void onPreExecute() {
				// The full-screen loading view appears only for the first page; later pages show
				// only the list's pull indicator.
				if (currentPage == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				emptyLayout.setVisibility(View.GONE);
				isLoading = true;
			}

			@Override
			public void onPostExecute(ResponseResult<CommonRowsResult<InventoryGoodsItem>> result) {
				// Each response hides the loading view and ends the pull animation, whatever the
				// outcome.
				loadingLayout.setVisibility(View.GONE);
				listView.onRefreshComplete();
				isLoading = false;

				String msg = activity.getString(R.string.network_exception);
				boolean success = false;
				if (null != result) {
					msg = result.msg;
					if (result.success) {
						success = true;

						// The page counts as loaded even when it is empty, so the next pull asks
						// for the following offset.
						currentPage++;

						//获取商品列表成功 该分类下商品总计顯示
						String goodsTotalNumStr=result.resultObject.total;
						// Shows the server's total as the label, e.g. a total of "35" becomes
						// "共35种".
						totalCountText.setText("共"+goodsTotalNumStr+"种");

						// A non-empty page is appended to the existing adapter, or becomes the
						// first page of a new one.
						if (null != result.resultObject&&result.resultObject.rows.size()>0) {
							resultLayout.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							setInventoryItems(result.resultObject.rows);
						} else {
							// An empty page after earlier rows only toasts that there is nothing
							// more and keeps the rows. An empty first page, with the adapter still
							// null, switches to the empty view.
							if (goodsAdapter != null && null!=result.resultObject && ListUtils.isEmpty(result.resultObject.rows)) {
								Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
							}else{
								resultLayout.setVisibility(View.GONE);
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}

				// On failure the empty view appears only if no page has loaded yet, so a failed
				// next-page pull keeps the rows already on screen.
				if (!success) {
					if (currentPage == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

		});
		// The request is built here from the widgets and filter as they are at this moment, then
		// sent to the inventory-with-cloud-data path.
		inventoryTask.setRequest(buildRequest());
		inventoryTask.setPath("/goods/listGoodsInventoryWithCloudData");
		inventoryTask.execute();
	}

	/**
	 * Builds a request for page currentPage with ten rows per page, e.g. currentPage 3 gives start
	 * 30 and max 10. The search box text is also copied into filterInfo.goodsName, which the cloud
	 * search in onClick and the filter screen read. Brand and tag are sent only when set.
	 */
	private InventoryRequest buildRequest() {
		String goodsName = searchEditText.getEditText().getText().toString();

		InventoryRequest request = new InventoryRequest();
		// Asks the server to mark matched text; convert detects the markup by "</font>" and
		// renders it through TextFormatUtils.highlightRedText.
		request.needHighlight=true;
		request.start = currentPage * 10;
		request.max = 10;
		if(!TextUtils.isEmpty(brandTagEdit.getText())){
			request.commonUseBrand=brandTagEdit.getText();
		}
		if(filterInfo.cloudTagBean!=null){
			request.tagId=filterInfo.cloudTagBean.getTagId();
		}

		if (null != filterInfo) {
			filterInfo.goodsName=goodsName;
			request.goodsName = goodsName;
			request.goodsCode = filterInfo.goodsCode;
			request.matchCarType = filterInfo.matchCarType;
			request.categoryId = filterInfo.categoryId;
			request.inventoryFilterType = filterInfo.inventoryFilterType;
			if (null != filterInfo.storeRoomDetail) {
				request.storeRoomId = filterInfo.storeRoomDetail.storeRoomId;
			}
			if (null != filterInfo.location) {
				request.locationId = filterInfo.location.locationId;
			}
			// The match flag is sent only while the car-match row is visible; otherwise the
			// request keeps its own default for it.
			if(carMatchLayout.getVisibility()==View.VISIBLE){
				request.isMatchThisModel=filterInfo.isMatchThisModel;
			}
			//只看适配本车型
			if(filterInfo.isMatchThisModel&&!TextUtils.isEmpty(carUniqueId)){
				if(null!=carInfo){
					request.carId=carInfo.carId;
				}
			}
		}else{
			filterInfo=new CommonFilterSelectGoodsInfo();
			filterInfo.goodsName=goodsName;
			request.goodsName = goodsName;
		}

		return request;
	}

	/**
	 * Returns to page zero and drops the adapter, so the next successful load builds a fresh one,
	 * and hides the results behind the loading view. The three selection maps are left as they
	 * are, so picked goods stay selected across searches.
	 */
	private void resetList() {
		currentPage = 0;
		goodsAdapter = null;
		totalCountText.setText("共0种");
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
	}

	/**
	 * Appends the rows to the current adapter or, after resetList, creates a new adapter and
	 * attaches it to the list.
	 */
	private void setInventoryItems(List<InventoryGoodsItem> goods) {
		if (goodsAdapter != null) {
			goodsAdapter.addItems(goods);
		} else {
			goodsAdapter = new ViewHolderAdapter<InventoryGoodsItem>(activity, goods, R.layout.layout_product_list_order_item) {

				@Override
				public void convert(ViewHolder h, final InventoryGoodsItem item, int position) {
					final LinearLayout basicLayout = (LinearLayout) h.findView(R.id.ll_basic);
					ImageView memberIcon=(ImageView) h.findView(R.id.iv_member);
					ImageView cloudIcon=(ImageView) h.findView(R.id.iv_cloud);
					TextView typeText = (TextView) h.findView(R.id.tv_type);
					final TextView goodsNameText = (TextView) h.findView(R.id.tv_goods_name);
					TextView codeText = (TextView) h.findView(R.id.tv_code);
					final TextView refPriceText = (TextView) h.findView(R.id.tv_ref_price);
					TextView carTypeText = (TextView) h.findView(R.id.tv_car_type);
					TextView inventoryText = (TextView) h.findView(R.id.tv_inventory);

					ImageView editButton = (ImageView) h.findView(R.id.iv_edit);
					ImageView addButton = (ImageView) h.findView(R.id.iv_add);

					LinearLayout countLayout = (LinearLayout) h.findView(R.id.ll_count);
					ImageView decreaseButton = (ImageView) h.findView(R.id.iv_decrease);
					final TextView quantityText = (TextView) h.findView(R.id.tv_quantity);
					ImageView increaseButton = (ImageView) h.findView(R.id.iv_increase);
					//售价
					final TextView priceText = (TextView) h.findView(R.id.tv_price);
					//上次采购价
					final TextView purchasePriceText=(TextView) h.findView(R.id.tv_price_last_purchase);

					LinearLayout markLayout=(LinearLayout) h.findView(R.id.ll_mark);
					// Background, texts and visibilities are set on each bind because rows are
					// reused for other items.
					basicLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
					final Set<String> aclSet = UserSession.getAclSet();
					if(null!=item.goods){
						//商品名称是否高亮显示
						if(!TextUtils.isEmpty(item.goods.goodsName)&&item.goods.goodsName.contains("</font>")){
							SpannableString spannableString=TextFormatUtils.highlightRedText(item.goods.goodsName);
							if(null!=spannableString){
								goodsNameText.setText(spannableString);
							}
						}else{
							goodsNameText.setText(item.goods.goodsName);
						}
						//商家商品编码是否高亮显示
						if(!TextUtils.isEmpty(item.goods.goodsCode)&&item.goods.goodsCode.contains("</font>")){
							SpannableString spannableString=TextFormatUtils.highlightRedText(item.goods.goodsCode);
							if(null!=spannableString){
								codeText.setText(spannableString);
							}
						}else{
							codeText.setText(item.goods.goodsCode);
						}
						//商品标签类型
						if(null!=item.goods.cloudGoodsTypeOption){
							typeText.setText(item.goods.cloudGoodsTypeOption.getDesc());
							typeText.setVisibility(View.VISIBLE);
						}else{
							typeText.setVisibility(View.GONE);
						}
						// The cloud icon shows when the goods has either a cloud tag id or a cloud
						// goods id.
						if (TextUtils.isEmpty(item.goods.cloudTagId) && TextUtils.isEmpty(item.goods.cloudGoodsId)) {
							cloudIcon.setVisibility(View.GONE);
						} else {
							cloudIcon.setVisibility(View.VISIBLE);
						}
						carTypeText.setText(item.goods.matchCarType);
						refPriceText.setText(item.goods.referencePrice);
					}else{
						goodsNameText.setText("");
						codeText.setText("");
						carTypeText.setText("");
						refPriceText.setText("");
						typeText.setVisibility(View.GONE);
					}

					inventoryText.setText(DecimalUtils.formatFloat(item.inventoryTotalNum));

					// Source of the price column for unselected rows: the sale price in
					// edit-material-list mode, otherwise the last purchase price. A missing goods
					// or price falls back to "0". The label set further down names the matching
					// kind.
					String lastPurchasePrice;
					//从修改单据进入
					if(isFromEditMaterialList){
						lastPurchasePrice=item.goods!=null?(item.goods.price!=null?item.goods.price:"0"):"0";
					}else{
						lastPurchasePrice=item.goods!=null?(item.goods.lastPurchasePrice!=null?item.goods.lastPurchasePrice:"0"):"0";
					}
					//单据中是否已经包含该商品，判断商品是否已经添加到购物车 数量改变
					if (null != selectedGoodsMap && null != item.goods&&selectedGoodsMap.containsKey(item.goods.goodsId)) {
						addButton.setVisibility(View.GONE);
						if(showEdit){
							editButton.setVisibility(View.VISIBLE);
							editButton.setEnabled(true);
						}
						countLayout.setVisibility(View.VISIBLE);
						GoodsBillDetail goods = selectedGoodsMap.get(item.goods.goodsId);

						quantityText.setText(DecimalUtils.formatFloat(goods.num));
						//是否有参考价
						if (!TextUtils.isEmpty(goods.referencePrice)) {
							// The stored reference price must parse as a float, or
							// Float.parseFloat throws NumberFormatException during binding.
							refPriceText.setText("¥" + DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goods.referencePrice)));
						} else {
							refPriceText.setText("¥" + "0");
						}
						if(isFromEditMaterialList){
							if (!TextUtils.isEmpty(goods.price)) {
								priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goods.price)));
							} else {
								priceText.setText("0");
							}
						}else{
							// Without ACL code "169" the price is masked as "***"; the edit dialog
							// then receives "0" as its price.
							if(null!=aclSet&&aclSet.contains("169")){
								if (!TextUtils.isEmpty(goods.lastPurchasePrice)) {
									priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goods.lastPurchasePrice)));
								} else {
									priceText.setText("0");
								}
							}else{
								priceText.setText("***");
							}
						}
					} else if(null!=cloudGoodsMap&&null!=item.goods&&cloudGoodsMap.containsKey(item.goods.cloudGoodsId)){
						addButton.setVisibility(View.GONE);
						if(showEdit){
							editButton.setVisibility(View.VISIBLE);
							editButton.setEnabled(true);
						}
						countLayout.setVisibility(View.VISIBLE);
						GoodsBillDetail goods = cloudGoodsMap.get(item.goods.cloudGoodsId);

						quantityText.setText(DecimalUtils.formatFloat(goods.num));
						//是否有参考价
						if (!TextUtils.isEmpty(goods.referencePrice)) {
							refPriceText.setText("¥" + DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goods.referencePrice)));
						} else {
							refPriceText.setText("¥" + "0");
						}
						if(isFromEditMaterialList){
							if (!TextUtils.isEmpty(goods.price)) {
								priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goods.price)));
							} else {
								priceText.setText("0");
							}
						}else {
							if (null != aclSet && aclSet.contains("169")) {
								if (goods.lastPurchasePrice != null) {
									priceText.setText("¥"+goods.lastPurchasePrice);
								} else {
									priceText.setText("");
								}
							} else {
								priceText.setText("***");
							}
						}
					} else if(null!=cloudTagMap&&null!=item.goods&&cloudTagMap.containsKey(item.goods.cloudTagId)){
						addButton.setVisibility(View.GONE);
						if(showEdit){
							editButton.setVisibility(View.VISIBLE);
							editButton.setEnabled(true);
						}
						countLayout.setVisibility(View.VISIBLE);
						GoodsBillDetail goods = cloudTagMap.get(item.goods.cloudTagId);

						quantityText.setText(DecimalUtils.formatFloat(goods.num));
						//是否有参考价
						if (!TextUtils.isEmpty(goods.referencePrice)) {
							refPriceText.setText("¥" + DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goods.referencePrice)));
						} else {
							refPriceText.setText("¥" + "0");
						}
						if(isFromEditMaterialList){
							if (!TextUtils.isEmpty(goods.price)) {
								priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goods.price)));
							} else {
								priceText.setText("0");
							}
						}else {
							if (null != aclSet && aclSet.contains("169")) {
								if (goods.lastPurchasePrice != null) {
									priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goods.lastPurchasePrice)));
								} else {
									priceText.setText("");
								}
							} else {
								priceText.setText("***");
							}
						}
					} else {
						addButton.setVisibility(View.VISIBLE);
						editButton.setVisibility(View.INVISIBLE);
						editButton.setEnabled(false);
						countLayout.setVisibility(View.GONE);
						quantityText.setText("1");

						//显示商品参考价
						if(null!=item.goods&&!TextUtils.isEmpty(item.goods.referencePrice)){
							refPriceText.setText("¥"+ DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(item.goods.referencePrice)));
						}else{
							refPriceText.setText("¥"+"0");
						}
						//售价显示控制
						if(null!=aclSet&&aclSet.contains("169")){
							if(!TextUtils.isEmpty(lastPurchasePrice)){
								priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(lastPurchasePrice)));
							}else{
								priceText.setText("0");
							}
						}else{
							priceText.setText("***");
						}
					}
					if(isFromEditMaterialList){
						purchasePriceText.setText("（售价）");
					}else{
						purchasePriceText.setText("（上次采购价）");
					}
					// The member icon shows only when the row's member price info has a card id.
					MemberPriceGoods memberInfo=item.memberPriceInfo;
					if(null!=memberInfo&&!TextUtils.isEmpty(memberInfo.cardId)){
						memberIcon.setVisibility(View.VISIBLE);
					}else{
						memberIcon.setVisibility(View.GONE);
					}

					// Opens the price-and-quantity dialog, seeded from what the row shows: the
					// displayed price text, or "0" without ACL "169", and the displayed quantity,
					// which must parse as a float.
					editButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != item.goods) {
								String price=(null!=aclSet&&aclSet.contains("169"))?priceText.getText().toString():"0";
								float num = Float.parseFloat(quantityText.getText().toString());
								showNumberDialog(item.goods.goodsId,item.goods.cloudGoodsId,item.goods.cloudTagId,price,item.goods.inventoryTotalNum,num);
							}
						}
					});
					//点击按钮，选中商品
					addButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Stores the row under its first non-empty id: goodsId, then
							// cloudGoodsId, then cloudTagId. decreaseQuantity, updateNum and
							// updateLastPurchasePrice use the same order, so later edits find the
							// entry in the map it was added to. A goods with none of the three ids
							// is not stored, but the list is still refreshed and the listener
							// notified.
							if (null != item.goods) {
								//门店商品
								if(!TextUtils.isEmpty(item.goods.goodsId)){
									selectedGoodsMap.put(item.goods.goodsId, toGoodsBillDetail(item));
								}else if(!TextUtils.isEmpty(item.goods.cloudGoodsId)){
									//云端商品
									cloudGoodsMap.put(item.goods.cloudGoodsId,toGoodsBillDetail(item));
								}else if(!TextUtils.isEmpty(item.goods.cloudTagId)){
									cloudTagMap.put(item.goods.cloudTagId,toGoodsBillDetail(item));
								}
								goodsAdapter.notifyDataSetChanged();
								notifySelectionChanged();
							}
						}
					});
					//点击减少按钮，减少数量
					decreaseButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The stepper passes all three ids and the row's quantity view, so the
							// helper can both rewrite the text and update the stored detail.
							if (null != item.goods) {
								decreaseQuantity(item.goods.goodsId,item.goods.cloudGoodsId,item.goods.cloudTagId,quantityText);
							}
						}
					});
					//点击增加按钮，增加数量
					increaseButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (null != item.goods) {
								increaseQuantity(item.goods.goodsId,item.goods.cloudGoodsId,item.goods.cloudTagId,quantityText);
							}
						}
					});

					// Tapping the quantity opens a quantity-only dialog seeded with the shown
					// number.
					quantityText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if(null!=item.goods){
								float num=Float.parseFloat(quantityText.getText().toString());
								showPriceDialog(item.goods.goodsId,item.goods.cloudGoodsId,item.goods.cloudTagId,num);
							}
						}
					});
				}
			};
			listView.setAdapter(goodsAdapter);
		}
	}

	/**
	 * Reads the quantity from the row text, adds one, and refuses to go past maxQuantity: at 10000
	 * the next tap computes 10001 and only toasts. Otherwise it writes the new text and stores it
	 * through updateNum. Fractional quantities step by one, e.g. 2.5 becomes 3.5.
	 */
	private void increaseQuantity(String goodsId, String cloudGoodsId,String cloudTagId,TextView quantityText) {
		float num = Float.parseFloat(quantityText.getText().toString());
		num++;
		if (num > maxQuantity) {
			Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
			return;
		}
		quantityText.setText(DecimalUtils.formatFloat(num));
		updateNum(goodsId,cloudGoodsId,cloudTagId,num);
	}

	/**
	 * Subtracts one from the shown quantity. Landing exactly on minQuantity deselects the item by
	 * removing it from its map, so a quantity of 1 disappears on the next tap. A result below it,
	 * such as 0.5 becoming -0.5, only toasts and changes nothing.
	 */
	private void decreaseQuantity(String goodsId,String cloudGoodsId,String cloudTagId,TextView quantityText) {
		float num = Float.parseFloat(quantityText.getText().toString());
		num--;
		if (num == minQuantity) {
			if(!TextUtils.isEmpty(goodsId)){
				selectedGoodsMap.remove(goodsId);
			}else if(!TextUtils.isEmpty(cloudGoodsId)){
				cloudGoodsMap.remove(cloudGoodsId);
			}else if(!TextUtils.isEmpty(cloudTagId)){
				cloudTagMap.remove(cloudTagId);
			}
			goodsAdapter.notifyDataSetChanged();
			notifySelectionChanged();
			return;
		} else if (num < minQuantity) {
			Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show();
			return;
		}
		quantityText.setText(DecimalUtils.formatFloat(num));
		updateNum(goodsId,cloudGoodsId,cloudTagId,num);
	}

	/**
	 * Opens a QuantityInputDialog seeded with the current quantity. Confirming stores the new
	 * quantity through updateNum, while cancelling only dismisses the dialog.
	 */
	private void showPriceDialog(final String goodsId,final String cloudGoodsId,final String cloudTagId,float currentNum) {
		quantityDialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback() {

			@Override
			public void onCancelClick() {
				quantityDialog.dismiss();
			}

			@Override
			public void onConfirm(float num) {
				updateNum(goodsId,cloudGoodsId,cloudTagId,num);
				quantityDialog.dismiss();
			}
		});
		quantityDialog.setCount(currentNum);
		quantityDialog.show();
	}
	/**
	 * Opens a PriceCountDialog seeded with the shown price and quantity; confirming stores both
	 * through updateLastPurchasePrice.
	 */
	private void showNumberDialog(final String goodsId,final String cloudGoodsId,final String cloudTagId,String lastPurchasePrice,float inventoryTotal,float currentNum) {
		editDialog= new PriceCountDialog(activity, new PriceCountDialog.PriceCountCallback() {

			@Override
			public void onCancelClick() {
				editDialog.dismiss();
			}

			@Override
			public void onConfirm(String price,float num) {
				updateLastPurchasePrice(goodsId,cloudGoodsId,cloudTagId,price,num);
				editDialog.dismiss();
			}
		});
		editDialog.setBasicInfo(lastPurchasePrice, currentNum);
		editDialog.show();
	}
	/**
	 * Writes the price into lastPurchasePrice and sets the quantity on the entry found by the id
	 * order goodsId, cloudGoodsId, cloudTagId. A missing entry is skipped, but the list still
	 * refreshes and the listener is still notified.
	 */
	private void updateLastPurchasePrice(String goodsId,String cloudGoodsId,String cloudTagId,String lastPurchasePrice,float num) {
		if (!TextUtils.isEmpty(goodsId)) {
			if (null != selectedGoodsMap) {
				if (selectedGoodsMap.containsKey(goodsId)) {
					selectedGoodsMap.get(goodsId).lastPurchasePrice=lastPurchasePrice;
					selectedGoodsMap.get(goodsId).num=num;
				}
			}
		}else if(!TextUtils.isEmpty(cloudGoodsId)){
			if (null != cloudGoodsMap) {
				if (cloudGoodsMap.containsKey(cloudGoodsId)) {
					cloudGoodsMap.get(cloudGoodsId).lastPurchasePrice=lastPurchasePrice;
					cloudGoodsMap.get(cloudGoodsId).num=num;
				}
			}
		}else if(!TextUtils.isEmpty(cloudTagId)){
			if (null != cloudTagMap) {
				if (cloudTagMap.containsKey(cloudTagId)) {
					cloudTagMap.get(cloudTagId).lastPurchasePrice=lastPurchasePrice;
					cloudTagMap.get(cloudTagId).num=num;
				}
			}
		}
		goodsAdapter.notifyDataSetChanged();
		notifySelectionChanged();
	}
	/**
	 * Sets only the quantity, using the same id order and skip rule as updateLastPurchasePrice,
	 * then rebinds the list and notifies the listener.
	 */
	private void updateNum(String goodsId,String cloudGoodsId,String cloudTagId,float num) {
		if (!TextUtils.isEmpty(goodsId)) {
			if (null != selectedGoodsMap) {
				if (selectedGoodsMap.containsKey(goodsId)) {
					selectedGoodsMap.get(goodsId).num=num;
				}
			}
		}else if(!TextUtils.isEmpty(cloudGoodsId)){
			if (null != cloudGoodsMap) {
				if (cloudGoodsMap.containsKey(cloudGoodsId)) {
					cloudGoodsMap.get(cloudGoodsId).num=num;
				}
			}
		}else if(!TextUtils.isEmpty(cloudTagId)){
			if (null != cloudTagMap) {
				if (cloudTagMap.containsKey(cloudTagId)) {
					cloudTagMap.get(cloudTagId).num=num;
				}
			}
		}
		goodsAdapter.notifyDataSetChanged();
		notifySelectionChanged();
	}

	/**
	 * Creates the selection entry for a row at quantity 1. Ids, name, code, thumbnail and both
	 * prices come from the row's goods when present; storeroom, location and inventory-in fields
	 * come from the row itself, so they are copied even when the row has no goods.
	 */
	private GoodsBillDetail toGoodsBillDetail(InventoryGoodsItem item) {
		GoodsBillDetail goods = new GoodsBillDetail();
		if(null!=item.goods){
			goods.goodsId = item.goods.goodsId;
			goods.thumbnail = item.goods.thumbnail;
			goods.goodsName = item.goods.goodsName;
			goods.goodsCode = item.goods.goodsCode;

			goods.cloudGoodsId=item.goods.cloudGoodsId;
			goods.cloudTagId=item.goods.cloudTagId;
			goods.lastPurchasePrice=item.goods.lastPurchasePrice;
			goods.price=item.goods.price;
		}
		goods.num = 1;
		goods.storeRoom = item.storeRoom;
		goods.location = item.location;
		goods.inventoryInDetailId = item.inventoryInDetailId;
		goods.inventoryInBillCode = item.inventoryInBillCode;
		return goods;
	}

	/**
	 * Wraps one detail in a bare InventoryGoodsItem and shows it. It is appended when an adapter
	 * already exists; otherwise it becomes the only row of a new adapter.
	 */
	public void showSingleGoods(GoodsBillDetail goods) {
		emptyLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		List<InventoryGoodsItem> goodsItems = new ArrayList<>();
		InventoryGoodsItem item = new InventoryGoodsItem();
		item.goods = goods;
		goodsItems.add(item);
		setInventoryItems(goodsItems);
	}

	public void hideKeyboard() {
		SoftKeyboardUtils.hideKeyboard(searchEditText.getEditText(), activity);
	}

	/**
	 * Reloads the list from page zero for the current search text, whether it is empty or not.
	 */
	private void refreshOnSearch() {
		if (TextUtils.isEmpty(searchEditText.getInputText())) {
			init();
			return;
		}
		init();
	}

	/**
	 * Clearing the search box reloads the list from page zero.
	 */
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

		@Override
		public void onClear() {
			init();
		}
	};

	/**
	 * Each change to the search text cancels a running request and reloads, so only the latest
	 * text drives the list.
	 */
	private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

		@Override
		public void onSearchTextChanged(Editable s) {
			if (isLoading) {
				inventoryTask.cancel(true);
				isLoading = false;
			}
			refreshOnSearch();
		}
	};

	/**
	 * Loads the next page at the offset currentPage gives; pulls made while a load is running are
	 * ignored, so one offset is never requested twice at once.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (isLoading) {
				return;
			}
			loadInventory();
		}
	};

	public String getSearchText() {
		return searchEditText.getEditText().getText().toString();
	}

	/**
	 * Replaces the shared filter object, which is then read by buildRequest and onClick, and
	 * copies it into the widgets. setMatchThisModel then reloads the list. When a filter is given,
	 * its goodsName must be non-null, because its length places the cursor; a null filter is
	 * stored without touching the views.
	 */
	public void setFilterInfo(CommonFilterSelectGoodsInfo filterInfo) {
		this.filterInfo = filterInfo;
		if(null!=filterInfo){
			searchEditText.getEditText().setText(filterInfo.goodsName);
			searchEditText.getEditText().setSelection(filterInfo.goodsName.length());
			//商家商品编码
			goodsCodeTagEdit.setText(filterInfo.goodsCode);
			//品牌
			brandTagEdit.setText(filterInfo.brandName);
			//当前标签
			CloudTagBean cloudTagBean=filterInfo.cloudTagBean;
			if(cloudTagBean!=null){
				tagNameText.setText(cloudTagBean.getTagName());
			}else{
				tagNameText.setText("");
			}

			//更新只看适配本车型布局
			setMatchThisModel(filterInfo.isMatchThisModel);
		}
	}
	/**
	 * Sets the tag on the shared filter, updates the label, whose watcher toggles the clear
	 * button, and reloads from page zero. filterInfo must be non-null here.
	 */
	public void setCloudTag(CloudTagBean cloudTag){
		filterInfo.cloudTagBean=cloudTag;
		if(cloudTag!=null){
			tagNameText.setText(cloudTag.getTagName());
		}else{
			tagNameText.setText("");
		}
		resetList();
		loadInventory();
	}
	/**
	 * Forces the empty state, hiding both the loading view and the results.
	 */
	public void showEmptyState() {
		loadingLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
	}

	public void setSelectionListener(OnSelectionChangedListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Merges the three maps into a new map keyed by each entry's own id field: goodsId, then
	 * cloudGoodsId, then cloudTagId. Entries are written in that order, so on an equal key a later
	 * map's entry replaces the earlier one. The values are the same detail objects the maps hold.
	 */
	private void notifySelectionChanged() {
		if (null != selectionListener) {
			Map<String, GoodsBillDetail> allGoodsMap = new HashMap<String, GoodsBillDetail>();
			if (selectedGoodsMap.size() > 0) {
				for (Map.Entry<String, GoodsBillDetail> entry : selectedGoodsMap.entrySet()) {
					GoodsBillDetail goods = entry.getValue();
					allGoodsMap.put(goods.goodsId, goods);
				}
			}
			if (cloudGoodsMap.size() > 0) {
				for (Map.Entry<String, GoodsBillDetail> entry : cloudGoodsMap.entrySet()) {
					GoodsBillDetail goods = entry.getValue();
					allGoodsMap.put(goods.cloudGoodsId, goods);
				}
			}
			if (cloudTagMap.size() > 0) {
				for (Map.Entry<String, GoodsBillDetail> entry : cloudTagMap.entrySet()) {
					GoodsBillDetail goods = entry.getValue();
					allGoodsMap.put(goods.cloudTagId, goods);
				}
			}
			selectionListener.onSelectionChanged(allGoodsMap);
		}
	}
	/**
	 * 没有车架号，车架号提示
	 */
	private void showCarNumberPrompt(){
		// Enabled and tappable; a tap opens car editing with the current carInfo and replaces any
		// toggle listener set on the row before.
		carMatchLayout.setEnabled(true);
		carHintText.setHint("请补充车架号");
		carHintText.setText("");
		clearCarMatchButton.setVisibility(View.GONE);
		carMatchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openEditCarInfo(activity, null, carInfo);
			}
		});
	}
	/**
	 * Stores a new car id and reloads. The car-match row is not rebuilt here, so it changes only
	 * at the next updateCarMatchView.
	 */
	public void setCarUniqueId(String uniqueId){
		this.carUniqueId=uniqueId;
		init();
	}
	/**
	 * Stores the flag in the filter and in UserSession, rebuilds the car-match row only in
	 * edit-material-list mode, and reloads from page zero.
	 */
	public void setMatchThisModel(boolean matchThisModel){
		if(null!=filterInfo){
			filterInfo.isMatchThisModel=matchThisModel;
		}
		UserSession.setMatchThisModel(matchThisModel);
		if(isFromEditMaterialList){
			updateCarMatchView();
		}
		init();
	}
	/**
	 * Attaches the search, click, pull and tag-label listeners. It runs before readIntentArgs, so
	 * the tag watcher already handles the label set there.
	 */
	private void setListener() {
		searchEditText.setOnClearListener(clearListener);
		searchEditText.setOnSearchTextChangedListener(searchTextListener);

		emptyLayout.setOnClickListener(this);
		searchGoodsText.setOnClickListener(this);
		tagLayout.setOnClickListener(this);
		billSettingText.setOnClickListener(this);
		clearTagButton.setOnClickListener(this);
		filterLayout.setOnClickListener(this);

		// Only pulling past the end of the list triggers a load, and that load is always the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(refreshListener);
		tagNameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The tag clear button is visible only while a tag name is shown.
				clearTagButton.setVisibility(TextUtils.isEmpty(s)?View.GONE:View.VISIBLE);
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.layout_select_goods;
	}

	@Override
	protected void initView(View v) {
		// Order matters: the activity comes first because every later step uses it, views are
		// found before listeners are attached, and listeners are in place before readIntentArgs
		// fills the widgets. The first list load and the bill settings fetch come last. EventBus
		// registration is undone in onDestroy.
		activity = getActivity();
		EventBus.getDefault().register(this);
		findViews(v);
		setListener();
		readIntentArgs();
		init();
		loadBillSetting();
	}

	/**
	 * Shared reload entry for every filter change: it returns to page zero and then starts a
	 * request.
	 */
	public void init(){
		resetList();
		loadInventory();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// Opens the filter screen with the shared filter object; the mode argument and the
			// first flag differ between edit-material-list mode and the default.
			case R.id.ll_filter:
				//选择分类
				if(isFromEditMaterialList){
					//从我的商品和云端商品中选择
					ActivityNavigator.openCommonFilterSelectGoods(activity, "3", filterInfo, true, false);
				}else{
					ActivityNavigator.openCommonFilterSelectGoods(activity, "4", filterInfo, false, false);
				}
				break;
			case R.id.tv_search_goods:
				// Cloud search takes its name from filterInfo.goodsName, which buildRequest keeps
				// in step with the search box, and adds the car's id and number when a car is
				// known.
				CommonFilterCloudGoodsInfo cloudGoodsInfo = new CommonFilterCloudGoodsInfo();
				//从筛选中获取商品名称
				if(null!=this.filterInfo){
					cloudGoodsInfo.name=this.filterInfo.goodsName;
				}else{
					//从快搜中获取
					cloudGoodsInfo.name = searchEditText.getEditText().getText().toString();
				}
				//设置车辆信息
				if(null!=carInfo){
					CarItem car=new CarItem();
					cloudGoodsInfo.carItem=car;
					car.carId = carInfo.carId;
					car.carNumber = carInfo.carNumber;
				}
				ActivityNavigator.openAddCloudGoodsList(activity, cloudGoodsInfo,isFromEditMaterialList,0,searchEditText.getEditText().getText().toString());
				break;
			// Opens the tag picker with the current tag id, or null when no tag is set.
			case R.id.ll_tag:
				//标签筛选
				ActivityNavigator.openFilterGoodsTag(activity,filterInfo.cloudTagBean!=null?filterInfo.cloudTagBean.getTagId():null);
				break;
			case R.id.tv_bill_setting:
				ActivityNavigator.openBillSetting(activity);
				break;
			// Tapping the empty view retries from page zero.
			case R.id.ll_empty:
				resetList();
				loadInventory();
				break;
			// Clearing the tag empties the label, which hides its clear button through the
			// watcher, and reloads from page zero.
			case R.id.iv_clear_tag:
				filterInfo.cloudTagBean=null;
				tagNameText.setText("");
				resetList();
				loadInventory();
				break;
			default:
				break;
		}
	}

	/**
	 * Implemented by the host to receive the merged selection map built in notifySelectionChanged.
	 */
	public static interface OnSelectionChangedListener {
		void onSelectionChanged(Map<String, GoodsBillDetail> selectedGoods);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only when registered, so calling onDestroy again does not unregister twice.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe
	public void onEventMainThread(EventMessage event) {
		if (event == null) {
			return;
		}
		if("bill_setting_success".equals(event.getAction())){
			loadBillSetting();
		}
	}
}
